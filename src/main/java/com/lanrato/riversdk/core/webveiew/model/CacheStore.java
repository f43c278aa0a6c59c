/*
 * Contract for a URL-keyed cache of downloaded resources, where T is the result a download passes
 * to its callback.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestCallback;

public interface CacheStore<T> {

    void download(Context context, CacheEntry resource, RequestCallback<T> result);

    CacheEntry getEntry(String url);

    /** 清理全部 */
    void clearAll();

    boolean remove(String url);
}
