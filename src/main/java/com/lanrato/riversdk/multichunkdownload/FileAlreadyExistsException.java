package com.lanrato.riversdk.multichunkdownload;

import java.io.IOException;

/**
 * A complete file is already saved under the download's name and the task may not overwrite it.
 */
public class FileAlreadyExistsException extends IOException {

    /**
     * An IOException, so download code that catches IOException also catches this.
     */
    public FileAlreadyExistsException() {
        super("the file is already downloaded");
    }
}
