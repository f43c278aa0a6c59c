/*
 * Mutable record of one file download task: display name, local path, source URL, bytes done,
 * total size and an integer status. It has no logic beyond accessors and toString. Nothing here
 * gives the status values a meaning or keeps completedSize within fileSize.
 */
package com.lanrato.riversdk.download;

public class DownloadTaskRecord {
    private String name;
    private String filePath;
    private String url;
    private long completedSize;
    private long fileSize;
    /**
     * Plain int with no constants or range check in this class, so the values it may take are
     * decided by whoever sets it.
     */
    private int status;


    /**
     * Takes every field at once and checks none of them, so nulls and negative sizes are stored
     * exactly as given.
     */
    public DownloadTaskRecord(String name, String filePath, String url, long completedSize, long fileSize, int status) {
        this.name = name;
        this.filePath = filePath;
        this.url = url;
        this.completedSize = completedSize;
        this.fileSize = fileSize;
        this.status = status;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "FileStatus{" +
                "name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", completedSize=" + completedSize +
                ", fileSize=" + fileSize +
                ", status=" + status +
                '}';
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
