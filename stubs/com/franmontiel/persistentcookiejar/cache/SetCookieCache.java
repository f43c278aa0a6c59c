// Stand-in for the PersistentCookieJar library's in-memory cookie set: a cookie replaces the one with the same name, domain and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {

    private final List<Cookie> cookies = new ArrayList<>();

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie kept = iterator.next();
                if (kept.name().equals(cookie.name()) && kept.domain().equals(cookie.domain())
                        && kept.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            cookies.add(cookie);
        }
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.iterator();
    }
}
