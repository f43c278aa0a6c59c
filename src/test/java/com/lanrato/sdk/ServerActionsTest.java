package com.lanrato.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanrato.sdk.GameStart.shown;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.actions.AppScoreAction;
import com.lanrato.riversdk.actions.FloatViewActionV2;
import com.lanrato.riversdk.actions.GameButtonAction;
import com.lanrato.riversdk.actions.PopupAction;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.log.db.UploadDatabase;
import com.lanrato.riversdk.core.log.db.UploadInfo;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.review.view.GameComplainDialog;
import com.lanrato.riversdk.core.view.ExitDialog;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView;
import com.lanrato.riversdk.tca.TcaActionHandler;
import com.lanrato.riversdk.tca2.GlobalTcaManager;
import com.lanrato.riversdk.webpopup.WebPopupManager;
import com.lanrato.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * What the server sets up for the game, run from Unity's calls against the server stand-in: the
 * triggers and actions of its TCA data (a game event's popup and review prompt), the float view,
 * the game's buttons, gift codes, the update check and the log upload; and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerActionsTest {
    /**
     * The enter-server report that every test here sends for role r1 on s1.
     */
    private static final String ENTER_SERVER = "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\"}";

    /**
     * Receives the uploaded log files in logUploadSendsThePackedLogsWhole. JUnit deletes it after
     * each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> settings = new ArrayList<>();
    private Process server;
    private ActivityController<AtlasPluginDemoActivity> controller;
    private AtlasPluginDemoActivity game;

    private void set(String name, String value) {
        System.setProperty(name, value);
        settings.add(name);
    }

    /** The game's start as in a new process: online, the server stand-in, the main activity and Unity's Init. */
    private void startGame() throws Exception {
        GameStart.online();
        server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        controller = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup();
        game = controller.get();
        // Clears the SDK state left by earlier tests before Init, as a new process has none.
        GameStart.asNewProcess();
        freshActions();
        UnityPlayer.messages.clear();
        SqUtil.Init(game);
        // Everything after this relies on init having run.
        waitFor(() -> logged("----------sqSDKInit"));
    }

    /** The float view, game button, popup and review actions as a new process has them: set up by no server data yet. */
    private static void freshActions() {
        GlobalTcaManager.getInstance();
        TcaActionHandler.registerAction("refreshRiverSdkV2", new FloatViewActionV2("refreshRiverSdkV2"));
        TcaActionHandler.registerAction("gameButton", new GameButtonAction("gameButton"));
        TcaActionHandler.registerAction("sdkPopup", new PopupAction("sdkPopup"));
        TcaActionHandler.registerAction("appScore", new AppScoreAction("appScore"));
        WebPopupManager.getInstance().clearConfig();
    }

    @After
    public void endGame() {
        // server is null when startGame failed before starting it.
        if (server != null) {
            server.destroy();
        }
        for (String name : settings) {
            System.clearProperty(name);
        }
        UserInfoStore.getInstance().clearLoginData();
        freshActions();
        UnitySplashSDK.getInstance().onHideSplash();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player signs in a second after the start (the SDK drops a login within a second) and enters server s1. */
    private void loginAndEnterServer() throws InterruptedException {
        Thread.sleep(1000);
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> UserInfoStore.getInstance().isLoggedIn());
        assertTrue("auto login", UserInfoStore.getInstance().isLoggedIn());
        SqUtil.reportServerCode(ENTER_SERVER);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds. It never fails on timeout: callers
        // assert after it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Lets the main looper and the SDK's threads run for the given time. */
    private static void settle(long millis) throws InterruptedException {
        // One round per 50 ms, so 500 runs 10 rounds and anything under 50 runs none.
        for (long i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Game time passes on the main thread (the SDK's delayed work there runs). */
    private static void later(int seconds) {
        // Advances Robolectric's clock without real waiting. SDK threads off the main looper do
        // not get this time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean logged(String text) {
        return logLine(text) != null;
    }

    /** The last log line of any tag that starts with the text, or null. */
    private static String logLine(String text) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Unlike the helpers in the other tests, this matches the start of the line, and skips
            // items without a message.
            if (item.msg != null && item.msg.startsWith(text)) {
                found = item.msg;
            }
        }
        return found;
    }

    private static List<String> toUnity(String method) {
        List<String> found = new ArrayList<>();
        // Iterates over a copy, since the SDK's threads can add messages meanwhile.
        for (String message : new ArrayList<>(UnityPlayer.messages)) {
            if (message.startsWith("SDKManager." + method + ": ")) {
                // Keeps only the payload after "SDKManager.<method>: ".
                found.add(message.substring(message.indexOf(": ") + 2));
            }
        }
        return found;
    }

    /**
     * The server's triggers for entering a server: an action the code does not know (showGift)
     * is passed over, the game-button action it knows is checked with the server (checkTca) and
     * hands the buttons the enter-server data set up to Unity at once (the event is checked once);
     * the game's own refresh three seconds later fetches them again from the server.
     */
    @Test
    public void serverTriggersRunTheActionsTheCodeKnowsAndSkipTheOthers() throws Exception {
        set("standin.trigger.finish_add_server", "showGift,gameButton");
        set("standin.gameButton.7", "platform/event.html");
        startGame();
        // A second after start, or the SDK drops the login.
        Thread.sleep(1000);
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> UserInfoStore.getInstance().isLoggedIn());
        // Asked before entering a server, so the list reaches Unity once the enter-server data
        // sets the buttons up.
        SqUtil.sqSdkGetButtonList();
        SqUtil.reportServerCode(ENTER_SERVER);
        waitFor(() -> logged("requestServerCheckTca callbackSuccess"));
        String checked = logLine("requestServerCheckTca callbackSuccess");
        // The action ids follow the trigger list's order: showGift is 1 and gameButton is 2.
        assertTrue(checked, checked.contains("\"tcaActionId\":\"2\"") && checked.contains("\"eventName\":\"finish_add_server\""));
        waitFor(() -> toUnity("GetButtonListBack").size() == 1);
        assertEquals(1, toUnity("GetButtonListBack").size());
        // The game's own refresh runs three seconds later and sends the list a second time.
        later(3);
        waitFor(() -> toUnity("GetButtonListBack").size() == 2);
        List<String> lists = toUnity("GetButtonListBack");
        assertEquals(lists.toString(), 2, lists.size());
        for (String list : lists) {
            assertEquals("7", new JSONArray(list).getJSONObject(0).getString("id"));
        }
        int asked = 0;
        // No check may ask about action 1, and exactly one check may succeed.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg != null && item.msg.startsWith("requestServerCheckTca")
                    && item.msg.contains("\"tcaActionId\":\"1\""));
            asked += item.msg != null && item.msg.startsWith("requestServerCheckTca callbackSuccess") ? 1 : 0;
        }
        assertEquals("the events host is asked once for the one event", 1, asked);
    }

    /**
     * Triggers naming the popup (level_5) and the review action (level_6) take their configs from
     * the TCA block of entering a server, which then shows neither; each game event, once the
     * server allows it, shows its popup or prompt. The prompt's complaint form shows its close
     * image, which closes it.
     */
    @Test
    public void gameEventTriggersShowThePopupAndTheReviewPrompt() throws Exception {
        set("standin.trigger.level_5", "sdkPopup");
        set("standin.trigger.level_6", "appScore");
        set("standin.popup.level_5", "platform/event.html");
        set("standin.appScore.level_6", "1");
        startGame();
        loginAndEnterServer();
        // Entering a server stores the review config, with trigger mode 1, before any level event.
        waitFor(() -> PreferenceUtils.getString(app, "RIVERSDK_REVIEW_SP_STORAGE", "PREF_REVIEW_CONFIG", "").contains("\"triggerMode\":1"));
        settle(500);
        assertNull(shown(CommonDialog.class));

        SqUtil.appsflyerUpLoad("{\"eventName\":\"level\",\"eventValues\":{\"level_5\":\"1\"}}");
        waitFor(() -> WebPopupManager.getInstance().getPopupInfo().contains("\"tcaActionId\":\"1\""));
        // The popup's web view is the pooled one under this tag. Its last loaded URL carries the
        // event page in forward.
        String popup = shadowOf(WebViewPool.getInstance().provideWebView(app, "TAG_POPUP_WBVIEW")).getLastLoadedUrl();
        assertTrue(popup, Uri.parse(popup).getQueryParameter("forward").startsWith("https://gabres.static-primary.example/platform/event.html?"));
        assertNull(shown(CommonDialog.class));

        SqUtil.appsflyerUpLoad("{\"eventName\":\"level\",\"eventValues\":{\"level_6\":\"1\"}}");
        waitFor(() -> shown(CommonDialog.class) != null);
        // Declining the review prompt brings up the complaint form.
        shown(CommonDialog.class).findViewById(ResourceUtils.getResourceId(app, "btn_dialog_cancel")).performClick();
        settle(500);
        GameComplainDialog form = shown(GameComplainDialog.class);
        assertNotNull("no complaint form", form);
        ImageView close = form.findViewById(ResourceUtils.getResourceId(app, "review_close"));
        assertTrue(close.isShown());
        assertEquals(ResourceUtils.getDrawableId(app, "g1_sdk_dialog_close"), shadowOf(close.getDrawable()).getCreatedFromResId());
        close.performClick();
        assertFalse(form.isShowing());
    }

    /**
     * Depth first, so this returns the first match in view-tree order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and the event share one timestamp, with meta state 0. The event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The server's float layer shows the float view on the game once a role enters; dragged, it
     * snaps to the nearer edge and keeps its place; tapped, it opens the player's account page.
     */
    @Test
    public void floatViewShowsIsDraggedAndOpensTheAccountPage() throws Exception {
        set("standin.floatLayer", "true");
        startGame();
        loginAndEnterServer();
        waitFor(() -> find(game.getWindow().getDecorView(), GlobalFloatView.class) != null);
        GlobalFloatView floatView = find(game.getWindow().getDecorView(), GlobalFloatView.class);
        assertNotNull("no float view", floatView);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        View layer = game.getWindow().getDecorView().findViewById(ResourceUtils.getResourceId(game, "g1_floatview_contentview_id"));
        assertEquals(layer, floatView.getParent());

        int width = layer.getWidth();
        int top = ((ViewGroup.MarginLayoutParams) floatView.getLayoutParams()).topMargin;
        // The touch lands 10 px inside the view's top-left corner. The drag moves it 70% of the
        // layer width right and 40 px up.
        float x = ((ViewGroup.MarginLayoutParams) floatView.getLayoutParams()).getMarginStart() + 10;
        float y = top + 10;
        touch(floatView, MotionEvent.ACTION_DOWN, x, y);
        touch(floatView, MotionEvent.ACTION_MOVE, x + width * 0.7f, y - 40);
        touch(floatView, MotionEvent.ACTION_UP, x + width * 0.7f, y - 40);
        ViewGroup.MarginLayoutParams dropped = (ViewGroup.MarginLayoutParams) floatView.getLayoutParams();
        // Dropped short of the right edge, it must snap there: past half the width.
        assertTrue(dropped.getMarginStart() + " of " + width, dropped.getMarginStart() > width / 2);
        assertEquals(top - 40, dropped.topMargin);
        // The dropped place is stored, so it is kept for later.
        assertEquals(dropped.getMarginStart(), PreferenceUtils.getInt(game, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", -1));
        assertEquals(dropped.topMargin, PreferenceUtils.getInt(game, "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_Y_POSITION", -1));

        // The tap comes apart from the drag, so it is taken as a tap.
        Thread.sleep(1000);
        float tapX = dropped.getMarginStart() + 10;
        touch(floatView, MotionEvent.ACTION_DOWN, tapX, y - 40);
        touch(floatView, MotionEvent.ACTION_UP, tapX, y - 40);
        settle(500);
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertNotNull("the tap opened nothing", opened);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * The game's buttons reach Unity as GetButtonListBack, each link marked as a game button; the
     * player's tap on one opens its page, and the SDK reports the click to the server.
     */
    @Test
    public void gameButtonsReachUnityAndTheirClickIsReported() throws Exception {
        set("standin.gameButton.7", "platform/event.html");
        startGame();
        loginAndEnterServer();
        SqUtil.sqSdkGetButtonList();
        later(3);
        waitFor(() -> !toUnity("GetButtonListBack").isEmpty());
        List<String> lists = toUnity("GetButtonListBack");
        assertEquals(lists.toString(), 1, lists.size());
        JSONObject button = new JSONArray(lists.get(0)).getJSONObject(0);
        assertEquals("7", button.getString("id"));
        String url = button.getString("url");
        // Each link carries the game-button marker and its id, which the click report uses.
        assertTrue(url, url.startsWith("https://gabres.static-primary.example/platform/event.html?")
                && url.contains("cfriversdkbiz=gameButton") && url.contains("sdkBizReportParam=7"));

        SqUtil.OpenLink(url);
        settle(500);
        Intent started = shadowOf(game).getNextStartedActivity();
        // The page reports the click only once its screen is set up.
        Robolectric.buildActivity(WebViewActivity.class, started).setup();
        waitFor(() -> logged("reportGameButtonClick callbackSuccess"));
        String reported = logLine("reportGameButtonClick callbackSuccess");
        assertTrue(reported, reported != null && reported.contains("\"result\":1") && reported.contains("\"id\":\"7\""));
    }

    /** With no buttons set up the server's list is empty, and Unity hears nothing. */
    @Test
    public void anEmptyButtonListSendsNothingToUnity() throws Exception {
        startGame();
        loginAndEnterServer();
        SqUtil.sqSdkGetButtonList();
        later(3);
        waitFor(() -> logged("refreshGameButtonList callbackSuccess"));
        assertTrue(logLine("refreshGameButtonList callbackSuccess").contains("\"list\":[]"));
        settle(500);
        // Unity gets no GetButtonListBack at all rather than an empty list.
        assertEquals(List.of(), toUnity("GetButtonListBack"));
    }

    /**
     * A gift code the player copied is found when the game comes back to the front and waits for
     * a role; entering a server exchanges it with the server.
     */
    @Test
    public void aPendingGiftCodeIsExchangedAtEnterServer() throws Exception {
        set("standin.giftCodes", "SPRING2024");
        // The code is on the clipboard before the game starts.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("gift", "SPRING2024"));
        startGame();
        // Pause then resume is the game returning to the front.
        controller.pause().resume();
        settle(500);
        // Without a role nothing is exchanged yet.
        assertNull(logLine("requestServerForReward callbackSuccess"));

        loginAndEnterServer();
        waitFor(() -> logged("requestServerForReward callbackSuccess"));
        String exchanged = logLine("requestServerForReward callbackSuccess");
        assertTrue(exchanged, exchanged != null && exchanged.contains("\"result\":1") && exchanged.contains("SPRING2024"));
    }

    /** The exit dialog: confirming tells the game 1, cancelling -1 with the cancel message. */
    @Test
    public void exitDialogAnswersTheGamesCallback() throws Exception {
        startGame();
        List<Object[]> answers = new ArrayList<>();
        SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                answers.add(new Object[]{code, data.get("msg")});
            }
        };
        SqUtil.riverSDKApi.sqSDKExitGame(game, callback);
        settle(200);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(exit), exit instanceof ExitDialog && exit.isShowing());
        assertNotNull(find(exit.getWindow().getDecorView(), TextView.class));
        assertEquals("Do you want to exit the game?", find(exit.getWindow().getDecorView(), TextView.class).getText().toString());
        // Buttons come in view-tree order. The second one confirms (answer 1) and the first
        // cancels (answer -1).
        buttons(exit).get(1).performClick();
        assertFalse(exit.isShowing());

        SqUtil.riverSDKApi.sqSDKExitGame(game, callback);
        settle(200);
        Dialog again = ShadowDialog.getLatestDialog();
        buttons(again).get(0).performClick();
        assertFalse(again.isShowing());
        assertEquals(2, answers.size());
        // Confirming passes no message.
        assertArrayEquals(new Object[]{1, null}, answers.get(0));
        assertArrayEquals(new Object[]{-1, "Cancelled by the user"}, answers.get(1));
    }

    private static List<Button> buttons(Dialog dialog) {
        List<Button> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<Button> into) {
        if (view instanceof Button) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private int versionCode() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    /** A newer version published on the server brings the update dialog at init; its button opens the download. */
    @Test
    public void updateDialogShowsWhenTheServerHasANewerVersion() throws Exception {
        set("standin.update.versionCode", String.valueOf(versionCode() + 1));
        startGame();
        // The dialog comes at init, without any login.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(update), update instanceof CommonDialog && update.isShowing());
        View root = update.getWindow().getDecorView();
        assertEquals("Update", text(root, "tv_sdk_dialog_title"));
        assertEquals("A new version of the game is available. Please update to go on playing.", text(root, "tv_sdk_dialog_content"));
        assertEquals("Update now", text(root, "btn_dialog_confirm"));
        // A second before the tap, as the other dialog taps wait.
        Thread.sleep(1000);
        root.findViewById(ResourceUtils.getResourceId(app, "btn_dialog_confirm")).performClick();
        settle(200);
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link is built from the package name and the server's version code.
        assertEquals("https://gabres.static-primary.example/download/" + app.getPackageName() + "-" + (versionCode() + 1) + ".apk",
                download.getDataString());
    }

    /** With no newer version on the server the game starts without the dialog. */
    @Test
    public void noUpdateDialogWithoutANewerVersion() throws Exception {
        set("standin.update.versionCode", String.valueOf(versionCode()));
        startGame();
        waitFor(() -> logged("check failed msg=no update"));
        assertTrue(logged("check failed msg=no update"));
        settle(500);
        // No dialog of any kind was created in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(ResourceUtils.getResourceId(root.getContext(), id))).getText().toString();
    }

    /**
     * The server's log upload (SDK_LOG at init) packs the SDK's log file into a zip and sends it
     * in chunks; the server has it whole, and the upload is marked done.
     */
    @Test
    public void logUploadSendsThePackedLogsWhole() throws Exception {
        File received = folder.newFolder("uploads");
        set("standin.sdkLog.chunkSize", "512");
        set("standin.sdkLog.dir", received.getPath());
        // SDK_LOG at init starts the upload.
        startGame();
        waitFor(() -> received.list().length > 0);
        String[] files = received.list();
        assertEquals(1, files.length);
        List<UploadInfo> queued = UploadDatabase.getInstance().queryAll();
        // The last upload queued is this run's.
        UploadInfo upload = queued.get(queued.size() - 1);
        assertEquals(upload.getUploadId(), files[0]);
        byte[] sent = Files.readAllBytes(new File(upload.getFilePath()).toPath());
        // The file is over 512 bytes, so it went in more than one chunk.
        assertTrue(sent.length + " bytes", sent.length > 512);
        assertArrayEquals(sent, Files.readAllBytes(new File(received, files[0]).toPath()));
        // Indexed from the earlier snapshot's size, the same entry checked above.
        waitFor(() -> UploadDatabase.getInstance().queryAll().get(queued.size() - 1).isCompleted());
        assertTrue(UploadDatabase.getInstance().queryAll().get(queued.size() - 1).isCompleted());

        // The received file must be a zip whose one entry is the SDK's log.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(received, files[0])))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("riversdk.log", entry.getName());
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            zip.transferTo(log);
            assertTrue(log.toString(StandardCharsets.UTF_8.name()).contains("RiverSDK"));
        }
    }
}
