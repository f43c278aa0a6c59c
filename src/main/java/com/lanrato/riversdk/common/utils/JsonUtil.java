/*
 * Turns JSON object text into a flat map from each top-level key to its value as a string, parsing
 * with org.json. Both methods return an empty map, never null, on empty input or on any failure.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {
	public static final String TAG = "JsonUtil";

	/**
	 * 将jsonString转化为Map
	 */
	public static Map<String, String> jsonString2Map(String jsonString) {
		Map<String, String> map = new HashMap<String, String>();

		// Empty input returns the empty map without parsing. Invalid JSON is caught below and also
		// yields an empty map.
		if (StringVerifyUtil.isEmpty(jsonString)) {
			LogHelper.w(TAG, "the jsonString is null!");
			return map;
		}else {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				map = jsonObject2Map(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.w(TAG, "jsonString2Map error = " + e);
				map.clear();
			}
		}
		return map;
	}

	
	@SuppressWarnings("unchecked")
	public static Map<String, String> jsonObject2Map(JSONObject jsonObject) {
		LogHelper.d(TAG, "jsonObject2Map the jsonObject = "+ (jsonObject == null ? "" : jsonObject.toString()));
		Map<String, String> map = new HashMap<String, String>();
		if(jsonObject == null) {
			LogHelper.w(TAG, "the jsonObject is null!");
		} else {
			String key = null;
			 String value = null;
			try {
				for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
					key = iter.next().toString();
					// optString renders non-string values as text, so {"a":1,"b":[2]} gives a="1"
					// and b="[2]".
					value = jsonObject.optString(key);
					map.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.w(TAG, "jsonObject2Map error = " + e);
				// Clearing on failure means a partly filled map is never returned.
				map.clear();
			}
		}
		
		return map;
	}

}
