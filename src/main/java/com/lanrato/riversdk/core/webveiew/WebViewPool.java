/*
 * Keeps a small shared stock of SDKWebView instances so a page can open in a view that already
 * exists. Views are created on a MutableContextWrapper over the application context, either ahead
 * of time while the calling thread is idle or on demand when the stock is empty, and each hand-out
 * switches their base context to the caller's. Lookups first look for a view whose tag equals the
 * requested URL, then take the oldest view. A single pool instance is shared, its deque is static
 * and not synchronised, and preloading runs on the calling thread's message queue.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class WebViewPool<T extends SDKWebView> {
    /**
     * The class created by preloading and by fetches on an empty pool; set it with setWebViewClass
     * before preloadWebView so preloaded views are of that type.
     */
    private Class<T> webViewClass = (Class) SDKWebView.class;
    public static final String LOG_TAG = "WebViewPool";
    private WebViewPool() {

    }

    private static class SingletonHolder {
        private final static WebViewPool instance = new WebViewPool();
    }

    public static WebViewPool getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Preloading stops adding views once the deque holds 2; provideWebView and releaseWebView add
     * without checking this limit.
     */
    private static final int MAX_IDLE_VIEWS = 2;
    private static final Deque<SDKWebView> pool = new ArrayDeque<>();

    /**
     * Hands out a view with the application context as base and the URL as tag, then offers that
     * same view back to the deque, so it stays in the pool while in use: a later call with the
     * same URL removes it by tag and returns it again.
     */
    public SDKWebView provideWebView(Context context, String url) {
        SDKWebView webView = fetchWebViewForTag(context.getApplicationContext(), url);
        pool.offer(webView);
        return webView;
    }

    /**
     * 设置WebView类
     *
     * @param webViewClass WebView类
     */
    public void setWebViewClass(Class<T> webViewClass) {
        this.webViewClass = webViewClass;
    }

    //预加载的前提是在设置提前设置好WebViewClass的情况下调用有效
    public void preloadWebView() {
        //预加载WebView
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (pool.size() < MAX_IDLE_VIEWS) {
                    LogHelper.i(LOG_TAG, "precreate webview when the main thread is idle.");
                    pool.offer(createWebView(webViewClass));
                }
                return true;
            }
        });
    }

    /**
     * 根据WebViewClass的反射构造出来WebView实例
     */
    private T createWebView(Class<T> clazz) {
        LogHelper.i(LOG_TAG, "createWebView.");
        T webView = null;
        final MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(RiverSDKApplicationProxy.getContext());
        // The base class is built directly; other classes need a public constructor taking one
        // MutableContextWrapper. Any reflective failure is printed and null is returned.
        if (clazz == SDKWebView.class) {
            webView = (T) new SDKWebView(mutableContextWrapper);
        } else {
            try {
                Constructor<T> constructor = clazz.getConstructor(MutableContextWrapper.class);
                webView = constructor.newInstance(mutableContextWrapper);
                if (webView != null && constructor != null) {
                    return webView;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return webView;
    }

    public void releaseWebView(final SDKWebView fragment) {
        pool.offer(fragment);
    }

    public SDKWebView fetchWebView(Context context) {
        return fetchWebViewForTag(context, "");
    }

    public SDKWebView fetchWebViewForTag(Context context, String tag) {
        if (pool != null && !pool.isEmpty()) {
            SDKWebView webView = null;
            if (!TextUtils.isEmpty(tag)) {
                for (final Iterator<SDKWebView> iterator = pool.iterator(); iterator.hasNext(); ) {
                    SDKWebView item = iterator.next();

                    if (tag.equals(item.getTag())) {
                        iterator.remove();
                        webView = item;
                        break;
                    }
                }
            }

            if (webView == null) {
                webView = pool.poll();
                webView.setTag(tag);
            }
            LogHelper.i(LOG_TAG, "get webview from memory.");
            // The base context is switched to the caller's on every hand-out, so a view reused
            // across screens follows the newest one.
            if (webView.getContext() instanceof MutableContextWrapper) {
                ((MutableContextWrapper) (webView.getContext())).setBaseContext(context);
            }
            return webView;
        } else {
            // Empty deque: a fresh view is made, and an empty tag leaves its tag unset rather than
            // set to an empty string.
            T webView = createWebView(webViewClass);
            if (!TextUtils.isEmpty(tag)) {
                webView.setTag(tag);
            }
            if (webView != null) {
                if (webView.getContext() instanceof MutableContextWrapper) {
                    ((MutableContextWrapper) (webView.getContext())).setBaseContext(context);
                }
            }
            return webView;
        }
    }
}
