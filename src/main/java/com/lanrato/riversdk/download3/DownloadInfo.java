/*
 * Mutable holder for one download's target file name and source URL. DownloadTask only downloads
 * when both are non-empty.
 */
package com.lanrato.riversdk.download3;

public class DownloadInfo {
    private String filename;
    private String url;
    
    public DownloadInfo(String filename, String url) {
        this.filename = filename;
        this.url = url;
    }
    
    public String getFilename() {
        return filename;
    }
    
    public String getUrl() {
        return url;
    }
    
    @Override
    public String toString() {
        // Used for logging, and prints null fields as "null".
        return "DownloadInfo{" +
                "filename='" + filename + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
    
    public void setFilename(String filename) {
        this.filename = filename;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
}
