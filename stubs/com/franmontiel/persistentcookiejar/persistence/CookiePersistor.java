// Stand-in for the PersistentCookieJar library's cookie store: the jar reads the kept cookies from it when it is made, and hands it the persistent cookies it receives and the expired ones it drops.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
