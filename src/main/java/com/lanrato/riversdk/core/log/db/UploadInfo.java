package com.lanrato.riversdk.core.log.db;

/**
 * One log file queued for upload, as stored in UploadDatabase.
 */
public class UploadInfo {

    private final String uploadId;
    private final String filePath;
    private final int uploadType;
    private final boolean wifiOnly;
    private final boolean completed;

    public UploadInfo(String uploadId, String filePath, int uploadType, boolean wifiOnly, boolean completed) {
        this.uploadId = uploadId;
        this.filePath = filePath;
        this.uploadType = uploadType;
        this.wifiOnly = wifiOnly;
        this.completed = completed;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getUploadType() {
        return uploadType;
    }

    /**
     * True when the file may only be uploaded over Wi-Fi.
     */
    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public String toString() {
        return "UploadInfo{uploadId=" + uploadId + ", filePath=" + filePath + ", uploadType=" + uploadType
                + ", wifiOnly=" + wifiOnly + ", completed=" + completed + "}";
    }
}
