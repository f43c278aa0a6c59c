package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanrato.sdk.GameStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.google.android.gms.games.PlayGames;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.playgames.PgsManager;
import com.lanrato.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Platform sign-in and binding as the game calls them on the SDK, through the sign-in stand-ins and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Process server;

    /** The game's start as in a new process, with the server stand-in. */
    private AtlasPluginDemoActivity startGame() throws Exception {
        // Started only once per test, so a second startGame in the same test keeps the same
        // server; tearDown destroys it.
        if (server == null) {
            server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        }
        return GameStart.start();
    }

    /** The Twitter app on the device, which the SDK's Twitter sign-in asks for. */
    private void installTwitter() {
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        // The SDK's Twitter sign-in looks for an app that handles a plain-text ACTION_SEND.
        // Without this entry nothing resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
    }

    /**
     * Runs each screen the activity started for a result, as Android would, and hands its result
     * back; LINE's sign-in (an action, no screen here) hands back its own intent, as its stand-in
     * asks.
     */
    private static void answer(Activity from) throws Exception {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
            // An intent with no component is an action, as LINE's sign-in uses. It is answered
            // with itself as the data.
            if (started.intent.getComponent() == null) {
                shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
                continue;
            }
            // The started class must extend Activity, or asSubclass throws ClassCastException.
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
            // The screen is idled first so its setup work runs. Any screens it starts are answered
            // before its own result is read and handed back.
            shadowOf(Looper.getMainLooper()).idle();
            answer(screen);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    private static SDKCallback recorder(Map<String, Object> result) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                // The presence of "code" is what await treats as the callback having arrived. data
                // may be null.
                result.put("code", code);
                result.put("data", data);
            }
        };
    }

    /** Waits for the result, answering the sign-in screens on the way; returns the result's data. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> await(Activity game, Map<String, Object> result, int code) throws Exception {
        // Up to 5 rounds, each waiting about 15 s for either the result or a new sign-in screen,
        // so a sign-in can pass through several screens.
        for (int i = 0; i < 5 && !result.containsKey("code"); i++) {
            waitFor(() -> result.containsKey("code") || shadowOf(game).peekNextStartedActivityForResult() != null);
            answer(game);
        }
        // The recorded map is the message, so a wrong code shows the data that came with it.
        assertEquals(String.valueOf(result), code, result.get("code"));
        return (Map<String, String>) result.get("data");
    }

    /** The game's platform login, a second after its last call: the SDK drops a login within one. */
    private static Map<String, String> platformLogin(Activity game, UserType type, int code) throws Exception {
        Map<String, Object> result = new HashMap<>();
        Thread.sleep(1000);
        SqUtil.riverSDKApi.sqSDKPlatformLogin(game, type, recorder(result));
        return await(game, result, code);
    }

    private static Map<String, String> bind(Activity game, UserType type, int code) throws Exception {
        Map<String, Object> result = new HashMap<>();
        // No one-second gap here; only logins are dropped when repeated quickly.
        SqUtil.riverSDKApi.sqSDKBindPlatform(game, type, recorder(result));
        return await(game, result, code);
    }

    private static Map<String, String> unbind(Activity game, UserType type, int code) throws Exception {
        Map<String, Object> result = new HashMap<>();
        SqUtil.riverSDKApi.sqSDKUnbindPlatform(game, type, recorder(result));
        return await(game, result, code);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.destroy();
        }
        // The stored login is cleared so the next test starts logged out. The looper is drained
        // before the singletons are reset so pending tasks cannot refill them.
        PlayGames.setPlayer(null);
        UserInfoStore.getInstance().clearLoginData();
        UnitySplashSDK.getInstance().onHideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        GameStart.asNewProcess();
    }

    /**
     * Each platform signs in through its handler and sign-in stand-in, and the server makes or
     * finds the account bound to it: the login callback names the platform and its bind flag.
     */
    @Test
    public void eachPlatformSignsInAndTheLoginCarriesItsBindFlag() throws Exception {
        AtlasPluginDemoActivity game = startGame();
        installTwitter();
        Map<UserType, String> flags = new HashMap<>();
        flags.put(UserType.FACEBOOK_TYPE, "is_fb_bind");
        flags.put(UserType.GOOGLE_TYPE, "is_gp_bind");
        flags.put(UserType.TWITTER_TYPE, "is_tw_bind");
        flags.put(UserType.LINE_TYPE, "is_line_bind");
        // VK has no flag of its own; its login carries is_third_bind.
        flags.put(UserType.VK_TYPE, "is_third_bind");
        Set<String> users = new HashSet<>();
        for (Map.Entry<UserType, String> platform : flags.entrySet()) {
            Map<String, String> user = platformLogin(game, platform.getKey(), 1);
            assertEquals(platform.getKey().name(), user.get("userType"));
            assertEquals(user.toString(), "1", user.get(platform.getValue()));
            assertEquals(user.get("userId"), UserInfoStore.getInstance().getUserId());
            users.add(user.get("userId"));
        }
        // Each platform should have reached a different account, so there is one user id per
        // platform.
        assertEquals(flags.size(), users.size());
    }

    /** A LINE sign-in the player backs out of reaches the login callback as a failure with the cancel message. */
    @Test
    public void aCancelledSignInFailsWithTheCancelMessage() throws Exception {
        AtlasPluginDemoActivity game = startGame();
        Map<String, Object> result = new HashMap<>();
        Thread.sleep(1000);
        SqUtil.riverSDKApi.sqSDKPlatformLogin(game, UserType.LINE_TYPE, recorder(result));
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        // The data is null, not the intent that answer would hand back, and that reaches the
        // callback as a player backing out.
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, null);
        // -1 is the login callback's failure code.
        Map<String, String> data = await(game, result, -1);
        assertEquals(ResourceUtils.getString(app, "r1_user_cancel"), data.get("msg"));
        assertTrue(!UserInfoStore.getInstance().isLoggedIn());
    }

    /**
     * A guest binds Twitter and unbinds it, then binds Facebook, each with the bind flags updated;
     * that Facebook account is then refused to the LINE account the player switches to.
     */
    @Test
    public void bindAndUnbindUpdateTheFlagsAndAnAccountBoundElsewhereIsRefused() throws Exception {
        AtlasPluginDemoActivity game = startGame();
        installTwitter();
        Thread.sleep(1000);
        SqUtil.sqSDKAutoLogin();
        // The guest id is read only after loginSuccess has reached Unity, since the store is
        // filled by then.
        waitFor(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("SDKManager.loginSuccess: ")));
        String guest = UserInfoStore.getInstance().getUserId();

        Map<String, String> bound = bind(game, UserType.TWITTER_TYPE, 1);
        assertEquals(guest, bound.get("userId"));
        assertEquals("1", bound.get("is_tw_bind"));
        assertEquals("0", unbind(game, UserType.TWITTER_TYPE, 1).get("is_tw_bind"));
        bound = bind(game, UserType.FACEBOOK_TYPE, 1);
        // Binding Facebook must leave the unbound Twitter flag at 0.
        assertTrue(bound.toString(), "1".equals(bound.get("is_fb_bind")) && "0".equals(bound.get("is_tw_bind")));

        platformLogin(game, UserType.LINE_TYPE, 1);
        // The player is now on the LINE account, and the same Facebook account is still bound to
        // the guest, so the bind returns code 0 with a message naming the guest's id.
        String refused = bind(game, UserType.FACEBOOK_TYPE, 0).get("msg");
        assertTrue(refused, refused.contains("already bound to user " + guest));
    }

    /**
     * A Play Games player on a device with no earlier login: the start's sign-in gets the player's
     * id and token and asks the server about that player (pgs/sdk_login), and the login that follows
     * reaches Unity as a Play Games login.
     */
    @Test
    public void aPlayGamesPlayerOnANewDeviceLogsInWithPlayGames() throws Exception {
        // Set before the start because the start's sign-in reads the player.
        PlayGames.setPlayer("pgs-7001");
        startGame();
        assertEquals("pgs-7001", PgsManager.getInstance().getPlayerId());
        assertTrue(PgsManager.getInstance().isPgsLoggedIn());
        Thread.sleep(1000);
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> GameStart.lastToUnity("loginSuccess") != null);
        JSONObject login = new JSONObject(GameStart.lastToUnity("loginSuccess"));
        assertEquals("GOOGLE_GAME_TYPE", login.getString("userType"));
    }

    /**
     * With no Play Games player the start and the guest login go on as before; once a player is on
     * the device, the next start's login binds it to that guest account (pgs/sdk_bind), stored as
     * bound.
     */
    @Test
    public void aPlayGamesPlayerIsBoundToTheAccountAfterItsLogin() throws Exception {
        startGame();
        Thread.sleep(1000);
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> GameStart.lastToUnity("loginSuccess") != null);
        assertEquals("ANYNOMOUS_TYPE", new JSONObject(GameStart.lastToUnity("loginSuccess")).getString("userType"));
        assertEquals(null, PgsManager.getInstance().getPlayerId());
        String guest = UserInfoStore.getInstance().getUserId();

        PlayGames.setPlayer("pgs-7002");
        // The stored login is not cleared between the two starts, so the second auto-login returns
        // the same guest, as the assertion on the user id below checks.
        startGame();
        Thread.sleep(1000);
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> PgsManager.getInstance().isPgsBound(app, "pgs-7002"));
        // waitFor does not fail on timeout, so the condition is asserted again here.
        assertTrue(PgsManager.getInstance().isPgsBound(app, "pgs-7002"));
        assertEquals(guest, UserInfoStore.getInstance().getUserId());
        assertEquals("1", GlobalUserInformation.getInstance().getBindPgs());
    }
}
