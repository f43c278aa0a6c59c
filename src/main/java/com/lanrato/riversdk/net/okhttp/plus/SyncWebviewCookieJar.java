/*
 * A single process-wide OkHttp cookie jar. It keeps cookies in a PersistentCookieJar whose
 * persistor stores and loads nothing, so cookies live only in that jar's cache. It also copies
 * each received cookie into the WebView CookieManager.
 */
package com.lanrato.riversdk.net.okhttp.plus;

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

public class SyncWebviewCookieJar implements CookieJar {

	private static final SyncWebviewCookieJar instance = new SyncWebviewCookieJar();

	public static SyncWebviewCookieJar get() {
		return instance;
	}

	private PersistentCookieJar persistentCookieJar = new PersistentCookieJar(new SetCookieCache(), new EmptyCookiePersistor());

	private SyncWebviewCookieJar() {
	}

	@Override
	public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
		persistentCookieJar.saveFromResponse(httpUrl, list);
		// Each cookie is written under the full request URL as its Set-Cookie string. Requests
		// read back only from the in-memory jar, never from CookieManager.
		for (Cookie cookie : list) {
			CookieManager.getInstance().setCookie(httpUrl.toString(), cookie.toString());
		}
	}

	@Override
	public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
		return persistentCookieJar.loadForRequest(httpUrl);
	}

	private static class EmptyCookiePersistor implements CookiePersistor {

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
