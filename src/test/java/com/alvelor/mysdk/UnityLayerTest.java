/*
 * Robolectric tests that launch the app's launcher activity and check the Unity layer: the splash
 * shown over the player view until it is hidden, the chat and stock input dialogs and the messages
 * they send to Unity, the notch check on a screen with no cutout, and the device helpers that
 * answer Unity. Each test starts from an empty UnityPlayer.messages list and a newly launched
 * activity. Afterwards the splash is hidden and the main looper drained, so no queued splash work
 * reaches the next test.
 */
package com.alvelor.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.game.android.androidcustomframe.AndroidCustomManager;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.k;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityLayerTest {
	private AtlasPluginDemoActivity activity;

	@Before
	public void launch() {
		// UnityPlayer.messages is static and outlives a test; without clearing it, the exact-list
		// assertions below would also see earlier tests' messages.
		UnityPlayer.messages.clear();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails at once if the package's launch intent no longer resolves to
		// AtlasPluginDemoActivity, which every test here drives.
		assertEquals(AtlasPluginDemoActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class, intent).setup().get();
	}

	@After
	public void hideSplash() {
		UnitySplashSDK.getInstance().onHideSplash();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameStartsWithSplashOverPlayerUntilHidden() {
		UnityPlayer1 player = activity.getUnityPlayer();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(player, content.getChildAt(0));
		assertSame(activity, UnityPlayer.currentActivity);
		// The player's only child, visible at start, is the splash; hiding it and then idling the
		// main looper must leave the player with no children.
		assertEquals(1, player.getChildCount());
		assertEquals(View.VISIBLE, player.getChildAt(0).getVisibility());

		UnitySplashSDK.getInstance().onHideSplash();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player.getChildCount());
	}

	@Test
	public void chatInputSendsTextEnterAndEmojiToUnity() {
		// The test that follows also passes 0 as the second argument, while this call passes 100;
		// only this call gets the bar whose actions report MySDKManager keyboard messages.
		activity.getUnityPlayer().showSoftInput("", 100, false, false, false, false, "say", 50, false);
		k box = (k) ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		EditText edit = box.findViewById(1057292289);
		// The bar's children are addressed by position: child 2 stays hidden here, pressing child
		// 3 leaves the box open, and pressing child 1 closes it. Reordering the bar's layout
		// breaks these indices.
		RelativeLayout bar = (RelativeLayout) edit.getParent();
		assertEquals(View.GONE, bar.getChildAt(2).getVisibility());

		edit.setText("hello");
		bar.getChildAt(3).performClick();
		assertTrue(box.isShowing());
		bar.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(box.isShowing());
		// Whole-list equality: one extra, missing or reordered message fails, with open first and
		// close last.
		assertEquals(Arrays.asList(
				"MySDKManager.KeyboardOpenClose: open",
				"keyboard changed",
				"input 0: hello",
				"MySDKManager.KeyboardEnter: true",
				"MySDKManager.KeyboardEmoji: true",
				"MySDKManager.KeyboardOpenClose: close"), UnityPlayer.messages);
	}

	@Test
	public void chatInputCancelTellsUnityFocusIsLost() {
		activity.getUnityPlayer().showSoftInput("hi", 100, false, false, false, false, "", 0, false);
		k box = (k) ShadowDialog.getLatestDialog();
		// Cancelling, instead of pressing a button, takes the focus-lost path; only the final
		// close message has a fixed place, and the others are checked by presence.
		box.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(box.isShowing());
		assertTrue(UnityPlayer.messages.contains("input lost focus"));
		assertTrue(UnityPlayer.messages.contains("input 1: null"));
		assertEquals("MySDKManager.KeyboardOpenClose: close", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}

	@Test
	public void otherInputTypesUseTheStockBoxWithoutChatMessages() {
		activity.getUnityPlayer().showSoftInput("", 0, false, false, false, false, "", 0, false);
		k box = (k) ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(1057292289)).setText("name");
		box.findViewById(1057292290).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(box.isShowing());
		// The stock box sends no MySDKManager messages at all; it reports the text twice, as input
		// 0 and input 1.
		assertEquals(Arrays.asList("input 0: name", "input 1: name"), UnityPlayer.messages);
	}

	@Test
	public void notchCheckWithoutCutoutKeepsSizesUnset() {
		NotchScreenManager notch = NotchScreenManager.getInstance(activity);
		notch.initCheckNotchScreen(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notch.isNotch());
		// -1 is the unset value for both the status height and the horizontal notch size when no
		// cutout is found.
		assertEquals(-1, NotchScreenManager.getStatusHeight(activity));
		assertEquals(-1, NotchScreenManager.getNotchSize_Horizontal());
	}

	@Test
	@Config(qualifiers = "fr")
	public void deviceHelpersAnswerUnity() {
		AndroidCustomManager.init(activity);
		AndroidCustomManager.Vibrate(200);
		assertEquals(200, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		// ShadowStatFs reports 4096-byte blocks, so the 10 available blocks give 40960 bytes; the
		// total of 100 and the free count of 20 play no part in the result.
		assertEquals(10 * 4096L, AndroidCustomManager.getSDAvailableSize());
		// The fr qualifier on this test sets the locale that getLanguage reads.
		assertEquals("fr", AndroidCustomManager.getLanguage());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.size";
		PackageStats stats = new PackageStats(info.packageName);
		stats.codeSize = 1000;
		stats.dataSize = 200;
		stats.externalObbSize = 34;
		shadowOf(activity.getPackageManager()).addPackage(info, stats);
		AndroidCustomManager.getPkgSize(info.packageName);
		shadowOf(Looper.getMainLooper()).idle();
		// 1000 + 200 + 34 = 1234: the code, data and external OBB sizes are summed. The total
		// reaches Unity through the main looper, so the last message is read only after idling.
		assertEquals("TestButton.getPkgSizeBack: 1234", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}
}
