package com.lanrato.riversdk.upload;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.log.beans.InitRequestResult;
import com.lanrato.riversdk.core.log.db.UploadDatabase;
import com.lanrato.riversdk.core.log.db.UploadInfo;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadListener;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.TaskConfig;
import com.lanrato.riversdk.core.net.chunks.TaskRequest;
import com.lanrato.riversdk.upload2.HttpUploadHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Uploads the log files queued in UploadDatabase, one file per {@link #executeTask} call, with
 * the upload config of an InitRequestResult. This base picks the entry named by the config's
 * uploadId, else the first unfinished entry that may go over any network; subclasses pick
 * otherwise.
 * <p>
 * Upload config keys: url (where chunks are posted), headers (object), params (object of form
 * fields), fileName (name of the file part), chunkSize (bytes). Any other top-level value, such
 * as a work order's uploadId or token, is sent as a form field too.
 */
public class BaseUploadHandler implements TaskRequest {

    private static final String TAG = "BaseUploadHandler";

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FAILED = 2;
    /**
     * Nothing was left to upload.
     */
    public static final int STATE_NOTHING_TO_UPLOAD = 3;

    static final String KEY_URL = "url";
    static final String KEY_HEADERS = "headers";
    static final String KEY_PARAMS = "params";
    static final String KEY_FILE_NAME = "fileName";
    static final String KEY_CHUNK_SIZE = "chunkSize";
    static final String KEY_UPLOAD_ID = "uploadId";

    protected final InitRequestResult initRequestResult;
    protected final TaskStatus taskStatus = new TaskStatus();

    private volatile BaseTaskHandler uploader;
    private String uploadUrl;
    private volatile UploadInfo currentUploadInfo;
    /**
     * Either 0 or 1. It guards executeTask against concurrent calls, and the finally block resets
     * it after every call.
     */
    private final AtomicInteger runningTaskCount = new AtomicInteger();
    /**
     * Bytes already sent of files whose upload stopped, by upload id, so a resumed task goes on
     * from there.
     */
    private final Map<String, Long> sentOffsets = new ConcurrentHashMap<>();
    /**
     * Upload ids finished by this handler; a file is never sent twice by the same handler.
     */
    private final Set<String> finishedUploadIds = ConcurrentHashMap.newKeySet();
    private String taskKey;
    private DownloadListener listener;

    public BaseUploadHandler(InitRequestResult initRequestResult) {
        this.initRequestResult = initRequestResult;
    }

    void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    String getTaskKey() {
        return taskKey;
    }

    /**
     * Where the outcome of each file goes; may be null.
     */
    void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    DownloadListener getListener() {
        return listener;
    }

    TaskStatus getTaskStatus() {
        return taskStatus;
    }

    protected BaseTaskHandler getUploader() {
        return uploader;
    }

    /**
     * Builds the chunk uploader from an upload config.
     */
    protected void initUploader(JSONObject uploadConfig) {
        TaskConfig config = new TaskConfig();
        // Stays null when absent. executeTask then fails with "the upload config has no url"
        // unless the task brings its own url.
        uploadUrl = uploadConfig.optString(KEY_URL, null);
        config.setFileName(uploadConfig.optString(KEY_FILE_NAME, null));
        // Becomes 0 when the key is absent.
        config.setChunkSize(uploadConfig.optInt(KEY_CHUNK_SIZE, 0));
        putAll(config.getHeaders(), uploadConfig.optJSONObject(KEY_HEADERS));
        putAll(config.getFormParams(), uploadConfig.optJSONObject(KEY_PARAMS));
        // Every other top-level value becomes a form field through String.valueOf, so a number 42
        // is sent as "42".
        Iterator<String> keys = uploadConfig.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = uploadConfig.opt(key);
            // Reserved keys and nested objects are skipped because they were read above. null and
            // JSONObject.NULL are dropped so no "null" field is sent.
            if (isReservedKey(key) || value instanceof JSONObject || value == null || value == JSONObject.NULL) {
                continue;
            }
            config.getFormParams().put(key, String.valueOf(value));
        }
        BaseTaskHandler handler = new HttpUploadHandler();
        handler.setConfig(config);
        uploader = handler;
        LogHelper.d(TAG, "initUploader url=" + uploadUrl + " config=" + config);
    }

    protected UploadInfo getCurrentUploadInfo() {
        return currentUploadInfo;
    }

    /**
     * The entry being uploaded; it is resumed by the next call until it is finished.
     */
    protected void setCurrentUploadInfo(UploadInfo uploadInfo) {
        this.currentUploadInfo = uploadInfo;
    }

    protected int getRunningTaskCount() {
        return runningTaskCount.get();
    }

    /**
     * Uploads one file on the calling thread. The file is the task's own when a subclass has set
     * it, else the current entry, else the next queued entry (see the class comment). While
     * another file is being uploaded the call does nothing.
     */
    protected void executeTask(DownloadTask downloadTask) throws Exception {
        // A concurrent call returns without touching taskStatus, so its task is neither run nor
        // reported to any listener.
        if (!runningTaskCount.compareAndSet(0, 1)) {
            LogHelper.w(TAG, "an upload is running, task not started: " + downloadTask.getTaskInfo());
            return;
        }
        try {
            if (uploader == null) {
                // finished is set before throwing so that runHandler drops this handler.
                if (initRequestResult == null || !initRequestResult.hasUploadConfig()) {
                    taskStatus.setFinished(true);
                    taskStatus.setState(STATE_FAILED);
                    throw new IllegalStateException("no upload config");
                }
                initUploader(initRequestResult.getUploadConfig());
            }

            if (TextUtils.isEmpty(downloadTask.getFilePath())) {
                UploadInfo uploadInfo = currentUploadInfo;
                // Resume is true only when an entry carried over from an earlier call. A freshly
                // picked entry starts at offset 0.
                boolean resume = uploadInfo != null;
                if (uploadInfo == null) {
                    uploadInfo = findQueuedUploadInfo();
                }
                if (uploadInfo == null) {
                    taskStatus.setFinished(true);
                    taskStatus.setState(STATE_NOTHING_TO_UPLOAD);
                    return;
                }
                currentUploadInfo = uploadInfo;
                downloadTask.setFilePath(uploadInfo.getFilePath());
                downloadTask.setUploadId(uploadInfo.getUploadId());
                downloadTask.setResume(resume);
            }

            String uploadId = downloadTask.getUploadId();
            // Also covers a task that arrives with its own path and an id that was already sent.
            if (uploadId != null && finishedUploadIds.contains(uploadId)) {
                // The database still lists a file this handler already sent: nothing new is left.
                currentUploadInfo = null;
                taskStatus.setFinished(true);
                taskStatus.setState(STATE_NOTHING_TO_UPLOAD);
                return;
            }
            Long sent = uploadId != null ? sentOffsets.get(uploadId) : null;
            downloadTask.setOffset(downloadTask.isResume() && sent != null ? sent : 0);
            if (TextUtils.isEmpty(downloadTask.getUrl())) {
                downloadTask.setUrl(uploadUrl);
            }
            if (TextUtils.isEmpty(downloadTask.getUrl())) {
                taskStatus.setFinished(true);
                taskStatus.setState(STATE_FAILED);
                throw new IllegalStateException("the upload config has no url");
            }
            if (uploadId != null) {
                // Written into the shared config, so it replaces any uploadId from the config for
                // this upload and for later ones.
                uploader.getConfig().getFormParams().put(KEY_UPLOAD_ID, uploadId);
            }
            downloadTask.setTaskKey(taskKey);
            downloadTask.setRequest(this);

            taskStatus.setFinished(false);
            taskStatus.setState(STATE_RUNNING);
            uploader.execute(downloadTask, new ResultListener());
        } finally {
            // Frees the slot on the early returns and on exceptions as well.
            runningTaskCount.decrementAndGet();
        }
    }

    /**
     * Lets go of the uploader; the next call builds a new one from the config.
     */
    @Override
    public void release() {
        // Cleared before cancelling, so the next executeTask builds a fresh uploader from
        // initRequestResult.
        BaseTaskHandler handler = uploader;
        uploader = null;
        // Cancels only while an executeTask call is in progress.
        if (handler != null && getRunningTaskCount() > 0) {
            handler.cancel();
        }
    }

    /**
     * With a wanted uploadId, only that entry matches and its Wi-Fi-only flag is ignored. Without
     * one, the first unfinished entry in database order that is not Wi-Fi-only matches. Returns
     * null when nothing matches.
     */
    private UploadInfo findQueuedUploadInfo() {
        String wantedId = null;
        if (initRequestResult != null && initRequestResult.hasUploadConfig()) {
            wantedId = initRequestResult.getUploadConfig().optString(KEY_UPLOAD_ID, null);
        }
        List<UploadInfo> uploadInfos = UploadDatabase.getInstance().queryAll();
        for (UploadInfo uploadInfo : uploadInfos) {
            if (uploadInfo.isCompleted() || finishedUploadIds.contains(uploadInfo.getUploadId())) {
                continue;
            }
            if (!TextUtils.isEmpty(wantedId)) {
                if (wantedId.equals(uploadInfo.getUploadId())) {
                    return uploadInfo;
                }
            } else if (!uploadInfo.isWifiOnly()) {
                return uploadInfo;
            }
        }
        return null;
    }

    /**
     * uploadId is not reserved, so a config's uploadId is also sent as a form field.
     */
    private static boolean isReservedKey(String key) {
        return KEY_URL.equals(key) || KEY_HEADERS.equals(key) || KEY_PARAMS.equals(key)
                || KEY_FILE_NAME.equals(key) || KEY_CHUNK_SIZE.equals(key);
    }

    private static void putAll(Map<String, String> target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.optString(key));
        }
    }

    /**
     * Keeps the handler's bookkeeping (offsets, finished ids, the database) in step with the
     * uploader, then passes each call on.
     */
    private class ResultListener implements DownloadListener {

        @Override
        public void onStart(DownloadTask downloadTask) {
            if (listener != null) {
                listener.onStart(downloadTask);
            }
        }

        @Override
        public void onReady(DownloadTask downloadTask) {
            if (listener != null) {
                listener.onReady(downloadTask);
            }
        }

        @Override
        public void onProgress(long downloadSize, long totalSize) {
            if (listener != null) {
                listener.onProgress(downloadSize, totalSize);
            }
        }

        @Override
        public void onError(int errorCode, DownloadTask downloadTask, Exception exception) {
            LogHelper.e(TAG, "upload failed code=" + errorCode + " task=" + downloadTask.getTaskInfo() + " error=" + exception);
            keepOffset(downloadTask);
            // finished makes runHandler drop this handler. currentUploadInfo is kept, so a new
            // handler would not resume this entry.
            taskStatus.setFinished(true);
            taskStatus.setState(STATE_FAILED);
            if (listener != null) {
                listener.onError(errorCode, downloadTask, exception);
            }
        }

        @Override
        public void onStop(DownloadTask downloadTask) {
            keepOffset(downloadTask);
            // Not finished, so the handler stays registered and resumes the same entry on the next
            // enqueue.
            taskStatus.setState(STATE_IDLE);
            if (listener != null) {
                listener.onStop(downloadTask);
            }
        }

        @Override
        public void onFinished(DownloadTask downloadTask) {
            LogHelper.i(TAG, "upload finished task=" + downloadTask.getTaskInfo());
            String uploadId = downloadTask.getUploadId();
            if (uploadId != null) {
                // Done before the listener call, because ContinueListener enqueues the next file
                // from inside onFinished and that call must already skip this id.
                sentOffsets.remove(uploadId);
                finishedUploadIds.add(uploadId);
                UploadDatabase.getInstance().markCompleted(uploadId);
            }
            currentUploadInfo = null;
            taskStatus.setState(STATE_IDLE);
            if (listener != null) {
                listener.onFinished(downloadTask);
            }
        }

        private void keepOffset(DownloadTask downloadTask) {
            if (downloadTask.getUploadId() != null) {
                sentOffsets.put(downloadTask.getUploadId(), downloadTask.getOffset());
            }
        }
    }

    /**
     * Where the handler stands: one of the STATE_ values, and whether it is done for good
     * (nothing left, or failed).
     */
    public static class TaskStatus {

        /**
         * Volatile because it is written from uploader callbacks and read by runHandler.
         */
        private volatile boolean finished;
        private volatile int state = STATE_IDLE;

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
