package com.lanrato.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.gamebutton.GameButtonManager;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.playgames.PgsManager;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The game's start as the tests run it, with the server stand-in already started by the test. */
public final class GameStart {

    private GameStart() {
    }

    /** The device is online: the SDK checks the active network's internet capability, which Robolectric's lacks. */
    public static void online() {
        // Robolectric's default active network has no internet capability, so the SDK would treat
        // the device as offline.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    /**
     * Forgets what the SDK keeps for the life of its process: the API, the user store's context and
     * loaded values, the settings it read, the login manager they chose, the game buttons it holds
     * and the Play Games player.
     */
    public static void asNewProcess() throws ReflectiveOperationException {
        Context app = RuntimeEnvironment.getApplication();
        // Cleared so the next Init builds its own API instead of reusing one from an earlier test.
        SqUtil.riverSDKApi = null;
        // Release first, then refresh, so the store drops its context and values and reads them
        // again.
        UserInfoStore.getInstance().release(app);
        UserInfoStore.getInstance().refresh(app);
        reset(SDKInformation.getInstance(), "cachedSettings");
        reset(GlobalLoginManager.getInstance(), "loginManager");
        reset(GameButtonManager.getInstance(), "buttonListParams");
        PgsManager.getInstance().reset();
        PgsManager.getInstance().setPlayerId(null);
    }

    /**
     * getDeclaredField looks only at the owner's runtime class, not its superclasses, so the field
     * must be declared there.
     */
    private static void reset(Object owner, String field) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    /**
     * The game's start as in a new process: online, the main activity, and Unity's Init run to its
     * callback; the player's first tap comes a real second later, as the SDK drops a login within a
     * second of the last (CommonUtils.isFastRepeatClick reads the wall clock).
     */
    public static AtlasPluginDemoActivity start() throws Exception {
        online();
        AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        asNewProcess();
        // Cleared so lastToUnity sees only messages sent after this start.
        UnityPlayer.messages.clear();
        // Counted before Init because the log keeps earlier starts from the same test. A second
        // start must wait for a new Init line, not an old one.
        long earlierInits = inits();
        SqUtil.Init(activity);
        waitFor(() -> inits() > earlierInits);
        Thread.sleep(1000);
        return activity;
    }

    /** How many times Init has reached its callback in this test. */
    private static long inits() {
        return ShadowLog.getLogsForTag(AtlasPluginDemoActivity.TAG).stream()
                .filter(item -> item.msg.startsWith("----------sqSDKInit")).count();
    }

    /** Runs the main looper until the condition holds, for at most about fifteen seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms, about 15 s. A timeout returns quietly, so callers assert the
        // condition afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The last dialog of the type that is showing, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A later showing match replaces an earlier one, and dialogs that were shown but are
            // now dismissed are skipped.
            found = type.isInstance(dialog) && dialog.isShowing() ? type.cast(dialog) : found;
        }
        return found;
    }

    /** The text of the last message the game sent to Unity under this name, or null. */
    public static String lastToUnity(String method) {
        String found = null;
        for (String message : UnityPlayer.messages) {
            // The prefix includes ": ", so "login" does not match "loginSuccess". For
            // "SDKManager.loginSuccess: {...}" the result is "{...}", and text after the first ":
            // " may contain more colons.
            if (message.startsWith("SDKManager." + method + ": ")) {
                found = message.substring(message.indexOf(": ") + 2);
            }
        }
        return found;
    }
}
