package com.lanrato.riversdk.progress;

import com.lanrato.riversdk.httpresponse.FileParser;

import java.io.File;

/**
 * Download callback: the response body is saved to fileDir/fileName, progress is reported while it
 * is read, and onSuccess receives the saved file. All hooks run on the UI thread.
 */
public abstract class DownloadCallback extends ProgressResponseCallback<File> {

    public DownloadCallback(String fileDir, String fileName) {
        // The target path is fixed at construction, so every download through this callback writes
        // to the same file.
        super(new FileParser(fileDir, fileName));
    }
}
