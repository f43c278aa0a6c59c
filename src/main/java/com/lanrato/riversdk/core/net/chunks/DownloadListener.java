package com.lanrato.riversdk.core.net.chunks;

/**
 * Follows one chunked transfer (upload or download) from start to end. The calls come on the
 * thread that runs the transfer, not on the main thread.
 */
public interface DownloadListener {

    /**
     * The task was taken up; nothing has been opened yet.
     */
    void onStart(DownloadTask downloadTask);

    /**
     * The source is open and the total length is known; the first chunk is next.
     */
    void onReady(DownloadTask downloadTask);

    /**
     * @param downloadSize bytes moved so far, including those of an earlier, resumed run
     * @param totalSize    bytes of the whole file, 0 when unknown
     */
    void onProgress(long downloadSize, long totalSize);

    /**
     * The transfer failed; see {@link BaseTaskHandler} for the error codes.
     */
    void onError(int errorCode, DownloadTask downloadTask, Exception exception);

    /**
     * The transfer was cancelled before it was done.
     */
    void onStop(DownloadTask downloadTask);

    /**
     * Every byte was moved.
     */
    void onFinished(DownloadTask downloadTask);
}
