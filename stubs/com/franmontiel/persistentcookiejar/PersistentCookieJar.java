// Stand-in for the PersistentCookieJar library's CookieJar: it keeps each response's cookies in its cache, hands the persistent ones to its persistor, and sends a request the unexpired cookies that match its URL.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * This stub implements only CookieJar and has no clearSession or clear methods, unlike the real
 * PersistentCookieJar, which implements ClearableCookieJar and can drop session cookies or every
 * stored cookie.
 */
public class PersistentCookieJar implements CookieJar {

    private final SetCookieCache cache;
    private final CookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        List<Cookie> persistent = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            }
        }
        persistor.saveAll(persistent);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> iterator = cache.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                iterator.remove();
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        persistor.removeAll(expired);
        return matching;
    }
}
