/*
 * init sets the debug flag from its argument, and d sends each message to LogHelper.d under the
 * class-name tag.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

public class WebViewLog {
	private static boolean debug = false;
	private static final String TAG = WebViewLog.class.getSimpleName();

	public static void init(boolean connectSdk) {
		if (connectSdk) {
			debug = true;
		} else {
			debug = false;
		}
	}

	public static void d(String msg) {
		LogHelper.d(TAG, msg);
	}
}
