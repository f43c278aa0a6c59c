package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;

/**
 * Runs one {@link DownloadTask} at a time, chunk by chunk, on the calling thread:
 * prepare, open the source, then read a chunk and send it (upload) or hand it to onData
 * (download) until the source is used up. Subclasses say where the bytes come from and go to;
 * a subclass with its own scheme (several chunks at once) overrides {@link #process}.
 */
public abstract class BaseTaskHandler {

    private static final String TAG = "BaseTaskHandler";

    /**
     * Preparing the task or opening its source failed.
     */
    public static final int ERROR_PREPARE = 100001;
    /**
     * Moving a chunk failed.
     */
    public static final int ERROR_TRANSFER = 100002;

    /**
     * 1 MiB (1048576 bytes), used when the config gives no positive chunk size.
     */
    private static final int DEFAULT_CHUNK_SIZE = 1024 * 1024;
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    /**
     * Hold one task at a time. execute overwrites them, so one handler must not run two tasks at
     * once.
     */
    protected DownloadTask currentTask;
    protected DownloadListener listener;
    protected TaskConfig config = new TaskConfig();

    /**
     * Bytes of finished chunks, counted from the offset the task started at.
     */
    private final AtomicLong transferredLength = new AtomicLong();
    /**
     * Length of the last chunk read, as the default {@link #getReadLength()} reports it.
     */
    private int chunkLength;
    /**
     * Volatile, so a cancel from another thread is seen by the loop in process.
     */
    private volatile boolean cancelled;
    private OkHttpClient httpClient;

    public void setConfig(TaskConfig config) {
        this.config = config != null ? config : new TaskConfig();
    }

    public TaskConfig getConfig() {
        return config;
    }

    public DownloadTask getTask() {
        return currentTask;
    }

    /**
     * Runs the task to its end on the calling thread; the outcome goes to the listener
     * (onFinished, onStop or onError). Resources are released in every case.
     */
    public void execute(DownloadTask task, DownloadListener downloadListener) {
        // Clears the counters and the cancel flag of the previous task, so a cancel made before
        // execute has no effect.
        reset();
        currentTask = task;
        listener = downloadListener;
        task.setStatus(DownloadTask.STATUS_RUNNING);
        if (listener != null) {
            listener.onStart(task);
        }
        // The outer try makes release run on every path, including the early return after a failed
        // prepare.
        try {
            try {
                prepare(task);
                openSource(task);
            } catch (Exception e) {
                LogHelper.e(TAG, "prepare failed task=" + task.getTaskInfo() + " error=" + e);
                task.setStatus(DownloadTask.STATUS_FAILED);
                if (listener != null) {
                    listener.onError(ERROR_PREPARE, task, e);
                }
                return;
            }
            // Set only once the source is open, so progress starts at the resume point. e.g.
            // offset 3 MiB of 10 MiB reports 3 MiB done before the first chunk.
            transferredLength.set(task.getOffset());
            LogHelper.d(TAG, "ready task=" + task.getTaskInfo() + " total=" + getTotalLength()
                    + " chunks=" + getChunkCount());
            if (listener != null) {
                listener.onReady(task);
            }
            try {
                process(task);
            } catch (Exception e) {
                LogHelper.e(TAG, "transfer failed task=" + task.getTaskInfo() + " error=" + e);
                // An exception while cancelled counts as a stop, not an error.
                task.setStatus(cancelled ? DownloadTask.STATUS_STOPPED : DownloadTask.STATUS_FAILED);
                if (listener != null) {
                    if (cancelled) {
                        listener.onStop(task);
                    } else {
                        listener.onError(ERROR_TRANSFER, task, e);
                    }
                }
            }
        } finally {
            release();
        }
    }

    /**
     * Checks the task before anything is opened; throws to refuse it.
     */
    protected void prepare(DownloadTask task) throws Exception {
    }

    /**
     * Opens what the chunks are read from, positioned at the task's offset.
     */
    protected void openSource(DownloadTask task) throws Exception {
    }

    /**
     * Moves chunks until the source is used up, the task is cancelled, or (for a handler that is
     * not chunked) after the first piece; then reports onStop or onFinished.
     */
    protected void process(DownloadTask task) throws Exception {
        long total = getTotalLength();
        while (!cancelled) {
            long start = task.getOffset();
            // With a known total, the loop stops once the offset reaches it. With total 0 only the
            // end of the source stops it.
            if (total > 0 && start >= total) {
                break;
            }
            byte[] data = readChunk(task);
            // Stored before getReadLength so the default implementation reports this chunk. A null
            // chunk becomes -1.
            chunkLength = data == null ? -1 : data.length;
            int length = getReadLength();
            // A null chunk or a length of 0 or less ends the loop. isCompleted below decides
            // whether that is a finish or a failure.
            if (data == null || length <= 0) {
                break;
            }
            // The range is set before sendChunk and onData, which read it. e.g. start 2097152 with
            // a 1048576-byte chunk gives 2097152 to 3145728, the end being the next chunk's start.
            task.setRangeStart(start);
            task.setRangeEnd(start + length);
            if (isUpload()) {
                sendChunk(data, task);
            } else {
                onData(data, task);
            }
            // The offset moves only after the chunk was handed on, so a throw in sendChunk or
            // onData leaves it at the chunk's start.
            task.setOffset(start + length);
            // Uploads count here without telling the listener. Downloads count in onProgress,
            // which also reports to the listener.
            if (isUpload()) {
                transferredLength.addAndGet(length);
            } else {
                onProgress(length);
            }
            // A handler that is not chunked moves one piece and leaves the loop.
            if (!isChunked()) {
                break;
            }
        }
        // A cancel wins over completion, even when the last chunk reached the end.
        if (cancelled) {
            task.setStatus(DownloadTask.STATUS_STOPPED);
            if (listener != null) {
                listener.onStop(task);
            }
            return;
        }
        // With total 0 isCompleted is always true, so a transfer of unknown length finishes when
        // the source ends.
        if (isCompleted()) {
            task.setStatus(DownloadTask.STATUS_FINISHED);
            if (listener != null) {
                listener.onFinished(task);
            }
        } else {
            task.setStatus(DownloadTask.STATUS_FAILED);
            if (listener != null) {
                listener.onError(ERROR_TRANSFER, task,
                        new IOException("source ended at " + getTransferredLength() + " of " + getTotalLength()));
            }
        }
    }

    /**
     * The next chunk of the source, or null at its end.
     */
    protected abstract byte[] readChunk(DownloadTask task) throws IOException;

    /**
     * Sends one chunk of an upload; the task's range says where the chunk lies in the file.
     */
    protected void sendChunk(byte[] data, DownloadTask task) throws Exception {
    }

    /**
     * Takes one chunk of a download.
     */
    protected void onData(byte[] data, DownloadTask task) {
    }

    protected abstract boolean isUpload();

    /**
     * Length of the whole file in bytes, 0 when unknown.
     */
    protected abstract long getTotalLength();

    /**
     * Bytes moved so far, counting the offset the task started at.
     */
    protected long getTransferredLength() {
        return transferredLength.get();
    }

    protected boolean isCompleted() {
        // e.g. a 10 MiB total needs at least 10 MiB transferred. An unknown total (0) counts as
        // done.
        return getTotalLength() <= 0 || transferredLength.get() >= getTotalLength();
    }

    /**
     * Whether the source goes in several chunks; if not, one piece is moved and the task ends.
     */
    protected boolean isChunked() {
        return false;
    }

    /**
     * Bytes of data usable in the chunk just read; -1 at the end of the source.
     */
    protected int getReadLength() {
        return chunkLength;
    }

    protected int getChunkSize() {
        return config.getChunkSize() > 0 ? config.getChunkSize() : DEFAULT_CHUNK_SIZE;
    }

    /**
     * How many chunks the whole file makes.
     */
    protected int getChunkCount() {
        long total = getTotalLength();
        if (total <= 0) {
            return 0;
        }
        // Rounds up: 2621440 bytes in 1048576-byte chunks gives 3.
        return (int) ((total + getChunkSize() - 1) / getChunkSize());
    }

    /**
     * Connect, read and write timeout of the handler's requests, in seconds.
     */
    protected int getTimeout() {
        return DEFAULT_TIMEOUT_SECONDS;
    }

    /**
     * The SDK's client (same interceptors) with this handler's timeouts; built once per task.
     */
    protected synchronized OkHttpClient getHttpClient() {
        // Built lazily from the SDK client, so its interceptors are shared. release drops it, so
        // each task gets a client with the handler's current getTimeout.
        if (httpClient == null) {
            httpClient = DoRequestUtil.getInstance().getOkHttpClient().newBuilder()
                    .connectTimeout(getTimeout(), TimeUnit.SECONDS)
                    .readTimeout(getTimeout(), TimeUnit.SECONDS)
                    .writeTimeout(getTimeout(), TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    protected OkHttpClient getClient() {
        return getHttpClient();
    }

    /**
     * Reports that length more bytes moved. Downloads count them here; an upload counts a chunk
     * once its request has been answered, and reports the bytes in flight through
     * {@link #getTransferredLength()}.
     */
    protected void onProgress(long length) {
        if (!isUpload()) {
            transferredLength.addAndGet(length);
        }
        if (listener != null) {
            listener.onProgress(getTransferredLength(), getTotalLength());
        }
    }

    /**
     * Stops the task after the chunk in flight.
     */
    public void cancel() {
        // Only sets the flag. The loop checks it before each chunk, so the chunk in flight
        // completes or fails first.
        cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    /**
     * Clears the state of the previous task before a new one starts.
     */
    protected void reset() {
        // Needed because transferredLength is set to the task's offset only after the source
        // opens. Without it, a failed prepare would still hold the previous task's count.
        transferredLength.set(0);
        chunkLength = 0;
        cancelled = false;
    }

    /**
     * Frees what the task held once it has ended.
     */
    protected synchronized void release() {
        // Dropping the client makes the next task build a new one. This holds the same lock as
        // getHttpClient.
        httpClient = null;
    }
}
