package com.lanrato.riversdk.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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

import androidx.recyclerview.widget.RecyclerView;

import com.alvelor.mysdk.UnitySplashSDK;
import com.facebook.GraphRequest;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInfoStore;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Share, Facebook friends and invites, deep links: each as the game calls it on the SDK after Unity's Init. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    /** What one SDK callback heard. */
    private static final class Result implements SDKCallback2Holder {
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

    private interface SDKCallback2Holder {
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
        SqUtil.riverSDKApi = null;
        SqUtil.Init(activity);
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith("OtherInitTask end time")) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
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
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Another app on the device takes text shares. */
    private void installTextShareApp() {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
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
            if (dialog instanceof com.lanrato.riversdk.global.share.view.BottomShareDialog) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void probe() throws Exception {
        installTextShareApp();
        startGame(new Intent(app, AtlasPluginDemoActivity.class));
        Result system = new Result();
        SqUtil.riverSDKApi.sqSDKShareToSocialAPP(activity, SocialType.SYSTEM_TYPE, "Level 10!", "https://game.example/s", null, system.callback);
        await(system);
        System.out.println("PROBE system " + system.code + " " + system.data);
        Intent chooser = started(Intent.ACTION_CHOOSER);
        System.out.println("PROBE chooser " + chooser + " " + (chooser == null ? "" : chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        Result line = new Result();
        SqUtil.riverSDKApi.sqSDKShareToSocialAPP(activity, SocialType.LINE_TYPE, "Level 10!", "https://game.example/s", null, line.callback);
        await(line);
        System.out.println("PROBE line " + line.code + " " + line.data + " " + started(Intent.ACTION_VIEW));
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> !UserInfoStore.getInstance().getLoginAccount().isEmpty());
        Result award = new Result();
        SqUtil.riverSDKApi.sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "boss_1", null, "s1", "r1", "Hero", award.callback);
        await(award);
        System.out.println("PROBE award " + award.code + " " + award.data);
        Result award2 = new Result();
        SqUtil.riverSDKApi.sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "boss_1", null, "s1", "r1", "Hero", award2.callback);
        await(award2);
        System.out.println("PROBE award2 " + award2.code + " " + award2.data);
        Result panel = new Result();
        SqUtil.riverSDKApi.showSharePanel(activity, "Level 10!", "https://game.example/s", null, panel.callback);
        waitFor(() -> panel() != null);
        Dialog dialog = panel();
        System.out.println("PROBE dialog " + dialog + " showing=" + (dialog != null && dialog.isShowing()));
        RecyclerView list = dialog.findViewById(ResourceUtils.getResourceId(app, "rv_share_list"));
        System.out.println("PROBE list items=" + list.getAdapter().getItemCount() + " children=" + list.getChildCount());
        View fb = list.getChildAt(0);
        fb.findViewById(ResourceUtils.getResourceId(app, "rl_share")).performClick();
        await(panel);
        System.out.println("PROBE panel " + panel.code + " " + panel.data + " showing=" + dialog.isShowing());
        GraphRequest.setFriends(Collections.singletonMap("2001", "Ann"));
        Result friends = new Result();
        SqUtil.riverSDKApi.sqSDKFBInGameFriendInfo(activity, friends.callback);
        await(friends);
        System.out.println("PROBE friends " + friends.code + " " + friends.data);
        Result invite = new Result();
        SqUtil.riverSDKApi.sqSDKInviteFBFriends(activity, "Join", "Play with me", invite.callback);
        await(invite);
        System.out.println("PROBE invite " + invite.code + " " + invite.data);
    }
}
