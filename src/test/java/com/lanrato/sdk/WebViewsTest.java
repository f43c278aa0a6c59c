package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanrato.sdk.GameStart.shown;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.review.view.GameComplainDialog;
import com.lanrato.riversdk.core.review.view.TagContainerLayout;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.login.view.KoreaWebPrivacyDialog;
import com.lanrato.riversdk.global.webview.view.CommonDialogWebView;
import com.lanrato.riversdk.webpopup.WebPopupManager;
import com.lanrato.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * The SDK's web pages as Unity opens them through SqUtil after Init: the user center, the FAQ,
 * links, the page's JS bridge (sdkCtrl), and the popup and review prompt the server sets up for
 * entering a server, each against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {
    private static final String PAGES = "https://gabres.static-primary.example/platform/";
    private static final String DIR_LOGIN = "https://gpassport.static-primary.example/login/dirLogin?";

    @Rule
    public final TestName test = new TestName();

    private final Application app = RuntimeEnvironment.getApplication();
    private Process server;
    private AtlasPluginDemoActivity game;

    /**
     * This makes at most 200 rounds of 50 ms, about ten seconds. On timeout it returns silently,
     * so callers assert the condition afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Lets the main looper and the SDK's threads run for half a second. */
    private static void settle() throws InterruptedException {
        // Idling runs work posted to the main looper, and the sleep lets the SDK's background
        // threads and the server process answer.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Matches by prefix against every line logged under the activity's tag, so an earlier line
     * from the same process also counts.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AtlasPluginDemoActivity.TAG)) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /** The game as Unity starts it: online, the server stand-in up, SqUtil.Init run to its callback. */
    @Before
    public void startGame() throws Exception {
        GameStart.online();
        // The server sets up a popup and a review prompt for entering a server (only the popup
        // and review tests enter one).
        System.setProperty("standin.popup.add_server", "platform/popup.html");
        System.setProperty("standin.appScore.add_server", "1");
        // For the user center, the Korean privacy rule: the terms page before the user center.
        if (test.getMethodName().startsWith("userCenter")) {
            System.setProperty("standin.privacyRule", "5");
        }
        server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        // As in a new process: SqUtil sets the SDK up only while it has none.
        SqUtil.riverSDKApi = null;
        SqUtil.Init(game);
        waitFor(() -> logged("----------sqSDKInit-------------"));
    }

    @After
    public void endGame() {
        server.destroy();
        System.clearProperty("standin.popup.add_server");
        System.clearProperty("standin.appScore.add_server");
        System.clearProperty("standin.privacyRule");
        // The review config stays in memory for the process, and a test's is not the next one's.
        GameReviewManager.getInstance().removeLocalConfig(app);
        UserInfoStore.getInstance().clearLoginData();
        UserInfoStore.getInstance().release(app);
        UnitySplashSDK.getInstance().onHideSplash();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login() throws InterruptedException {
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> UserInfoStore.getInstance().isLoggedIn());
        assertTrue("auto login", UserInfoStore.getInstance().isLoggedIn());
    }

    /** The activity the game started last, run until it is shown; null when it started none. */
    private WebViewActivity openedPage() throws InterruptedException {
        // Settling first lets the SDK post its startActivity. getNextStartedActivity takes the
        // intent off Robolectric's queue, so each call sees only activities started since the last
        // one.
        settle();
        Intent started = shadowOf(game).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        // Any other started activity fails the test here instead of being returned.
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records the intent but does not launch it, so the page is built from that
        // intent to keep its extras.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String loadedUrl(Activity page) {
        return shadowOf(webViewIn(page.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The page's own call into the SDK: sdkCtrl.callSDKMethodWithParameters(method, params). */
    private static void pageCalls(WebView webView, String method, String params) throws InterruptedException {
        ((SDKJSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl")).callSDKMethodWithParameters(method, params);
        // The SDK answers the page asynchronously, so the last evaluated JavaScript is only read
        // after settling.
        settle();
    }

    /**
     * Logged out, the user center opens nothing. Logged in, under the Korean privacy rule the
     * terms page comes first; once the player accepts it, the account page built for the player
     * opens and the game hears it shown.
     */
    @Test
    public void userCenterOpensTheAccountPageOfTheLoggedInPlayer() throws Exception {
        SqUtil.requestSDKUserProfile();
        // Logged out, the request starts no activity at all.
        assertNull(openedPage());

        login();
        SqUtil.requestSDKUserProfile();
        settle();
        KoreaWebPrivacyDialog terms = shown(KoreaWebPrivacyDialog.class);
        assertNotNull("no terms page", terms);
        WebView termsPage = webViewIn(terms.getWindow().getDecorView());
        assertTrue(shadowOf(termsPage).getLastLoadedUrl().startsWith(PAGES + "terms.html"));
        // The terms page is a dialog, and the account page only starts once the page reports
        // viewProtocolFinish.
        assertNull(openedPage());
        pageCalls(termsPage, "viewProtocolFinish", "{}");
        assertFalse(terms.isShowing());

        WebViewActivity page = openedPage();
        assertNotNull("no page", page);
        String url = loadedUrl(page);
        assertTrue(url, url.startsWith(PAGES + "officialPassport.html#/?")
                && url.contains("userId=" + UserInfoStore.getInstance().getUserId())
                && url.contains("loginAccount=" + UserInfoStore.getInstance().getLoginAccount()));
        assertTrue(logged("UserCenter onViewShow"));
    }

    /**
     * The FAQ: logged out, the support page itself; logged in, the support page behind the
     * player's direct login. The local FAQ opens nothing while the game ships no FAQ asset.
     */
    @Test
    public void faqOpensTheSupportPageAsTheLoginStateDecides() throws Exception {
        SqUtil.openFAQ();
        assertTrue(loadedUrl(openedPage()).startsWith(PAGES + "officialSupport.html?"));

        login();
        SqUtil.openFAQ();
        // Logged in, the support page is carried in the forward parameter of the direct login URL,
        // and uid is the player's.
        Uri url = Uri.parse(loadedUrl(openedPage()));
        assertTrue(url.toString(), url.toString().startsWith(DIR_LOGIN)
                && url.getQueryParameter("forward").startsWith(PAGES + "officialSupport.html?")
                && UserInfoStore.getInstance().getUserId().equals(url.getQueryParameter("uid")));

        RiverSDKApi.getInstance("global").sqSDKPresentLocalFAQView(game, null);
        // A null here also drains any stray start, so nothing opened by the local FAQ goes unseen.
        assertNull(openedPage());
    }

    /**
     * A link from Unity opens in the SDK's page behind the player's direct login (no link: the
     * direct login page alone); with ext the
     * game picks the dialog page or the browser; without a callback it goes to the browser.
     */
    @Test
    public void openLinkUsesThePageTheDialogOrTheBrowser() throws Exception {
        login();
        String link = PAGES + "news.html";
        SqUtil.OpenLink(link);
        Uri url = Uri.parse(loadedUrl(openedPage()));
        assertTrue(url.toString(), url.toString().startsWith(DIR_LOGIN) && url.getQueryParameter("forward").startsWith(link + "?"));

        // No link: the player's direct login page, leading nowhere further.
        SqUtil.OpenLink("");
        url = Uri.parse(loadedUrl(openedPage()));
        // With an empty link the direct login URL carries no forward parameter.
        assertTrue(url.toString(), url.toString().startsWith(DIR_LOGIN) && url.getQueryParameter("forward") == null);

        RiverSDKApi api = RiverSDKApi.getInstance("global");
        ShowViewCallback callback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
            }
        };
        Bundle dialogStyle = new Bundle();
        // Style 2 shows the link in CommonDialogWebView, which loads it exactly as given, without
        // the direct login wrapper.
        dialogStyle.putInt("OPEN_WEBVIEW_STYLE", 2);
        dialogStyle.putBoolean("NEED_LOGIN_STATUS", false);
        api.sqSDKOpenLink(game, link, dialogStyle, callback);
        settle();
        Dialog dialog = shown(CommonDialogWebView.class);
        assertNotNull(String.valueOf(ShadowDialog.getShownDialogs()), dialog);
        assertEquals(link, shadowOf(webViewIn(dialog.getWindow().getDecorView())).getLastLoadedUrl());
        assertNull(openedPage());

        Bundle browser = new Bundle();
        // OPEN_BROWSER hands an ACTION_VIEW intent to the system, and its URL is still the direct
        // login one.
        browser.putBoolean("OPEN_BROWSER", true);
        api.sqSDKOpenLink(game, link, browser, callback);
        settle();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith(DIR_LOGIN));

        // The overload without a callback goes to the browser with the bare link.
        api.sqSDKOpenLink(game, link, null);
        settle();
        assertEquals(link, shadowOf(game).getNextStartedActivity().getDataString());
    }

    /**
     * The user center page's calls: its init gets the player's bind info back, copy puts the text
     * on the clipboard, a switch to an email account with a wrong code reports the server's
     * refusal to the page, and logout closes the page and tells the game.
     */
    @Test
    public void pageCallsReachTheSdkAndTheirAnswersThePageAndTheGame() throws Exception {
        login();
        SqUtil.requestSDKUserProfile();
        WebViewActivity page = openedPage();
        WebView webView = webViewIn(page.getWindow().getDecorView());

        pageCalls(webView, "initPageInfo", "{\"callback\":\"onInit\"}");
        String answer = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:onInit({\"result\":\"1\"") && answer.contains("\"bind_info\""));

        pageCalls(webView, "copyText", "{\"content\":\"ABC-123\"}");
        assertEquals("ABC-123", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        pageCalls(webView, "switchAccount", "{\"type\":\"em\",\"account\":\"player@mail.example\",\"code\":\"000000\",\"callback\":\"onSwitch\"}");
        answer = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:onSwitch({\"result\":\"0\",\"msg\":\"wrong verification code\""));

        // Cleared so the logout message is the only one counted.
        UnityPlayer.messages.clear();
        pageCalls(webView, "logout", "{}");
        assertTrue(page.isFinishing());
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
        String told = String.valueOf(UnityPlayer.messages);
        assertTrue(told, UnityPlayer.messages.size() == 1 && told.startsWith("[SDKManager.loginSuccess: ")
                && told.contains("\"isLogout\":\"1\"") && told.contains("\"fun\":\"switchAcoountLogin\""));
    }

    /**
     * The server's popup for entering a server: its page is loaded ahead, gets the live ads when
     * it asks, and once loaded is shown as the SDK's page with the popup's exit animation.
     */
    @Test
    public void enterServerPopupIsPreloadedThenShown() throws Exception {
        login();
        SqUtil.reportServerCode("{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\"}");
        // The popup info arrives from the server first, and the settle afterwards gives the
        // preload time to load its page.
        waitFor(() -> !WebPopupManager.getInstance().getPopupInfo().isEmpty());
        settle();
        // The pool hands back the preloaded view under this tag, and it must be the very instance
        // the activity later shows.
        SDKWebView popup = WebViewPool.getInstance().provideWebView(app, "TAG_POPUP_WBVIEW");
        Uri url = Uri.parse(shadowOf(popup).getLastLoadedUrl());
        assertTrue(url.toString(), url.getQueryParameter("forward").startsWith(PAGES + "popup.html?"));

        pageCalls(popup, "initPopupInfo", "{\"callback\":\"onPopup\"}");
        String answer = shadowOf(popup).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:onPopup(") && answer.contains("\"eventName\":\"add_server\""));
        // Answering initPopupInfo shows nothing; only onPopupWindowFinished starts the page.
        assertNull(openedPage());

        pageCalls(popup, "onPopupWindowFinished", "{}");
        WebViewActivity page = openedPage();
        assertNotNull("popup not shown", page);
        // URL_PRELOADED marks the intent so the activity takes the pooled view instead of loading
        // the URL again.
        assertTrue(page.getIntent().getBooleanExtra(WebViewActivity.URL_PRELOADED, false));
        assertEquals(popup, webViewIn(page.getWindow().getDecorView()));
    }

    /**
     * The id is looked up by name at run time, and the cast is unchecked, so asking for the wrong
     * view type fails where the result is used.
     */
    private <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtils.getResourceId(app, id));
    }

    /**
     * The server's review prompt for entering a server, shown once: "not really" with a complaint
     * form (bad type 1) opens the form in its style with the server's tags; a tag and a line of
     * text are sent and the game thanks the player.
     */
    @Test
    public void enterServerReviewPromptLeadsToTheComplaintForm() throws Exception {
        login();
        SqUtil.reportServerCode("{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\"}");
        waitFor(() -> shown(CommonDialog.class) != null);
        settle();
        // Exactly one prompt may be showing, because the review prompt for entering a server is
        // shown once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommonDialog && d.isShowing()).count());
        CommonDialog prompt = shown(CommonDialog.class);
        assertEquals("Enjoying the game?", this.<TextView>view(prompt, "tv_sdk_dialog_content").getText().toString());
        Button notReally = view(prompt, "btn_dialog_cancel");
        assertEquals("Not really", notReally.getText().toString());
        notReally.performClick();
        settle();

        GameComplainDialog form = shown(GameComplainDialog.class);
        assertNotNull("no complaint form", form);
        assertFalse(prompt.isShowing());
        TagContainerLayout tags = view(form, "complain_tag_group");
        // Index 1 is the second tag of the server's complaint config for bad type 1.
        assertEquals("Too slow", tags.getTagView(1).getText().toString());
        tags.getTagView(1).performClick();
        EditText text = view(form, "et_complain_content");
        assertEquals("What went wrong?", text.getHint().toString());
        assertEquals(ResourceUtils.getColor(app, "g1_sdk_place_holder_color_config"), text.getCurrentHintTextColor());
        // Appending keeps whatever is already in the field instead of replacing it.
        text.append(" and it crashed");
        this.<Button>view(form, "btn_submit_complain").performClick();
        settle();
        // Submitting must close the form before the thank-you dialog is looked up.
        assertFalse(form.isShowing());
        CommonDialog thanks = shown(CommonDialog.class);
        assertEquals("Thank you", this.<TextView>view(thanks, "tv_sdk_dialog_content").getText().toString());
    }
}
