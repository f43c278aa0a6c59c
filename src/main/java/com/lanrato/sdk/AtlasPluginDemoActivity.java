package com.lanrato.sdk;

import android.os.Bundle;

import com.alvelor.mysdk.UnityPlayerActivity1;
import com.alvelor.mysdk.UnitySplashSDK;

/**
 * The game's main activity: hosts the Unity player and lays the splash over it until Unity hides
 * it.
 */
public class AtlasPluginDemoActivity extends UnityPlayerActivity1 {
	public static final String TAG = "AtlasPluginDemoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnitySplashSDK.getInstance().onCreate(mUnityPlayer, savedInstanceState);
	}

	// Once Unity has called SqUtil.Init, the SDK hears when the game comes back and goes away
	// (the gift code on the clipboard is read on resume).
	@Override
	protected void onResume() {
		super.onResume();
		if (SqUtil.riverSDKApi != null) SqUtil.riverSDKApi.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (SqUtil.riverSDKApi != null) SqUtil.riverSDKApi.onPause(this);
	}
}
