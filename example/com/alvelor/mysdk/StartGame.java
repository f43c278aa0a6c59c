package com.alvelor.mysdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.game.android.androidcustomframe.AndroidCustomManager;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.standin.StandInServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game on Robolectric as Android would (the application, then the manifest's launcher),
 * with the SDK's server stand-in on loopback, then plays Unity's
 * part: it calls what the game's C# scripts call. Each message the game sends to Unity is printed
 * as "Unity <- object.method: text".
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	/** The SDK's server stand-in, in its own JVM on the port the build's proxy setting names. */
	@ClassRule
	public static final StandInServerRule SERVER = new StandInServerRule();

	@Test
	public void play() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launching " + launch.getComponent().getClassName());
		AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class, launch).setup().get();
		UnityPlayer1 player = activity.getUnityPlayer();
		System.out.println("Unity player shown; splash over it: " + (player.getChildCount() == 1));

		UnitySplashSDK.getInstance().onHideSplash();
		idle();
		System.out.println("Unity hid the splash; views over the player: " + player.getChildCount());

		NotchScreenManager notch = NotchScreenManager.getInstance(activity);
		notch.initCheckNotchScreen(activity);
		idle();
		System.out.println("Notch: " + notch.isNotch() + ", status bar height: " + NotchScreenManager.getStatusHeight(activity));

		AndroidCustomManager.init(activity);
		AndroidCustomManager.Vibrate(100);
		System.out.println("Language: " + AndroidCustomManager.getLanguage()
				+ ", free storage: " + AndroidCustomManager.getSDAvailableSize() + " bytes");
		AndroidCustomManager.getPkgSize(activity.getPackageName());
		idle();

		System.out.println("Unity opens the chat box and the player types a line");
		player.showSoftInput("", 100, false, false, false, false, "", 100, false);
		EditText edit = ShadowDialog.getLatestDialog().findViewById(1057292289);
		edit.setText("Hello from the chat box");
		RelativeLayout bar = (RelativeLayout) edit.getParent();
		bar.getChildAt(3).performClick();
		bar.getChildAt(1).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
