/*
 * One process-wide OkHttp cookie jar that keeps cookies in memory and copies each saved cookie
 * into the Android WebView CookieManager, so pages opened in a WebView see the same cookies as the
 * HTTP client. Both jar methods are synchronized on the single instance and delegate to a
 * PersistentCookieJar whose persistor stores nothing, so the jar itself keeps no cookies across
 * process restarts.
 */
package com.lanrato.riversdk.network;

import android.webkit.CookieManager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class AppCookieJar implements CookieJar {

    private static final AppCookieJar INSTANCE = new AppCookieJar();
    /**
     * SetCookieCache holds cookies in memory; with the no-op persistor the jar starts empty and
     * never writes cookies out.
     */
    private PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new NoopCookiePersistor());

    public static AppCookieJar get() {
        return INSTANCE;
    }

    private AppCookieJar() {
        super();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return cookieJar.loadForRequest(url);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieJar.saveFromResponse(url, cookies);
        // Each cookie is also set in the WebView cookie store under the full response URL, using
        // OkHttp's Set-Cookie style string for that cookie.
        for (Cookie cookie : cookies) {
            CookieManager.getInstance().setCookie(
                    url.toString(), cookie.toString());
        }
    }

    /**
     * Persistor that stores nothing: loadAll returns an empty list and the write and clear methods
     * do nothing.
     */
    private static class NoopCookiePersistor implements CookiePersistor {
        @Override
        public List<Cookie> loadAll() {
            return Collections.emptyList();
        }

        @Override
        public void saveAll(Collection<Cookie> cookies) {

        }

        @Override
        public void removeAll(Collection<Cookie> cookies) {

        }

        @Override
        public void clear() {

        }
    }
}
