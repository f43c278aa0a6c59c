/*
 * Drives the SDK's account flows end to end under Robolectric: each test starts StandInServer in
 * its own JVM on the https.proxyPort, works the SDK through SqUtil or its login screens and
 * dialogs, and checks what reaches Unity in UnityPlayer messages or what the SDK stores. Server
 * behaviour is picked by system properties set before startGame. Several tests call startGame
 * twice, because settings fetched on the first start only take effect on the next. tearDown stops
 * the server, clears those properties and the login data, puts back the secret key and resets
 * GameStart, so each test starts fresh.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanrato.sdk.GameStart.lastToUnity;
import static com.lanrato.sdk.GameStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.EmailAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GlobalPrivacyDialog;
import com.lanrato.riversdk.global.login.view.GlobalVerifyCodeDialog;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.global.webview.presenter.GlobalJsPresenter;
import com.lanrato.riversdk.push.LocalStore;
import com.lanrato.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The SDK's account jobs as Unity calls them through SqUtil, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is made, so tearDown can put back the key that
     * aRefusedAutoLoginReachesUnityAsLoginFail overwrites.
     */
    private final String secret = System.getProperty("standin.secretKey");
    /**
     * The server process from the first startGame in a test; tearDown destroys it.
     */
    private Process server;

    /** The game's start as in a new process, with the server stand-in. */
    private AtlasPluginDemoActivity startGame() throws Exception {
        // Only the first call starts the server; a second startGame keeps the same process and
        // only calls GameStart.start again.
        if (server == null) {
            server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        }
        return GameStart.start();
    }

    /**
     * Waits until a message for method has been sent to Unity, then parses it as JSON; if none
     * came, the assert fails and lists every recorded message.
     */
    private static JSONObject awaitUnity(String method) throws Exception {
        waitFor(() -> lastToUnity(method) != null);
        String text = lastToUnity(method);
        assertTrue("no " + method + " in " + UnityPlayer.messages, text != null);
        return new JSONObject(text);
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test never called startGame.
        if (server != null) {
            server.destroy();
        }
        System.clearProperty("standin.setting.userMode");
        System.clearProperty("standin.setting.koreanAgeLevel");
        System.clearProperty("standin.privacyRule");
        System.setProperty("standin.secretKey", secret);
        // Clearing the stored login keeps the next test's auto login from picking up this test's
        // session.
        UserInfoStore.getInstance().clearLoginData();
        UnitySplashSDK.getInstance().onHideSplash();
        // Runs the work that hiding the splash posted before GameStart resets the process.
        shadowOf(Looper.getMainLooper()).idle();
        GameStart.asNewProcess();
    }

    /** A first start signs in as a guest; a later start signs in again with the stored session. */
    @Test
    public void autoLoginSignsInAGuestThenTheStoredSession() throws Exception {
        startGame();
        SqUtil.sqSDKAutoLogin();
        JSONObject first = awaitUnity("loginSuccess");
        assertEquals("autoLogin", first.getString("fun"));
        assertTrue(first.toString(), !first.getString("userId").isEmpty() && !first.getString("sign").isEmpty()
                && first.has("is_fb_bind") && first.has("channel"));

        // A second start in the same test: the session stored by the first login is what lets the
        // same userId come back.
        startGame();
        SqUtil.sqSDKAutoLogin();
        JSONObject again = awaitUnity("loginSuccess");
        assertEquals(first.getString("userId"), again.getString("userId"));
        assertEquals("auto_login", UserInfoStore.getInstance().getThirdPlatform());
    }

    /** A guest login the server refuses (its sign does not check out) reaches Unity as loginFail. */
    @Test
    public void aRefusedAutoLoginReachesUnityAsLoginFail() throws Exception {
        // Set before startGame, so the server starts with a key that does not match, and the guest
        // login's sign fails its check.
        System.setProperty("standin.secretKey", "another-games-secret");
        startGame();
        SqUtil.sqSDKAutoLogin();
        JSONObject fail = awaitUnity("loginFail");
        assertEquals("autoLogin", fail.getString("fun"));
        assertEquals("sign error", fail.getString("msg"));
    }

    /**
     * Finds a view by its resource name through ResourceUtils; the result is cast to whatever type
     * the caller assigns it to.
     */
    private static <T extends View> T view(View root, String id) {
        return root.findViewById(ResourceUtils.getResourceId(root.getContext(), id));
    }

    private static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    /** A tap, a second after the last: the SDK drops taps closer together than that. */
    private static void click(View root, String id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(root, id).performClick();
        // Idling after the tap runs the work it posted, so toasts and dialogs can be checked right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(String name) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** The game opens the login screen; returns the screen's root view, and where its result goes. */
    private View openLoginScreen(AtlasPluginDemoActivity game, Map<String, Object> result) {
        // The callback stores code and data in result; awaitLogin later waits for the code key.
        SqUtil.riverSDKApi.sqSDKPresentLoginView(game, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                result.put("code", code);
                result.put("data", data);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the started Intent, so the login activity is built and set up
        // by hand from it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), started.getComponent().getClassName());
        SDKLoginActivity screen = Robolectric.buildActivity(SDKLoginActivity.class, started).setup().get();
        return screen.findViewById(android.R.id.content);
    }

    /**
     * Records only the code of whichever callback fires, so the caller can wait for any outcome.
     */
    private static RequestCallback<Map<String, String>> recorder(Map<String, Object> result) {
        return new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                result.put("code", code);
            }

            @Override
            public void onFailure(int code, String msg) {
                result.put("code", code);
            }

            @Override
            public void onError(int code, String msg) {
                result.put("code", code);
            }
        };
    }

    private Map<String, String> awaitLogin(Map<String, Object> result) throws Exception {
        waitFor(() -> result.containsKey("code"));
        // 1 is success; any other code fails the test with the whole result map in the message.
        assertEquals(String.valueOf(result), 1, result.get("code"));
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) result.get("data");
        return data;
    }

    /**
     * The SDK's session holds the account: the welcome bar names it, the user center opens its page
     * for the player, and the game's logout logs the player out.
     */
    private static void assertSignedIn(AtlasPluginDemoActivity game, String account, String uid) throws Exception {
        // The welcome text is g1_sdk_welcome_text formatted with the account, looked for in the
        // window of every shown dialog.
        String welcome = ResourceUtils.getString(game, "g1_sdk_welcome_text", account);
        BooleanSupplier welcomed = () -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> {
            ArrayList<View> found = new ArrayList<>();
            shown.getWindow().getDecorView().findViewsWithText(found, welcome, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        waitFor(welcomed);
        // Checked again after the wait, so the test fails here, naming the expected text, if the
        // wait ended without it.
        assertTrue(welcome, welcomed.getAsBoolean());
        assertEquals(uid, UserInfoStore.getInstance().getUserId());
        SqUtil.requestSDKUserProfile();
        shadowOf(Looper.getMainLooper()).idle();
        // The user center must start a WebViewActivity; page is null if nothing was started.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertTrue(String.valueOf(page), page != null && WebViewActivity.class.getName().equals(page.getComponent().getClassName()));

        // Ends signed out, so the caller can open the login screen again for the next way of
        // signing in.
        logOut(game);
        assertTrue(!UserInfoStore.getInstance().isLoggedIn());
    }

    /** The game's logout, answered with 1. */
    private static void logOut(AtlasPluginDemoActivity game) throws InterruptedException {
        Map<String, Object> loggedOut = new HashMap<>();
        SqUtil.riverSDKApi.sqSDKLogout(game, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                // Only the code is kept; waitFor below blocks until it arrives, and 1 means logged
                // out.
                loggedOut.put("code", code);
            }
        });
        waitFor(() -> loggedOut.containsKey("code"));
        assertEquals(1, loggedOut.get("code"));
    }

    /**
     * In account mode (the server's userMode 1) the login screen registers an account, signs in
     * with it, and signs in with an e-mail code; empty or malformed fields are told to the player.
     */
    @Test
    public void theLoginScreenRegistersAndSignsInByAccountAndByEmailCode() throws Exception {
        System.setProperty("standin.setting.userMode", "1");
        startGame();
        // The server's user mode is stored, and taken by the SDK's next process.
        waitFor(() -> "1".equals(SDKCloudSettingsMgr.INSTANCE.getRiverSDKSettings(app).getUserMode()));
        // The second start picks up the user mode the first one stored.
        AtlasPluginDemoActivity game = startGame();

        Map<String, Object> registered = new HashMap<>();
        View screen = openLoginScreen(game, registered);
        // With empty fields, the tap only shows the missing-account toast.
        click(screen, "btn_login");
        assertEquals(string("g1_sdk_enter_account_text"), ShadowToast.getTextOfLatestToast());
        // The forgotten-password entry opens the password recovery page.
        click(screen, "tv_forget_pwd");
        Intent recovery = shadowOf(game).getNextStartedActivity();
        // The recovery page is recognised only by its data URI containing findPwd.
        assertTrue(String.valueOf(recovery), String.valueOf(recovery.getData()).contains("findPwd"));
        click(screen, "tv_to_register");
        View register = screen.findViewWithTag("GlobalRegisterView");
        type(register, "et_account", "player1");
        type(register, "et_password", "secret1");
        // A mismatched confirmation first shows the mismatch toast; the corrected one on the next
        // tap registers.
        type(register, "et_confirm_password", "secret2");
        click(register, "btn_register");
        assertEquals(string("g1_sdk_password_not_match"), ShadowToast.getTextOfLatestToast());
        type(register, "et_confirm_password", "secret1");
        click(register, "btn_register");
        // Registering also signs in: the screen's callback gets code 1 and the new userId.
        String uid = awaitLogin(registered).get("userId");
        assertSignedIn(game, "player1", uid);

        Map<String, Object> signedIn = new HashMap<>();
        screen = openLoginScreen(game, signedIn);
        type(screen, "et_account", "player1");
        type(screen, "et_password", "secret1");
        click(screen, "btn_login");
        assertEquals(uid, awaitLogin(signedIn).get("userId"));
        assertSignedIn(game, "player1", uid);
        // Signing in again with the same password keeps the account in the saved list.
        assertEquals("player1", GlobalLoginDao.getInstance().getAccountList(app).get(0).getUsername());

        Map<String, Object> byEmail = new HashMap<>();
        screen = openLoginScreen(game, byEmail);
        LinearLayout platforms = view(screen, "ll_authrized_app_list");
        View email = null;
        // Picks the e-mail button by type among the platform buttons; the loop keeps the last
        // match.
        for (int i = 0; i < platforms.getChildCount(); i++) {
            if (platforms.getChildAt(i) instanceof EmailAuthorizedLoginBtn) {
                email = platforms.getChildAt(i);
            }
        }
        click(email, "rl_login");
        View address = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        type(address, "et_account", "not-an-address");
        click(address, "btn_login");
        assertEquals(string("g1_sdk_email_error_tip"), ShadowToast.getTextOfLatestToast());
        type(address, "et_account", "player@example.org");
        click(address, "btn_login");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GlobalVerifyCodeDialog);
        View code = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // StandInServer.verifyCode returns the code the server issued for that address.
        type(code, "et_verify_code", StandInServer.verifyCode("player@example.org"));
        // The first tap, with the privacy box unticked, is refused with the agreement toast;
        // ticking iv_agree_privacy lets the second tap through.
        click(code, "btn_login");
        assertEquals(string("g1_sdk_register_agreement_text"), ShadowToast.getTextOfLatestToast());
        click(code, "iv_agree_privacy");
        click(code, "btn_login");
        // The address has no account yet: the player is asked, and creates one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "btn_dialog_confirm");
        Map<String, String> emailUser = awaitLogin(byEmail);
        // The e-mail account is a new user, not player1.
        assertTrue(emailUser.toString(), !emailUser.get("userId").isEmpty() && !uid.equals(emailUser.get("userId")));
    }

    /**
     * From the user center page the player switches to an e-mail account: Unity hears loginSuccess
     * with fun switchAcoountLogin. The game's logout then clears the session and the push token.
     */
    @Test
    public void aSwitchReachesUnityAndLogoutClearsTheSession() throws Exception {
        AtlasPluginDemoActivity game = startGame();
        SqUtil.sqSDKAutoLogin();
        String guest = awaitUnity("loginSuccess").getString("userId");
        // Cleared so that the awaitUnity below sees the switch's loginSuccess and not the guest's
        // earlier one.
        UnityPlayer.messages.clear();

        Map<String, Object> sent = new HashMap<>();
        // Has the server issue a code for the address; the recorder's code key marks the request
        // done, whatever its outcome.
        GlobalLoginManager.getInstance().sendEmailVerifyCode(game, "switch@example.org", recorder(sent));
        waitFor(() -> sent.containsKey("code"));
        // The fields of an e-mail switch, type em with account and code, as switchAccount receives
        // them; the JS result handler passed below does nothing.
        JSONObject page = new JSONObject().put("callback", "onSwitch").put("type", "em")
                .put("account", "switch@example.org").put("code", StandInServer.verifyCode("switch@example.org"));
        new GlobalJsPresenter().switchAccount(game, page.toString(), (method, js) -> { });
        JSONObject switched = awaitUnity("loginSuccess");
        assertEquals("switchAcoountLogin", switched.getString("fun"));
        assertTrue(switched.toString(), !guest.equals(switched.getString("userId")));
        assertEquals(switched.getString("userId"), UserInfoStore.getInstance().getUserId());

        logOut(game);
        // After logout the stored userId is empty, not null, and the push token is reset to an
        // empty string.
        assertTrue(!UserInfoStore.getInstance().isLoggedIn() && UserInfoStore.getInstance().getUserId().isEmpty());
        assertEquals("", LocalStore.getInstance().getFirebaseToken(app));
    }

    /** The dialog on top, as the player sees it. */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    /**
     * A Korean player of a game with an age level of 15, where the server asks for the client
     * privacy dialog (rule 1): auto login first asks the age, then a guardian's agreement for a
     * teenager, then the privacy consent, and only then signs in.
     */
    @Test
    @Config(qualifiers = "ko-rKR")
    public void ageAndPrivacyConsentComeBeforeTheLogin() throws Exception {
        // Both properties are set before the first start, which stores the server settings; the
        // second start then applies the age level.
        System.setProperty("standin.privacyRule", "1");
        System.setProperty("standin.setting.koreanAgeLevel", "15");
        startGame();
        waitFor(() -> "15".equals(SDKCloudSettingsMgr.INSTANCE.getRiverSDKSettings(app).getKoreaAgeLevel()));
        startGame();
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ((RadioButton) view(dialog(), "rb_between_age")).setChecked(true);
        click(dialog(), "btn_dialog_confirm");
        assertEquals(string("g1_sdk_with_parents_agreement"), ((TextView) view(dialog(), "tv_sdk_dialog_content")).getText().toString());
        click(dialog(), "btn_dialog_confirm");
        assertTrue(ShadowDialog.getLatestDialog() instanceof GlobalPrivacyDialog);
        // Up to the privacy dialog no loginSuccess has been sent; only btn_accept lets the login
        // go ahead.
        assertEquals(null, lastToUnity("loginSuccess"));
        click(dialog(), "btn_accept");
        assertEquals("autoLogin", awaitUnity("loginSuccess").getString("fun"));
    }

    /** Refusing the privacy consent, and again on the notice that follows, ends the game without a login. */
    @Test
    public void refusingThePrivacyConsentEndsTheGame() throws Exception {
        System.setProperty("standin.privacyRule", "1");
        startGame();
        // The second start is not needed here: the test waits only until the privacy rule has been
        // stored.
        waitFor(() -> GlobalLoginDao.getInstance().getShowPrivacyRule(app) == 1);
        List<Integer> exits = new CopyOnWriteArrayList<>();
        SecurityManager previous = System.getSecurityManager();
        // System.exit records its status and throws instead of ending the test JVM; the empty
        // checkPermission lets every other check through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("the game exits with " + status);
            }
        });
        try {
            SqUtil.sqSDKAutoLogin();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof GlobalPrivacyDialog);
            click(dialog(), "iv_close_btn");
            assertEquals(string("g1_sdk_refuse_privacy_tips"), ((TextView) view(dialog(), "tv_sdk_dialog_content")).getText().toString());
            click(dialog(), "btn_dialog_cancel");
            waitFor(() -> !exits.isEmpty());
        } finally {
            // Put back in finally, so a failed wait or assert does not leave exits blocked for
            // later tests.
            System.setSecurityManager(previous);
        }
        // Exactly one exit, with status 0.
        assertEquals(List.of(0), exits);
        // Neither loginSuccess nor loginFail reached Unity before the exit.
        assertTrue(UnityPlayer.messages.toString(), lastToUnity("loginSuccess") == null && lastToUnity("loginFail") == null);
    }
}
