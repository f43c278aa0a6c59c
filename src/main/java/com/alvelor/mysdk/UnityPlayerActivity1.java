/*
 * Hosts a UnityPlayer1 as the whole content of a title-less Activity and acts as the player's
 * lifecycle listener. onCreate builds the player through CreateUnity, and every later lifecycle,
 * memory, configuration, focus, key and motion callback is forwarded to it after a null check.
 * Unity's unload and quit callbacks send the task to the back or end the process.
 */
package com.alvelor.mysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPlayerLifecycleEvents;

public class UnityPlayerActivity1 extends Activity implements IUnityPlayerLifecycleEvents {
	protected UnityPlayer1 mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before content is set, so it comes before
		// super.onCreate and CreateUnity.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		CreateUnity();
	}
	public void CreateUnity(){
		// The unity extra passes through the overridable updateUnityCommandLineArguments and is
		// written back to the intent before the player is constructed.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);
		// This activity serves as both the context and the lifecycle listener, so
		// onUnityPlayerUnloaded and onUnityPlayerQuitted below receive the player's events.
		mUnityPlayer = new UnityPlayer1(this, this);
		setContentView(mUnityPlayer);

		mUnityPlayer.requestFocus();
	}

	public void onUnityPlayerUnloaded() {
		moveTaskToBack(true);
	}

	public void onUnityPlayerQuitted() {
		// Quitting kills this process outright, so no later lifecycle callbacks run.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	@Override protected void onNewIntent(Intent intent)
	{
		// setIntent makes later getIntent calls return the new intent, and this happens before the
		// player sees it.
		setIntent(intent);
		if (mUnityPlayer != null) mUnityPlayer.newIntent(intent);
	}

	@Override protected void onDestroy ()
	{
		// The player is destroyed before super.onDestroy, whereas pause and resume are forwarded
		// after their super calls.
		if (mUnityPlayer != null) mUnityPlayer.destroy();
		super.onDestroy();
	}

	@Override protected void onPause()
	{
		super.onPause();
		if (mUnityPlayer != null) mUnityPlayer.pause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		if (mUnityPlayer != null) mUnityPlayer.resume();
	}

	@Override public void onLowMemory()
	{
		super.onLowMemory();
		if (mUnityPlayer != null) mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the RUNNING_CRITICAL trim level reaches the player as lowMemory; other levels are
		// ignored.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			if (mUnityPlayer != null) mUnityPlayer.lowMemory();
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null) mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (mUnityPlayer != null) mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to the player; other key events follow normal
		// dispatch and reach it through onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Without a player, the key or motion event is reported as unhandled by returning false.
		if (mUnityPlayer == null) return false;
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (mUnityPlayer == null) return false;
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		if (mUnityPlayer == null) return false;
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		if (mUnityPlayer == null) return false;
		return mUnityPlayer.injectEvent(event);
	}

	public UnityPlayer1 getUnityPlayer()
	{
		return mUnityPlayer;
	}

	/**
	 * Subclasses can override this to change the unity command line; the default returns it
	 * unchanged, null included.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}
}
