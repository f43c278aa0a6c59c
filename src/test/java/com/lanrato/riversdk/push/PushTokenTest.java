package com.lanrato.riversdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.business.BusinessCallUtil;
import com.lanrato.riversdk.common.encrypt.EncodeUtils;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;
import com.lanrato.standin.StandInServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    /** The server's answers BusinessCallUtil logged for one of its requests, oldest first. */
    private static List<String> answers(String request) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The tag is matched by its ending, and only success lines are kept, so a request the
            // server failed is not counted.
            if (item.tag.endsWith(BusinessCallUtil.TAG) && item.msg.startsWith(request + " callbackSuccess result:")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 passes of 50 ms, about 15 s. It returns silently on a timeout, leaving the
        // assertions that follow to report it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The token as the SDK sends and stores it. */
    private static String uploaded(String token) {
        // getBytes() uses the platform charset. The result must match what the SDK stores byte for
        // byte, or the equality checks fail.
        return EncodeUtils.encode(token.getBytes());
    }

    /**
     * The game is opened from a push (SEND_ID) and Unity runs Init and auto login: the Firebase
     * token goes to collect_token for the logged-in user and is stored once the server took it,
     * and the click held until login is counted by open_times.
     */
    @Test
    public void loginUploadsTheFirebaseTokenAndCountsThePushClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device is online: the login checks the active network's internet capability.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        Process server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        try {
            Intent push = new Intent(app, AtlasPluginDemoActivity.class)
                    .setAction("ACTION_OPEN_GAME_ACTIVITY")
                    .putExtra("SEND_ID", "send-42");
            AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class, push).setup().get();
            // As in a new process: SqUtil sets the SDK up only while it has none.
            SqUtil.riverSDKApi = null;
            SqUtil.Init(activity);
            // The push click must be cached before login, since it is counted only once the player
            // is logged in.
            waitFor(() -> !LocalStore.getInstance().getCachedNotificationData(app).isEmpty());
            SqUtil.sqSDKAutoLogin();
            waitFor(() -> !LocalStore.getInstance().getFirebaseToken(app).isEmpty()
                    && !answers("statisticNotificationClick").isEmpty());

            String token = uploaded(FirebaseMessaging.getInstance().getToken().getResult());
            assertEquals(token, LocalStore.getInstance().getFirebaseToken(app));
            List<String> collect = answers("uploadFirebaseTokenToServer");
            // Exactly one upload: a second entry would mean the same token was sent twice.
            assertEquals(1, collect.size());
            String userId = UserInfoStore.getInstance().getUserId();
            // The user id is checked for emptiness first, because contains("") would pass for any
            // message.
            assertTrue(collect.get(0), !userId.isEmpty() && collect.get(0).contains(token) && collect.get(0).contains(userId)
                    && collect.get(0).contains("\"firebaseProjectId\":\"1001\""));
            assertTrue(LocalStore.getInstance().getCachedNotificationData(app).contains("send-42"));
            List<String> clicks = answers("statisticNotificationClick");
            assertTrue(String.valueOf(clicks), clicks.size() == 1 && clicks.get(0).contains("send-42"));
        } finally {
            server.destroy();
            // Logged out, and the store lets go of this run's context, for the tests after this one.
            UserInfoStore.getInstance().clearLoginData();
            UserInfoStore.getInstance().release(app);
            UnitySplashSDK.getInstance().onHideSplash();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A token the server already has is not sent again; once logout has cleared it, the next login sends it. */
    @Test
    public void onlyATokenTheServerLacksIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A bare Activity: this test drives PushNotificationManager directly, without SqUtil.Init.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // On a device the manifest's FirebaseInitProvider does this at start; Robolectric starts no providers.
        FirebaseApp.initializeApp(app);
        String token = uploaded(FirebaseMessaging.getInstance().getToken().getResult());
        Process server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        try {
            // Stored as if the server already had it, so the first login below must send nothing.
            LocalStore.getInstance().saveFirebaseToken(app, token);
            PushNotificationManager.getInstance().onLoginSuccess(activity);
            // Only idled, not awaited: no upload is expected from this call.
            shadowOf(Looper.getMainLooper()).idle();
            // What GlobalSDKApi's logout does.
            LocalStore.getInstance().saveDeviceToken(app, "");
            PushNotificationManager.getInstance().onLoginSuccess(activity);
            waitFor(() -> !LocalStore.getInstance().getFirebaseToken(app).isEmpty());
        } finally {
            server.destroy();
        }
        assertEquals(token, LocalStore.getInstance().getFirebaseToken(app));
        List<String> collect = answers("uploadFirebaseTokenToServer");
        // One upload over both logins, which shows the first login sent nothing.
        assertTrue(String.valueOf(collect), collect.size() == 1 && collect.get(0).contains(token));
    }
}
