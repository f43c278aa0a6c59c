/*
 * Runnable wrapper that hands one CacheEntry to the UrlCache singleton's download, so a cache
 * fetch can be queued on an executor or thread instead of running on the caller's thread.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestCallback;

import java.io.File;

public class CacheDownloadTask implements Runnable {
    private static final String TAG = "a";

    private Context context;
    private CacheEntry cacheEntry;

    public CacheDownloadTask(Context context, CacheEntry cacheEntry) {
        this.context = context;
        this.cacheEntry = cacheEntry;
    }

    @Override
    public void run() {
        // UrlCache.download returns without any callback for a null entry or an HTML file that
        // already exists, and calls onSuccess with code 1 when the on-disk file's hash matches the
        // entry's hash.
        UrlCache.getInstance().download(context, cacheEntry, new RequestCallback<File>() {
            @Override
            public void onSuccess(int requestCode, File result) {

            }

            @Override
            public void onError(int requestCode, String errorCode) {
            }

            @Override
            public void onFailure(int requestCode, String msg) {

            }
        });
    }

}
