/*
 * Runs every request made through one shared HttpClientManager. The async path wraps each
 * message's callback in a ProxyNetCallback, then puts the message in pendingQueue or waitingQueue
 * depending on runningCount against MAX_RUNNING. dispatch then runs on TaskExecutor and executes
 * messages through handlers from RequestHandlerFactory. The proxy callback decides after each
 * outcome whether to queue the message again for a retry, keep it in cacheQueue, or recycle it,
 * and it calls dispatch again so waiting messages move on. executeSync bypasses all queues and
 * runs the handler on the caller's thread.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.handler.NetHandler;
import com.lanrato.riversdk.netrequest.BaseNetRequest;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.monitor.net.NetEventListener;
import com.lanrato.riversdk.core.net.encrypt.services.DefNetDecryptService;
import com.lanrato.riversdk.core.net.encrypt.services.DefNetEncryptService;
import com.lanrato.riversdk.core.net.encrypt.services.NetDecryptServiceV3;
import com.lanrato.riversdk.core.net.encrypt.services.NetEncryptServiceV3;
import com.lanrato.riversdk.dns.DnsResolver;
import com.lanrato.riversdk.hostdr.HostDrInterceptor;
import com.lanrato.riversdk.net.intercept.RequestRecordInterceptor;
import com.lanrato.riversdk.network.HttpClientManager;
import com.lanrato.riversdk.interceptor.DecryptInterceptor;
import com.lanrato.riversdk.interceptor.EncryptInterceptor;
import com.lanrato.riversdk.request.RequestHandlerFactory;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class NetRequestManager {
    private static final String TAG = "NetRequestManager";

    // 最大同时执行数
    private static final int MAX_RUNNING = 5;

    // 运行计数（线程安全）
    private final AtomicInteger runningCount = new AtomicInteger(0);
    /**
     * Holds messages chosen to start next. Each one raised runningCount when it was added, and
     * dispatch lowers the count again when it takes the message out.
     */
    private final NetRequestMessageQueue pendingQueue = new NetRequestMessageQueue();
    /**
     * Takes messages that arrive while runningCount is at MAX_RUNNING (5) or more. For example,
     * with five messages already counted, a sixth waits here until dispatch moves it across.
     */
    private final NetRequestMessageQueue waitingQueue = new NetRequestMessageQueue();
    // 缓存的失败请求
    private final NetRequestMessageQueue cacheQueue = new NetRequestMessageQueue();

    private volatile static NetRequestManager instance;
    /**
     * Built once in the constructor and shared by every async and sync handler, and by getClient.
     */
    private final HttpClientManager httpClient;

    private NetRequestManager() {
        httpClient = buildHttpClient();
    }

    /**
     * Sets up cookies, a custom DnsResolver, two encrypt/decrypt interceptor pairs (default and
     * V3), a network-level RequestRecordInterceptor, the HostDrInterceptor and a NetEventListener
     * factory, in that order.
     */
    private HttpClientManager buildHttpClient() {
        HttpClientManager.HttpClientBuilder builder = new HttpClientManager.HttpClientBuilder();
        builder.setCookie(true);
        builder.setDns(new DnsResolver());
        builder.addOkHttpInterceptors(new EncryptInterceptor(new DefNetEncryptService()),
                new DecryptInterceptor(new DefNetDecryptService()));
        builder.addOkHttpInterceptors(new EncryptInterceptor(new NetEncryptServiceV3()),
                new DecryptInterceptor(new NetDecryptServiceV3()));
        builder.addOkHttpNetInterceptor(new RequestRecordInterceptor());
        builder.addOkHttpInterceptor(new HostDrInterceptor());
        builder.eventListenerFactory(NetEventListener.FACTORY);
        return builder.build();
    }

    public OkHttpClient getClient() {
        return httpClient.getClient();
    }

    /**
     * The first call builds the HTTP client inside the constructor. The volatile field and the
     * second null check make sure that happens once.
     */
    public static NetRequestManager getInstance() {
        if (instance == null) {
            synchronized (NetRequestManager.class) {
                if (instance == null) {
                    instance = new NetRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加任务
     */
    private void addToQueue(NetRequestMessage requestMessage) {
        // Same queuing as submit, but the callback is not wrapped. It is used for retries and
        // drainCache, whose messages already carry a ProxyNetCallback; wrapping them again would
        // nest proxies and run the retry handling twice.
        if (requestMessage == null) {
            return;
        }
        // Checking and then incrementing are two separate atomic steps, so threads submitting at
        // the same time can push the count slightly past MAX_RUNNING.
        if (runningCount.get() < MAX_RUNNING) {
            // 有空位则立即启动任务
            runningCount.incrementAndGet();
            pendingQueue.add(requestMessage);
        } else {
            // 无空位则加入等待队列
            waitingQueue.add(requestMessage);
        }
        dispatch();
    }

    /**
     * A null request is ignored. The message's original callback is kept inside the proxy, so the
     * caller's callback sees only the final result, after all retries.
     */
    public void submit(NetRequestMessage request) {
        if (request == null) {
            return;
        }
        ResultCallback<?> callback = request.getCallback();
        ResultCallback<?> proxyCallback = new ProxyNetCallback(request, callback);
        request.setCallback(proxyCallback);
        if (runningCount.get() < MAX_RUNNING) {
            // 有空位则立即启动任务
            runningCount.incrementAndGet();
            pendingQueue.add(request);
        } else {
            // 无空位则加入等待队列
            waitingQueue.add(request);
        }
        dispatch();
    }

    /**
     * 同步请求
     */
    public HttpResponse executeSync(NetRequestMessage request) {
        // A sync call would block the UI thread, so on the main thread an error response comes
        // back without any network access.
        if (TaskExecutor.isMainThread()) {
            return new HttpResponse("syncRequest must run in work thread!");
        }
        BaseNetRequest requestHandler = RequestHandlerFactory.createResponseHandler(httpClient, request);
        if (requestHandler != null) {
            HttpResponse perform = requestHandler.perform(request);
            // The message goes back to the pool before the response is returned, so the caller
            // must not use it afterwards.
            request.recycle();
            return perform;
        } else {
            request.recycle();
            return new HttpResponse("UNKNOWN ERROR");
        }
    }

    /**
     * 异步请求
     */
    private void executeAsync(NetRequestMessage request) {
        // Any failure to find a handler for the message's method code is reported through the
        // message's callback, which is the proxy after submit. That failure therefore counts
        // toward the retry and cache rules like any other error.
        NetHandler requestHandler = RequestHandlerFactory.createHandler(httpClient, request);
        if (requestHandler != null) {
            requestHandler.execute(request);
        } else {
            LogHelper.e(TAG, "can't create async request!!! unknown error!!");
            if (request.getCallback() != null) {
                request.getCallback().callbackError("UNKNOWN ERROR");
            }
        }
    }

    // 重新发送所有被缓存的请求
    public void drainCache() {
        // Sends every cached message through addToQueue again. retryTimes is not reset, so such a
        // message usually has no retries left. If it fails again, shouldCache puts it straight
        // back into cacheQueue, and its callback gets the error again.
        while (!cacheQueue.isEmpty()) {
            NetRequestMessage task = cacheQueue.poll();
            addToQueue(task);
        }
    }

    /**
     * All queue work runs as a task on TaskExecutor, so submit and the callbacks return without
     * waiting for it.
     */
    private void dispatch() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (pendingQueue.isEmpty()) {
                    // 检查等待队列是否有新任务
                    if (waitingQueue.isEmpty()) {
                        LogHelper.i(TAG, "dispatch the queue is empty!!");
                        return;
                    } else {
                        // This refill from waitingQueue only happens when pendingQueue is empty at
                        // the moment the task runs.
                        try {
                            // while running count is below MAX_RUNNING,
                            // move tasks from waitingQueue into pendingQueue
                            while (runningCount.get() < MAX_RUNNING && !waitingQueue.isEmpty()) {
                                runningCount.incrementAndGet();
                                NetRequestMessage taskNextInWaiting = waitingQueue.poll();
                                pendingQueue.add(taskNextInWaiting);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Takes every pending message. Lowering runningCount here frees a slot as soon as
                // the message is handed to its handler, not when the request finishes.
                while (!pendingQueue.isEmpty()) {
                    NetRequestMessage requestMessage = pendingQueue.poll();
                    runningCount.decrementAndGet();
                    LogHelper.i(TAG, "dispatch message:" + requestMessage.getUrl());
                    executeAsync(requestMessage);
                }
            }
        });
    }


    /**
     * Stands between the network handler and the caller's callback. It holds the message so that
     * retry state, caching and recycling can be handled before the result is passed on.
     */
    private class ProxyNetCallback implements ExceptionCallback {
        private static final String TAG = "ProxyNetCallback";
        NetRequestMessage requestMessage;
        ResultCallback callback;

        public ProxyNetCallback(NetRequestMessage requestMessage, ResultCallback callback) {
            this.requestMessage = requestMessage;
            this.callback = callback;
        }

        /**
         * Only a SocketTimeoutException with a live context becomes the localized timeout string.
         * Anything else, or a failed resource lookup, falls back to the exception's own message,
         * which may be null.
         */
        private String getErrorMessage(Context context, Throwable e) {
            try {
                if (context != null) {
                    if (e instanceof SocketTimeoutException) {
                        return ResourceUtils.getString(context, "r1_sdk_request_timeout");
                    }

                }
            } catch (Exception ex) {
            }
            return e.getMessage();
        }

        @Override
        public void callbackException(Throwable e) {
            if (!(e instanceof SocketTimeoutException)) {
                boolean isConnectError = e instanceof ConnectException;
            }

            // Turns the throwable into text and sends it through callbackError, so exceptions
            // follow the same retry and cache path as error strings.
            callbackError(getErrorMessage(requestMessage.getContext(), e));

        }

        @Override
        public void callbackError(String error) {
            LogHelper.d(TAG, "callbackError retryTimes=" + requestMessage.getRetryTimes() + " error:" + error);
            // Example with maxRetry 2: the first failure sees retryTimes 0 < 2, raises it to 1 and
            // queues the message again; the second raises it to 2; the third fails canRetry. The
            // caller's callback is skipped for every retried attempt.
            if (requestMessage != null && requestMessage.canRetry()) {
                requestMessage.incrementRetryTimes();
                addToQueue(requestMessage);
                return;
            }
            // Reached only after retries run out. A max above 1 keeps the message for drainCache,
            // so with max 2 it is cached, but with max 1 it is recycled after its single retry.
            if (requestMessage != null && requestMessage.shouldCache()) {
                cacheMessage(requestMessage);
            }
            if (callback != null) {
                callback.callbackError(error);
            }
            // 放入了缓存，不回收了
            if (requestMessage != null && !cacheQueue.contains(requestMessage)) {
                // A cached message must keep its url, params and callback for drainCache.
                // Recycling it would wipe those fields and could hand the same object to another
                // request.
                requestMessage.recycle();
            }

            // Redispatching after each final outcome lets messages in waitingQueue move into
            // pendingQueue.
            dispatch();
        }

        @Override
        public void callbackSuccess(Object o) {
            LogHelper.d(TAG, "callbackSuccess result:" + StringUtils.objectToString(o));
            try {
                if (callback != null) {
                    callback.callbackSuccess(o);
                }
            } catch (java.lang.ClassCastException ex) {
                // A ClassCastException thrown by the caller's callback, such as one typed for a
                // different result, is reported back to that same callback as an error instead of
                // escaping.
                ex.printStackTrace();
                callback.callbackError(ex.toString());
            }
            if (requestMessage != null) {
                requestMessage.recycle();
            }
            dispatch();
        }
    }

    /**
     * Duplicates are skipped through equals, which compares only requestId, so caching the same
     * message twice keeps one entry.
     */
    private void cacheMessage(NetRequestMessage ms) {
        if (ms != null && !cacheQueue.contains(ms)) {
            cacheQueue.add(ms);
        }

    }

    /**
     * The callback is wrapped only when the delayed task runs, because the task calls submit, not
     * addToQueue.
     */
    public void submitDelayed(NetRequestMessage msg, long delay) {
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                submit(msg);
            }
        }, delay);
    }


    /**
     * Lets handlers pass a raw Throwable; ProxyNetCallback turns it into a message string and then
     * follows the same path as callbackError.
     */
    public interface ExceptionCallback<T> extends ResultCallback<T> {
        void callbackException(Throwable e);
    }
}
