package com.lanrato.riversdk.core.net.chunks;

import java.util.HashMap;
import java.util.Map;

/**
 * How a transfer handler sends its requests: extra headers, extra form fields, the name given to
 * the file part and the size of one chunk.
 */
public class TaskConfig {

    /**
     * Both maps are final and handed out as they are. Callers fill them through the getters, since
     * there is no setter to replace them.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> formParams = new HashMap<>();
    private String fileName;
    /**
     * Stays 0, meaning the handler's default, until set.
     */
    private int chunkSize;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 0 means the handler's default size.
     */
    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    @Override
    public String toString() {
        // Prints only the keys of headers and form fields, never their values.
        return "TaskConfig{headers=" + headers.keySet() + ", formParams=" + formParams.keySet()
                + ", fileName=" + fileName + ", chunkSize=" + chunkSize + "}";
    }
}
