/*
 * Shows a full-screen splash view over a Unity player and removes it later, through one lazily
 * created shared instance. onCreate stores the player and shows the splash, and onHideSplash
 * removes it on the UI thread. A non-null bgView marks a splash as currently shown.
 */
package com.alvelor.mysdk;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class UnitySplashSDK {
	private View bgView = null;
	private UnityPlayer mUnityPlayer = null;

	private static UnitySplashSDK mInstance;

	/**
	 * Double-checked locking creates the single instance on first use.
	 */
	public static UnitySplashSDK getInstance() {
		if (mInstance == null) {
			synchronized (UnitySplashSDK.class) {
				if (mInstance == null) {
					mInstance = new UnitySplashSDK();
				}
			}
		}
		return mInstance;
	}
	
	public void onCreate(UnityPlayer unityPlayer, Bundle savedInstanceState) {
		
		mUnityPlayer = unityPlayer;
		
		onShowSplash();
	}
	
	public void onShowSplash() {
				
		// A second call while a splash is showing does nothing.
		if(bgView != null) {
			return;
		}
		
		try {
			// The layout is found by name, given a black background and added to the player
			// directly, so this call must run on the UI thread; a missing layout throws before
			// bgView is set, and the exception is printed and logged.
			LayoutInflater inflater = LayoutInflater.from(UnityPlayer1.currentActivity);
			bgView = inflater.inflate(UnityPlayer1.getLayoutId(UnityPlayer1.currentActivity, "activity_splash"), null);
			bgView.setBackgroundColor(Color.parseColor("#000000"));
			
			mUnityPlayer.addView(bgView);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Unity", "[onShowSplash]" + e.toString());
		}
	}

	public void onHideSplash() {

		try {
			
			if (bgView == null)
				return;

			// Removal is posted to the UI thread and clears bgView there, so onShowSplash can add
			// a new splash afterwards.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					mUnityPlayer.removeView(bgView);
					bgView = null;
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
