/*
 * Each check asks Android's hidden SystemProperties class for one key and reports whether that key
 * is set.
 */
package com.alvelor.mysdk;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM apart by the system property that only that ROM sets.
 */
public class Rom {
	public static boolean isEmui() {
		return hasProperty("ro.build.version.emui");
	}

	public static boolean isMiui() {
		return hasProperty("ro.miui.ui.version.name");
	}

	public static boolean isVivo() {
		return hasProperty("ro.vivo.os.version");
	}

	public static boolean isOppo() {
		return hasProperty("ro.build.version.opporom");
	}

	private static boolean hasProperty(String key) {
		try {
			// SystemProperties.get returns an empty string for an unset key, so only a non-empty
			// value counts as present, and any reflection failure also reads as absent.
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			return !TextUtils.isEmpty((String) get.invoke(null, key));
		} catch (Exception e) {
			return false;
		}
	}
}
