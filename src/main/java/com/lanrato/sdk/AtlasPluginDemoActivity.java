package com.lanrato.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.alvelor.mysdk.UnityPlayerActivity1;
import com.alvelor.mysdk.UnitySplashSDK;

/**
 * The game's main activity: hosts the Unity player and lays the splash over it until Unity hides
 * it; the results of the screens the SDK starts from it (platform sign-in) go on to the SDK.
 */
public class AtlasPluginDemoActivity extends UnityPlayerActivity1 {
	public static final String TAG = "AtlasPluginDemoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnitySplashSDK.getInstance().onCreate(mUnityPlayer, savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SqUtil.riverSDKApi != null) {
			SqUtil.riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
