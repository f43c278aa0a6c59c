/*
 * Describes one request: URL, method code, params, weak-held context, callback, retry counters,
 * progress flag and file fields. Instances come from a small static pool through obtain and go
 * back through recycle. The inUse flag guards both ends: obtain marks a message in use, and
 * recycle does nothing unless it is set. recycle also gives the object a new requestId, so a
 * reused message never equals the request it used to be. Retry and cache decisions read
 * maxRetryTimes and retryTimes through canRetry and shouldCache.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class NetRequestMessage<T> {
    /**
     * The pool never holds more than five free messages; recycled extras are left to the garbage
     * collector.
     */
    private static final int MAX_POOL_SIZE = 5;
    /**
     * Shared by all instances and read or changed only while holding POOL_LOCK.
     */
    private static final Deque<NetRequestMessage> pool = new ArrayDeque<>(8);
    private static final Object POOL_LOCK = new Object();

    /**
     * After NetRequestManager.submit this holds the ProxyNetCallback, not the caller's own
     * callback.
     */
    public ResultCallback callback;
    /**
     * The context can be reclaimed while a request waits, so getContext may return null even after
     * setContext.
     */
    private SoftReference<Context> contextWF;
    /**
     * equals and hashCode use only requestId; each new message gets its own id.
     */
    private UUID requestId;
    private String url;
    private int requestMethod = RequestMethod.POST;
    private Map<String, String> requestParams;
    private int priority = Priority.PRIORITY_LOW;
    /**
     * Atomic because retries are counted from callback threads.
     */
    private AtomicInteger retryTimes = new AtomicInteger(0);
    /**
     * 0 turns off both retry and caching; see canRetry and shouldCache.
     */
    private int maxRetryTimes = 0;
    private boolean showProgress = false;
    private String fileName;
    private String filePath;
    private volatile boolean inUse;

    // 跳过为空或仍在使用中的对象
    private static NetRequestMessage pollFromPool() {
        // An entry found still marked in use is removed from the pool and dropped, not put back.
        synchronized (POOL_LOCK) {
            NetRequestMessage poll;
            do {
                Deque<NetRequestMessage> pool = NetRequestMessage.pool;
                if (pool.isEmpty()) {
                    return null;
                }
                poll = pool.poll();
            } while (poll == null || poll.isInUse());
            return poll;
        }
    }

    /**
     * Falls back to a new message when the pool has nothing usable. The lock is the same one
     * pollFromPool takes again, which works because Java monitors are reentrant.
     */
    public static NetRequestMessage obtain() {
        synchronized (POOL_LOCK) {
            NetRequestMessage poll = pollFromPool();
            if (poll == null) {
                poll = new NetRequestMessage();
            }
            // Without this mark, recycle would return early and the message would never be reset
            // or pooled.
            poll.markInUse();
            return poll;
        }
    }


    /**
     * SOURCE retention means these are plain int constants at runtime; setPriority accepts any
     * int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
        int PRIORITY_LOW = 1;
        int PRIORITY_NORMAL = 2;
        int PRIORITY_HIGH = 3;
        int PRIORITY_URGENT = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMethod {
        /**
         * isValid accepts only codes from GET_SYNC (1) to DOWNLOAD_FILE (6).
         */
        int GET_SYNC = 1;
        int GET = 2;
        int POST_SYNC = 3;
        int POST = 4;
        int UPLOAD_FILE = 5;
        int DOWNLOAD_FILE = 6;

    }

    public ResultCallback<T> getCallback() {
        return callback;
    }

    public Context getContext() {
        return contextWF == null ? null : contextWF.get();
    }

    public String getUrl() {
        return url;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryTimes() {
        return retryTimes.get();
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    /**
     * The flag as set; resolveShowProgress also checks the context.
     */
    public boolean getShowProgress() {
        return showProgress;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Neither constructor marks the message in use, so recycle leaves a message made with new
     * untouched unless markInUse is called first.
     */
    public NetRequestMessage() {
        requestId = UUID.randomUUID();
    }

    public NetRequestMessage(Context context, String url, int requestMethod, Map<String, String> requestParams, NetRequestManager.ExceptionCallback<T> callback) {
        this.contextWF = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.requestParams = requestParams;
        this.callback = callback;
        requestId = UUID.randomUUID();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetRequestMessage<?> that = (NetRequestMessage<?>) o;
        // cacheQueue.contains relies on this.
        return Objects.equals(requestId, that.requestId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(requestId);
    }

    public void incrementRetryTimes() {
        retryTimes.incrementAndGet();
    }

    /**
     * Caching needs a max above 1: for example, max 2 caches after its last failure, while max 1
     * does not.
     */
    public boolean shouldCache() {
        return maxRetryTimes > 1;
    }

    public boolean isInUse() {
        return this.inUse;
    }

    /**
     * 是否可显示进度条
     *
     * @return 是否显示进度条
     */
    public boolean resolveShowProgress() {
        // Example: with the flag set and a valid Activity context, priority becomes URGENT and
        // true is returned. With an Application context or a reclaimed one, the flag is cleared
        // for good, so later calls also return false.
        if (showProgress) {
            if (this.getContext() instanceof Activity) {
                if (CommonUtils.isValidActivityContext(this.getContext())) {
                    //  有指定显示进度条，强制最高优先级
                    this.priority = Priority.PRIORITY_URGENT;
                } else {
                    showProgress = false;
                }
            } else {
                showProgress = false;
            }
        }
        return showProgress;
    }

    public boolean isValid() {
        // Both a non-empty URL and a method code from 1 to 6 are required; anything else is
        // rejected.
        return StringUtils.isNotEmpty(url) && requestMethod >= RequestMethod.GET_SYNC && requestMethod <= RequestMethod.DOWNLOAD_FILE;
    }

    public void markInUse() {
        inUse = true;
    }

    /**
     * Example: max 3 allows retries while retryTimes is 0, 1 or 2, and stops once it reaches 3.
     */
    public boolean canRetry() {
        return maxRetryTimes > 0 && retryTimes.get() < maxRetryTimes;
    }

    public void recycle() {
        // Makes a second recycle of the same message do nothing, so it can't be reset or added to
        // the pool twice.
        if (!isInUse()) {
            return;
        }
        priority = Priority.PRIORITY_LOW;
        callback = null;
        if (contextWF != null) {
            contextWF.clear();
            contextWF = null;
        }
        // A fresh id means the reused object no longer equals its old request, so it won't match
        // that request in cacheQueue.contains.
        requestId = UUID.randomUUID();
        maxRetryTimes = 0;
        retryTimes.set(0);
        showProgress = false;
        url = null;
        requestMethod = RequestMethod.POST;
        fileName = null;
        filePath = null;
        // A plain map is cleared in place, so a caller's map passed to setRequestParams is empty
        // once the request finishes.
        if (requestParams instanceof RequestEntity) {
            ((RequestEntity) requestParams).recycle();
        } else if (requestParams != null) {
            requestParams.clear();
        }
        requestParams = null;

        // When the pool is full, the message is not kept and is left for the garbage collector.
        synchronized (POOL_LOCK) {
            Deque<NetRequestMessage> pool = NetRequestMessage.pool;
            //  还可以放更多
            if (pool.size() < MAX_POOL_SIZE) {
                pool.add(this);
            }
        }

        // Cleared last, after the message is already in the pool. Until then pollFromPool treats
        // it as busy.
        inUse = false;

    }

    @Override
    public String toString() {
        return "NetRequestMessage{" +
                "contextWF=" + contextWF +
                ", callback=" + callback +
                ", requestId=" + requestId +
                ", url=" + url +
                ", requestMethod=" + requestMethod +
                ", priority=" + priority +
                ", retryTimes=" + retryTimes.get() +
                ", maxRetryTimes=" + maxRetryTimes +
                ", showProgress=" + showProgress +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", flags=" + inUse +
                '}';
    }

    /**
     * Any context, including an Activity, is held only through a SoftReference, so the message
     * does not keep it alive.
     */
    public void setContext(Context context) {
        this.contextWF = new SoftReference<>(context);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * Same as setRequestParams; the entity goes back to its pool when this message is recycled.
     */
    public void setRequestEntity(RequestEntity requestEntity) {
        this.requestParams = requestEntity;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }
}
