// Stand-in for Unity's com.unity3d.player.UnityPlayer: no engine runs; the view hosts the game's views and prints and keeps what the game tells Unity.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	/** What the game told Unity, oldest first: "object.method: text" for each message. */
	public static final List<String> messages = new ArrayList<>();

	private k mSoftInputDialog;

	public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
		super(context);
		// The lifecycle listener is ignored; nothing is reported to it.
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
	}

	public UnityPlayer(ContextWrapper context) {
		this(context, null);
	}

	public static void UnitySendMessage(String object, String method, String text) {
		tell(object + "." + method + ": " + text);
	}

	private static void tell(String message) {
		messages.add(message);
		System.out.println("Unity <- " + message);
	}

	/** Opens the engine's input box for a text field; its text comes back through reportSoftInputStr. */
	protected void showSoftInput(String text, int type, boolean multiline, boolean secure, boolean alert,
								 boolean hideInput, String hint, int maxLength, boolean inputHidden) {
		final UnityPlayer player = this;
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				mSoftInputDialog = new k(currentActivity, player, text, type, multiline, secure, alert, hint, maxLength, inputHidden);
				mSoftInputDialog.show();
			}
		});
	}

	/** The input box's text for the engine; type 1 ends the input and closes the box. */
	protected void reportSoftInputStr(String text, int type, boolean canceled) {
		tell("input " + type + (canceled ? " canceled" : "") + ": " + text);
		if (type == 1 && mSoftInputDialog != null) {
			mSoftInputDialog.dismiss();
			mSoftInputDialog = null;
		}
	}

	private void nativeSoftInputLostFocus() {
		tell("input lost focus");
	}

	private void nativeReportKeyboardConfigChanged() {
		tell("keyboard changed");
	}

	/**
	 * These hooks do nothing here; Unity forwards them to the engine.
	 */
	public void newIntent(Intent intent) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}

	public void lowMemory() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public boolean injectEvent(KeyEvent event) {
		return false;
	}

	public boolean injectEvent(MotionEvent event) {
		return false;
	}
}
