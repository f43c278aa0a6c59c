package com.lanrato.riversdk.multichunkdownload;

import java.io.IOException;

/**
 * The server reports the file to download as empty (Content-Length 0).
 */
public class FileNotExistsException extends IOException {

    /**
     * An IOException, so it goes down the same path as other I/O failures.
     */
    public FileNotExistsException(String message) {
        super(message);
    }
}
