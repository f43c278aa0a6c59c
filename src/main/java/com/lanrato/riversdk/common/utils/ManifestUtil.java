/*
 * Reads the application's own manifest meta-data through the package manager, either as a whole
 * Bundle or as one value by key. A failed package lookup is logged and gives an empty Bundle or
 * null instead of an exception.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

public class ManifestUtil {
	public static final String TAG = "ManifestUtil";

	public static Bundle getAllMetaData(Context context) {
		Bundle bundle = new Bundle();
		try {
			ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null && !ai.metaData.isEmpty()) {//in case the metaData is null
				// The mappings are copied into a fresh Bundle, so callers get an empty Bundle, not
				// null, when the manifest has no meta-data.
				bundle.putAll(ai.metaData);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getAllMetaData error:", e);
		}
		return bundle;
	}

	public static Object getMetaData(Context context, String key) {
		LogHelper.i(TAG, "getMetaData key = " + key);
		Object obj = null;
		// An empty key, missing meta-data or an absent key all give null. Values keep their
		// manifest type; for example, a numeric value comes back as an Integer.
		if (!StringVerifyUtil.isEmpty(key)) {
			try {
				ApplicationInfo ai = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null && !ai.metaData.isEmpty()) {//in case the metaData is null
					if (ai.metaData.containsKey(key)) {
						obj = ai.metaData.get(key);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				LogHelper.e(TAG, "getMetaData error:", e);
			}
		}
		return obj;
	}
	
	
}
