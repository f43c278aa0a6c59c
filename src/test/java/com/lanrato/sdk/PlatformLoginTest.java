package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Process server;

    private AtlasPluginDemoActivity startGame() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        if (server == null) {
            server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        }
        AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        asNewProcess();
        UnityPlayer.messages.clear();
        SqUtil.Init(activity);
        waitFor(() -> ShadowLog.getLogsForTag(AtlasPluginDemoActivity.TAG).stream()
                .anyMatch(item -> item.msg.startsWith("----------sqSDKInit")));
        Thread.sleep(1000);
        return activity;
    }

    private static void asNewProcess() throws ReflectiveOperationException {
        SqUtil.riverSDKApi = null;
        UserInfoStore.getInstance().release(RuntimeEnvironment.getApplication());
        UserInfoStore.getInstance().refresh(RuntimeEnvironment.getApplication());
        reset(SDKInformation.getInstance(), "cachedSettings");
        reset(GlobalLoginManager.getInstance(), "loginManager");
    }

    private static void reset(Object owner, String field) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.destroy();
        }
        UserInfoStore.getInstance().clearLoginData();
        UnitySplashSDK.getInstance().onHideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        asNewProcess();
    }

    /** Runs each screen the activity started for a result, as Android would, and hands its result back. */
    private static void answer(android.app.Activity from) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
            System.out.println("SCRATCH started " + started.intent);
            if (started.intent.getComponent() == null) {
                shadowOf(from).receiveResult(started.intent, android.app.Activity.RESULT_OK, started.intent);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(started.intent.getComponent().getClassName());
            android.app.Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            answer(screen);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scratch() throws Exception {
        AtlasPluginDemoActivity game = startGame();
        android.content.pm.ResolveInfo twitter = new android.content.pm.ResolveInfo();
        twitter.activityInfo = new android.content.pm.ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain"), twitter);
        for (UserType type : new UserType[]{UserType.FACEBOOK_TYPE, UserType.GOOGLE_TYPE, UserType.TWITTER_TYPE, UserType.LINE_TYPE, UserType.VK_TYPE}) {
            Map<String, Object> result = new HashMap<>();
            Thread.sleep(1100);
            SqUtil.riverSDKApi.sqSDKPlatformLogin(game, type, new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> data) {
                    result.put("code", code);
                    result.put("data", data);
                }
            });
            for (int i = 0; i < 6 && !result.containsKey("code"); i++) {
                waitFor(() -> result.containsKey("code") || shadowOf(game).peekNextStartedActivityForResult() != null);
                answer(game);
            }
            System.out.println("SCRATCH " + type + " -> " + result + " started=" + shadowOf(game).peekNextStartedActivityForResult());
        }
    }
}
