package com.lanrato.riversdk.core.net.chunks;

/**
 * Whoever handed a {@link DownloadTask} to a transfer handler. Once the task has ended, the
 * listener calls {@link #release()} so that the requester lets go of what it held for the task.
 */
public interface TaskRequest {

    /**
     * Runs on the transfer thread, because listener calls come there.
     */
    void release();
}
