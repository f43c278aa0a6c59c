package com.alvelor.mysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.game.android.androidcustomframe.AndroidCustomManager;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;
import com.lanrato.standin.StandInServerRule;
import com.unity3d.player.UnityPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

/**
 * Starts the game on Robolectric as Android would (the application, then the manifest's launcher),
 * with the SDK's server stand-in on loopback, then plays Unity's
 * part: it calls what the game's C# scripts call. Each message the game sends to Unity is printed
 * as "Unity <- object.method: text".
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	/**
	 * The SDK's server stand-in, in its own JVM on the port the build's proxy setting names; the
	 * game's server lists one game button (a settings property of the stand-in).
	 */
	@ClassRule
	public static final StandInServerRule SERVER = new StandInServerRule();

	static {
		System.setProperty("standin.gameButton.1", "platform/events.html");
	}

	@Test
	public void play() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher from the manifest; with no launcher activity this is null and the next line
		// throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launching " + launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, as a launch from the home
		// screen would.
		AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class, launch).setup().get();
		UnityPlayer1 player = activity.getUnityPlayer();
		// One child means only the splash view is over the player.
		System.out.println("Unity player shown; splash over it: " + (player.getChildCount() == 1));

		UnitySplashSDK.getInstance().onHideSplash();
		// Runs what the splash posted to the main thread, so the child count below is the one
		// after hiding.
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
		// Lets whatever the calls above posted to the main thread run before the chat box opens.
		idle();

		System.out.println("Unity opens the chat box and the player types a line");
		player.showSoftInput("", 100, false, false, false, false, "", 100, false);
		// The box is found by its fixed id in the dialog that showSoftInput just opened.
		EditText edit = ShadowDialog.getLatestDialog().findViewById(1057292289);
		edit.setText("Hello from the chat box");
		RelativeLayout bar = (RelativeLayout) edit.getParent();
		// Children are picked by position in the input bar, so a change to the bar's child order
		// breaks these two clicks.
		bar.getChildAt(3).performClick();
		bar.getChildAt(1).performClick();
		idle();

		// The device is online (Robolectric's network has no internet capability of itself), and the
		// SDK's jobs run in the order a game calls them.
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		// Only the active network gets the internet capability, which is the one the SDK's online
		// checks see.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
		call(activity, "Init", () -> SqUtil.Init(activity), null);
		// The answer is matched as a prefix of "SDKManager." plus the method, so "loginSuccess"
		// waits for SDKManager.loginSuccess.
		call(activity, "sqSDKAutoLogin", SqUtil::sqSDKAutoLogin, "loginSuccess");
		call(activity, "reportServerCode", () -> SqUtil.reportServerCode(
				"{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":\"12\",\"vipLevel\":\"1\",\"money\":\"300\"}"), null);
		call(activity, "requireItemPrice", () -> SqUtil.requireItemPrice("[\"gem_60\",\"gem_300\"]"), "requireItemPrice");
		// "rech" is a prefix: any SDKManager method starting with it ends the wait, whether the
		// recharge succeeded or not.
		call(activity, "requestSDKRcharge", () -> SqUtil.requestSDKRcharge("{\"purchaseType\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
				+ "\"roleLevel\":\"12\",\"serverId\":\"s1\",\"productId\":\"gem_60\",\"cpOrderId\":\"cp-1001\",\"remark\":\"\",\"cpProductId\":\"gem_60\"}"), "rech");
		call(activity, "appsflyerUpLoad", () -> SqUtil.appsflyerUpLoad(
				"{\"eventName\":\"level_up\",\"eventValues\":{\"level\":\"12\"}}"), null);
		call(activity, "openFAQ", SqUtil::openFAQ, null);
		call(activity, "requestSDKUserProfile", SqUtil::requestSDKUserProfile, null);
		call(activity, "OpenLink", () -> SqUtil.OpenLink("https://static-primary.example/news.html"), null);
		call(activity, "sqSdkGetButtonList", SqUtil::sqSdkGetButtonList, "GetButtonListBack");
	}

	/**
	 * Unity's call, a second after the last (the SDK drops a repeat within one), then the app runs
	 * until Unity hears the answer, which fails the run when it never comes, or until a few seconds
	 * pass when the call has none; a screen the SDK starts is opened as Android would, and named
	 * with the page it loads.
	 */
	private static void call(AtlasPluginDemoActivity game, String name, Runnable call, String answer) throws Exception {
		System.out.println("Unity calls " + name);
		// Only messages after this index count, so an answer left over from an earlier call cannot
		// end this one.
		int heard = UnityPlayer.messages.size();
		Thread.sleep(1000);
		call.run();
		// 200 rounds of 50 ms of looper time give an answer about 10 s before the run fails.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Robolectric only records started activities, so each is built here by hand for its
			// page to load.
			Intent next = shadowOf(game).getNextStartedActivity();
			// An intent with no component, such as one for a link, is only taken off the queue.
			if (next != null && next.getComponent() != null) {
				Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				WebView page = find(screen.getWindow().getDecorView());
				System.out.println("Android opens " + screen.getLocalClassName() + (page == null ? "" : ": " + shadowOf(page).getLastLoadedUrl()));
			}
			boolean answered = answer != null && UnityPlayer.messages.subList(heard, UnityPlayer.messages.size()).stream()
					.anyMatch(message -> message.startsWith("SDKManager." + answer));
			// A call with no answer stops at round 40, after 41 idles of 50 ms, about 2 s of
			// looper time.
			if (answered || (answer == null && i == 40)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Unity heard no " + answer + " after " + name);
	}

	/**
	 * Depth-first; returns the first WebView found, or null when the tree has none.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
