package com.lanrato.riversdk.core.webveiew.model;

/**
 * One web resource that may be kept on the device: its address, the MD5 of its content as the
 * server lists it, and where it is stored (filled in when it is downloaded). An html entry is a
 * page from the list of pages rather than a static resource.
 */
public class CacheEntry {

    private String url;

    private String hash;

    private String filePath;

    private String fileName;

    private boolean html;

    public CacheEntry() {
    }

    public CacheEntry(String url) {
        this.url = url;
    }

    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    @Override
    public String toString() {
        return "CacheEntry{url='" + url + "', hash='" + hash + "', filePath='" + filePath
                + "', fileName='" + fileName + "', html=" + html + "}";
    }
}
