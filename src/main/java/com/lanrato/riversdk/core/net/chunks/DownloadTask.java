package com.lanrato.riversdk.core.net.chunks;

import java.util.Map;

/**
 * One file to move in chunks: for a download the url, the folder and name to save under; for an
 * upload the local file and its upload id. The handler moves the offset forward chunk by chunk,
 * so a task that stopped half way can be given to a handler again and go on from there.
 */
public class DownloadTask {

    /**
     * Every new task starts at STATUS_WAITING.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;
    /**
     * A chunk failed and is being tried again.
     */
    public static final int STATUS_RETRYING = 4;
    public static final int STATUS_STOPPED = 5;

    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;
    private String saveDir;
    private String fileName;
    private boolean overwrite;
    private String filePath;
    private String uploadId;
    private boolean resume;
    /**
     * Counts the whole file, including bytes of an earlier run. A resumed task given offset 4096
     * starts its next chunk at byte 4096, not 0.
     */
    private long offset;
    /**
     * With rangeEnd this is half-open: range 1000-2000 is 1000 bytes, bytes 1000 to 1999.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Volatile so that a status written on the thread running the transfer is seen by any other
     * thread reading it.
     */
    private volatile int status = STATUS_WAITING;
    private String taskKey;
    /**
     * Lets the listener call release on the requester once the task ends.
     */
    private TaskRequest request;

    public DownloadTask() {
    }

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Query parameters a download adds to its url; may be null.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Extra request headers of a download; may be null.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Whether a download may replace a complete file already saved under the same name.
     */
    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * The local file an upload reads.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    /**
     * True when the task goes on with a file already partly sent instead of starting it over.
     */
    public boolean isResume() {
        return resume;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    /**
     * Bytes of the file already moved; the next chunk starts here.
     */
    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * First byte of the chunk in flight.
     */
    public long getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    /**
     * One past the last byte of the chunk in flight.
     */
    public long getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The key the requester was registered under, so a listener can ask it for the next task.
     */
    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public TaskRequest getRequest() {
        return request;
    }

    public void setRequest(TaskRequest request) {
        this.request = request;
    }

    /**
     * A one-line summary for logs.
     */
    public String getTaskInfo() {
        // Without filePath it prints saveDir + "/" + fileName, which reads "null/null" when
        // neither is set. Used for logs only.
        return "DownloadTask{key=" + taskKey
                + ", url=" + url
                + ", filePath=" + (filePath != null ? filePath : saveDir + "/" + fileName)
                + ", uploadId=" + uploadId
                + ", resume=" + resume
                + ", offset=" + offset
                + ", range=" + rangeStart + "-" + rangeEnd
                + ", status=" + status + "}";
    }

    @Override
    public String toString() {
        return getTaskInfo();
    }
}
