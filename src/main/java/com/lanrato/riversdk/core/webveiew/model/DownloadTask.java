/*
 * Runnable that, when run, asks the shared SDUrlCache to save one CacheEntry with the given
 * Context, so a cache check or download can be handed to a thread or executor.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;

import java.io.File;

public class DownloadTask implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();
    private Context mContext;
    private CacheEntry mCacheEntry;

    public DownloadTask(Context context, CacheEntry cacheEntry) {
        this.mContext = context;
        this.mCacheEntry = cacheEntry;
    }

    @Override
    public void run() {
        // The callback handlers have empty bodies, so neither the saved file nor a failure is
        // passed on from here.
        SDUrlCache.getInstance().save(mContext, mCacheEntry, new ResultCallback<File>() {
            @Override
            public void onSuccess(int result, File data) {


            }

            @Override
            public void onFailure(int resultCode, String msg) {

            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }
}
