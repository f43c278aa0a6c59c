/*
 * Drives the SDK's social features as the game does after Unity's Init, checking each by the code
 * and data its SDKCallback receives. The features are shares in several forms and to several
 * platforms, the share panel, Facebook friends and invites, and deep links. Before each test the
 * device is marked online and StandInServer starts a server on the proxy port; afterwards the
 * server stops, UserInfoStore is refreshed and released, and the splash is hidden. startGame waits
 * until SocialShareManager is initialised. await, answered and started then let a test wait for a
 * callback, play out the screens the SDK opens for a result, and read the intents it started.
 */
package com.lanrato.riversdk.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvelor.mysdk.UnitySplashSDK;
import com.facebook.GraphRequest;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.view.VkPreviewDialog;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;
import com.lanrato.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Share, Facebook friends and invites, deep links: each as the game calls it on the SDK after Unity's Init. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    /** What one SDK callback heard. */
    private static final class Result {
        /**
         * Both fields are volatile because the callback may run on another thread while the test
         * polls them. data is written before code, so once await sees a code, the data is already
         * visible.
         */
        volatile Integer code;
        volatile Map<String, String> data;
        final SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(int state, Map<String, String> params) {
                data = params;
                code = state;
            }
        };
    }

    private Application app;
    private Process server;
    private AtlasPluginDemoActivity activity;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device is online, as the SDK's requests check.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // The proxy port property must be set; each test gets its own server process, which stop()
        // destroys.
        server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
    }

    @After
    public void stop() {
        server.destroy();
        // As a new process would: the store lets go of this run's deep link and context.
        UserInfoStore.getInstance().refresh(app);
        UserInfoStore.getInstance().release(app);
        UnitySplashSDK.getInstance().onHideSplash();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The game starts from the launch intent and Unity runs Init, until the SDK's start has set up
     * the share platforms (OtherInitTask, which ends after the init callback).
     */
    private void startGame(Intent launch) throws Exception {
        activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class, launch).setup().get();
        // Clearing SqUtil's API makes Init set the SDK up again, as in a new process.
        SqUtil.riverSDKApi = null;
        SqUtil.Init(activity);
        // The private initialized flag is read by reflection each round; an IllegalAccessException
        // ends the test as an AssertionError.
        Field initialized = SocialShareManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        waitFor(() -> {
            try {
                return initialized.getBoolean(SocialShareManager.getInstance());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idle plus a 50 ms sleep, about 10 seconds. It returns quietly on
        // timeout, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Result await(Result result) throws InterruptedException {
        waitFor(() -> result.code != null);
        assertNotNull("no callback", result.code);
        return result;
    }

    private String string(String name) {
        return ResourceUtils.getString(app, name);
    }

    /** The next activity the game started with this action, or null. */
    private Intent started(String action) {
        // Consumes started activities until one with the action turns up; the ones skipped on the
        // way are gone for later calls.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Waits for the result, running on the way each screen the game starts for a result, as
     * Android would; the Twitter app (no screen here) posts the tweet.
     */
    private Result answered(Result result) throws Exception {
        // At most five rounds, each waiting until the result arrives or a screen has been started
        // for a result, and then answering every such start.
        for (int i = 0; i < 5 && result.code == null; i++) {
            waitFor(() -> result.code != null || shadowOf(activity).peekNextStartedActivityForResult() != null);
            for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                // An intent with no component, such as the Twitter app's post, has no screen to
                // run here, so it is answered RESULT_OK with no data.
                if (started.intent.getComponent() == null) {
                    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
                    continue;
                }
                // Otherwise the named activity is built from the intent and run, and its result
                // code and intent are handed back to the game's activity.
                Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }
        return await(result);
    }

    /** Another app on the device takes text shares. */
    private void installTextShareApp(String packageName) {
        ComponentName chat = new ComponentName(packageName, packageName + ".ShareActivity");
        // Registers a component with an ACTION_SEND, DEFAULT, text/plain filter, so a text share
        // finds a receiver on the device.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    private static Dialog panel() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a BottomShareDialog among the shown dialogs counts as the panel.
            if (dialog instanceof com.lanrato.riversdk.global.share.view.BottomShareDialog) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Both forms of sqSDKShareToSocialAPP: text and link go to the system share sheet and to LINE,
     * title first, the link whole with its query; an achievement of the logged-in role is shared to
     * Facebook and rewarded.
     */
    @Test
    public void shareToSocialAppInBothForms() throws Exception {
        // The chat app gives the system share sheet a receiver for text.
        installTextShareApp("com.example.chat");
        startGame(new Intent(app, AtlasPluginDemoActivity.class));

        Result system = await(share(SocialType.SYSTEM_TYPE, "Level 10!", "https://game.example/s"));
        assertEquals(1, (int) system.code);
        assertEquals(string("r1_social_share_success"), system.data.get("msg"));
        Intent sheet = started(Intent.ACTION_CHOOSER);
        // The chooser wraps the send intent in EXTRA_INTENT; its text is the title, a newline,
        // then the link.
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Level 10!\nhttps://game.example/s", send.getStringExtra(Intent.EXTRA_TEXT));

        Result line = await(share(SocialType.LINE_TYPE, "Level 10!", "https://moonfall.example/guild?id=77&lang=en"));
        assertEquals(1, (int) line.code);
        Uri lineMessage = started(Intent.ACTION_VIEW).getData();
        assertTrue(lineMessage.toString(), lineMessage.toString().startsWith("line://msg/text/"));
        // getLastPathSegment decodes the message: the title, two spaces, then the link with its
        // query kept whole.
        assertEquals("Level 10!  https://moonfall.example/guild?id=77&lang=en", lineMessage.getLastPathSegment());

        SqUtil.sqSDKAutoLogin();
        // The award form needs a logged-in role, so the test waits until auto login has stored an
        // account.
        waitFor(() -> !UserInfoStore.getInstance().getLoginAccount().isEmpty());
        Result award = new Result();
        // The eight-argument award form; the share helper below uses the six-argument form.
        SqUtil.riverSDKApi.sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "boss_1", null, "s1", "r1", "Hero", award.callback);
        assertEquals(1, (int) await(award).code);
    }

    /**
     * Nothing to share, a platform this game does not set up (Naver), Twitter not installed and an
     * award share on a platform without awards each take their failure.
     */
    @Test
    public void sharesThatCannotBeMadeFail() throws Exception {
        startGame(new Intent(app, AtlasPluginDemoActivity.class));

        Result empty = await(share(SocialType.SYSTEM_TYPE, "", ""));
        assertEquals(0, (int) empty.code);
        // Empty title and link fail with code 0 and the invalid-params message.
        assertEquals(string("r1_social_invalid_params"), empty.data.get("msg"));

        assertEquals(0, (int) await(share(SocialType.Naver_TYPE, "Level 10!", "https://game.example/s")).code);

        // No Twitter app is installed in this test, and that failure has its own code, -2.
        assertEquals(-2, (int) await(share(SocialType.TWITTER_TYPE, "Level 10!", "https://game.example/s")).code);

        SqUtil.riverSDKApi.sqSDKShareToSocialAPP(activity, SocialType.LINE_TYPE, "boss_1", null, "s1", "r1", "Hero", new Result().callback);
        try {
            // The award share on LINE fails by throwing from work queued on the main looper, so
            // the exception surfaces from idle, and its message names LINE_TYPE.
            shadowOf(Looper.getMainLooper()).idle();
            fail("an award share on LINE went on");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("LINE_TYPE"));
        }
    }

    /** A VK share from the API shows its preview, title and link, and posts once the player confirms. */
    @Test
    public void vkSharePreviewsTitleAndLinkThenPosts() throws Exception {
        startGame(new Intent(app, AtlasPluginDemoActivity.class));
        Result vk = share(SocialType.VK_TYPE, "Level 10!", "https://game.example/s");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VkPreviewDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue("no VK preview", preview instanceof VkPreviewDialog);
        ArrayList<View> found = new ArrayList<>();
        // The preview shows the title and link joined by a newline, found in exactly one view.
        preview.getWindow().getDecorView().findViewsWithText(found, "Level 10!\nhttps://game.example/s", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        preview.getWindow().getDecorView().findViewsWithText(found, app.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText appends to the list, so after the single text view the OK button is at
        // index 1.
        found.get(1).performClick();
        // Confirming posts through a screen started for a result, which answered plays out.
        assertEquals(1, (int) answered(vk).code);
        assertFalse(preview.isShowing());
    }

    /**
     * Each share's result reaches that share, whatever came before it: a Twitter share after the
     * Facebook friends lookup, a Twitter award share after a LINE share.
     */
    @Test
    public void eachResultReachesTheShareThatAskedForIt() throws Exception {
        // With com.twitter.android installed, the Twitter share goes ahead instead of failing with
        // -2.
        installTextShareApp("com.twitter.android");
        startGame(new Intent(app, AtlasPluginDemoActivity.class));
        Result friends = new Result();
        SqUtil.riverSDKApi.sqSDKFBInGameFriendInfo(activity, friends.callback);
        // The friends lookup comes first, so the test can check that the Twitter share's result
        // does not reach this lookup's callback.
        assertEquals(1, (int) await(friends).code);
        assertEquals(1, (int) answered(share(SocialType.TWITTER_TYPE, "Level 10!", "https://game.example/s")).code);

        SqUtil.sqSDKAutoLogin();
        waitFor(() -> !UserInfoStore.getInstance().getLoginAccount().isEmpty());
        assertEquals(1, (int) await(share(SocialType.LINE_TYPE, "Level 10!", "https://game.example/s")).code);
        Result award = new Result();
        // An award share on Twitter after a LINE share; its result must reach award, not the LINE
        // share's callback.
        SqUtil.riverSDKApi.sqSDKShareToSocialAPP(activity, SocialType.TWITTER_TYPE, "boss_1", null, "s1", "r1", "Hero", award.callback);
        assertEquals(1, (int) answered(award).code);
    }

    private Result share(SocialType type, String title, String link) {
        Result result = new Result();
        // The six-argument form, with null as its fifth argument.
        SqUtil.riverSDKApi.sqSDKShareToSocialAPP(activity, type, title, link, null, result.callback);
        return result;
    }

    /** The share panel has one button per listed platform; pressing Facebook shares the link and closes it. */
    @Test
    public void sharePanelSharesThroughThePressedPlatform() throws Exception {
        startGame(new Intent(app, AtlasPluginDemoActivity.class));
        Result result = new Result();
        SqUtil.riverSDKApi.showSharePanel(activity, "Level 10!", "https://game.example/s", null, result.callback);
        waitFor(() -> panel() != null);
        Dialog panel = panel();
        // Views and arrays are looked up by resource name through ResourceUtils.
        RecyclerView list = panel.findViewById(ResourceUtils.getResourceId(app, "rv_share_list"));
        String[] listed = app.getResources().getStringArray(ResourceUtils.getArrayId(app, "g1_sdk_third_share_type_array"));
        // There is one adapter item per entry of g1_sdk_third_share_type_array.
        assertEquals(listed.length, list.getAdapter().getItemCount());

        // The first child is taken as Facebook, and the name check below confirms this before it
        // is pressed.
        View facebook = list.getChildAt(0);
        assertEquals(string("g1_sdk_share_type_facebook"), ((TextView) facebook.findViewById(ResourceUtils.getResourceId(app, "tv_share_app_name"))).getText().toString());
        facebook.findViewById(ResourceUtils.getResourceId(app, "rl_share")).performClick();
        await(result);
        assertEquals(1, (int) result.code);
        // The callback names the pressed platform, and the panel has closed after the share.
        assertEquals("facebook", result.data.get("socialType"));
        assertFalse(panel.isShowing());
    }

    /**
     * The Facebook friends who play come with the player's Facebook profile, an empty list with its
     * own message; an invite goes out through the Facebook social route.
     */
    @Test
    public void facebookFriendsAndInvite() throws Exception {
        startGame(new Intent(app, AtlasPluginDemoActivity.class));
        try {
            // GraphRequest.setFriends holds static state, so it is set for each step and emptied
            // in finally for the tests that follow.
            GraphRequest.setFriends(Collections.singletonMap("2001", "Ann"));
            Result friends = new Result();
            SqUtil.riverSDKApi.sqSDKFBInGameFriendInfo(activity, friends.callback);
            await(friends);
            assertEquals(1, (int) friends.code);
            // friendsInfo is a JSON string holding the friend's fbId; fbid carries the player's
            // own Facebook id.
            assertTrue(friends.data.get("friendsInfo"), friends.data.get("friendsInfo").contains("\"fbId\":\"2001\""));
            assertFalse(friends.data.get("fbid").isEmpty());

            GraphRequest.setFriends(Collections.emptyMap());
            Result none = new Result();
            SqUtil.riverSDKApi.sqSDKFBInGameFriendInfo(activity, none.callback);
            await(none);
            assertEquals(1, (int) none.code);
            assertEquals(string("r1_sdk_fb_friendinfo_empty"), none.data.get("msg"));
            // An empty list still succeeds with code 1, with its own message and no friendsInfo
            // key.
            assertFalse(none.data.containsKey("friendsInfo"));

            Result invite = new Result();
            SqUtil.riverSDKApi.sqSDKInviteFBFriends(activity, "Join", "Play with me", invite.callback);
            await(invite);
            assertEquals(1, (int) invite.code);
            assertEquals(string("r1_social_share_success"), invite.data.get("msg"));
        } finally {
            GraphRequest.setFriends(Collections.emptyMap());
        }
    }

    /** The link the game was opened with reaches the game, and later, from the store, with an intent without one. */
    @Test
    public void deepLinkFromTheLaunchIntentAndTheStore() throws Exception {
        String link = "https://game.example/invite?code=7";
        // The game is launched with an ACTION_VIEW intent that carries the link.
        startGame(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        Result launch = new Result();
        SqUtil.riverSDKApi.sqSDKGetDeepLinkData(activity, activity.getIntent(), launch.callback);
        assertEquals(1, (int) await(launch).code);
        assertEquals(link, launch.data.get("deeplink_url"));
        assertEquals(string("r1_get_deepklink_success"), launch.data.get("msg"));

        Result stored = new Result();
        // A bare Intent carries no link, so the link returned here comes from the store; stop()
        // releases the store after the test.
        SqUtil.riverSDKApi.sqSDKGetDeepLinkData(activity, new Intent(), stored.callback);
        assertEquals(link, await(stored).data.get("deeplink_url"));
    }

    @Test
    public void noDeepLinkTakesTheFailureCallback() throws Exception {
        startGame(new Intent(app, AtlasPluginDemoActivity.class));
        Result result = new Result();
        SqUtil.riverSDKApi.sqSDKGetDeepLinkData(activity, activity.getIntent(), result.callback);
        // An explicit launch intent has no data, so the call fails with code 0 and the deep-link
        // failure message.
        assertEquals(0, (int) await(result).code);
        assertEquals(string("r1_get_deeplink_fail"), result.data.get("msg"));
    }
}
