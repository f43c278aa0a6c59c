package com.lanrato.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.alvelor.mysdk.UnityPlayerActivity1;
import com.alvelor.mysdk.UnitySplashSDK;

/**
 * The game's main activity: hosts the Unity player and lays the splash over it until Unity hides
 * it. Once Unity's SqUtil.Init has made the SDK, the activity's lifecycle, new intents and
 * activity results go to it (SqUtil.Init passes onCreate itself).
 */
public class AtlasPluginDemoActivity extends UnityPlayerActivity1 {
	public static final String TAG = "AtlasPluginDemoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The splash is laid over the player only after super.onCreate has run; it stays until
		// Unity hides it.
		UnitySplashSDK.getInstance().onCreate(mUnityPlayer, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Null until Unity calls SqUtil.Init, and events that come before then are not forwarded.
		if (SqUtil.riverSDKApi != null) {
			SqUtil.riverSDKApi.onStart(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (SqUtil.riverSDKApi != null) {
			SqUtil.riverSDKApi.onRestart(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SqUtil.riverSDKApi != null) {
			SqUtil.riverSDKApi.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (SqUtil.riverSDKApi != null) {
			SqUtil.riverSDKApi.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (SqUtil.riverSDKApi != null) {
			SqUtil.riverSDKApi.onStop(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The SDK is told before super.onDestroy, while the activity is still whole; every other
		// callback is forwarded after super.
		if (SqUtil.riverSDKApi != null) {
			SqUtil.riverSDKApi.onDestroy(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (SqUtil.riverSDKApi != null) {
			SqUtil.riverSDKApi.onNewIntent(this, intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SqUtil.riverSDKApi != null) {
			SqUtil.riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
