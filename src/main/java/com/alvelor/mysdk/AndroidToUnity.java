package com.alvelor.mysdk;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Hands the SDK's answers and the input box's events to Unity as UnitySendMessage calls: the
 * message name is the method called on the receiving game object.
 */
public class AndroidToUnity {
	/** Receives the SDK's answers (loginSuccess, rechargeSuccess, GetButtonListBack, ...). */
	public static final String SDK_OBJECT = "SDKManager";
	/** Receives this layer's own events (KeyboardEnter, KeyboardEmoji, KeyboardOpenClose). */
	public static final String MY_SDK_OBJECT = "MySDKManager";

	/**
	 * The one shared instance, created when the class loads.
	 */
	private static final AndroidToUnity mInstance = new AndroidToUnity();

	public static AndroidToUnity instance() {
		return mInstance;
	}

	public void SendSDKMessage(String name, String payload) {
		Log.i(JavaContext.TAG, "SendSDKMessage " + name + ":" + payload);
		// Unity calls the method named by name on the game object named by SDK_OBJECT, with the
		// payload as its one string.
		UnityPlayer.UnitySendMessage(SDK_OBJECT, name, payload);
	}

	public void SendMySDKMessage(String key, String val) {
		Log.i(JavaContext.TAG, "SendMySDKMessage " + key + ":" + val);
		UnityPlayer.UnitySendMessage(MY_SDK_OBJECT, key, val);
	}

	public static String JSONStringer(Map<String, String> params) {
		// A map of {"a": "1"} gives the text {"a":"1"}.
		return new JSONObject(params).toString();
	}

	/** Null when the text is not a JSON object. */
	public static JSONObject StringToJsonObject(String json) {
		// Any parse failure is only logged as a warning, so callers must check for null.
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			Log.w(JavaContext.TAG, "StringToJsonObject: " + e.getMessage());
			return null;
		}
	}

	/** Null when the text is not a JSON array. */
	public static JSONArray StringToJsonArray(String json) {
		try {
			return new JSONArray(json);
		} catch (Exception e) {
			Log.w(JavaContext.TAG, "StringToJsonArray: " + e.getMessage());
			return null;
		}
	}
}
