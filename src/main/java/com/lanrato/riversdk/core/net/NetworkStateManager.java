package com.lanrato.riversdk.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity changes and tells the registered listeners when the device goes from
 * offline to online or back. Listeners may be added before init; they hear only changes seen after
 * init, on the main thread.
 */
public class NetworkStateManager {
    private static final String TAG = "NetworkStateManager";

    private static volatile NetworkStateManager instance;

    /**
     * Copy-on-write, so the loop in onStateChanged is not disturbed by listeners added during it.
     */
    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    private Context appContext;
    /**
     * Volatile because the receiver writes it on the main thread and isConnected reads it from any
     * thread.
     */
    private volatile boolean connected;

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the connectivity receiver once; later calls do nothing.
     */
    public synchronized void init(Context context) {
        // appContext doubles as the done-once flag. A null context leaves it unset, so a later
        // call can still init.
        if (appContext != null || context == null) {
            return;
        }
        // The application context, so the receiver does not hold on to an activity.
        appContext = context.getApplicationContext();
        // Read before registering, so the sticky broadcast that follows matches it and is not
        // reported as a change.
        connected = NetworkUtil.isNetworkConnected(appContext);
        LogHelper.d(TAG, "init connected=" + connected);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(new ConnectivityReceiver(), filter);
    }

    public boolean isConnected() {
        return connected;
    }

    public void registerListener(NetworkStateListener listener) {
        // Adding the same listener again is ignored, so it is not told twice about one change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addListener(NetworkStateListener listener) {
        registerListener(listener);
    }

    private void onStateChanged(boolean nowConnected) {
        // The sticky broadcast on registration and repeated broadcasts for the same state are not
        // passed on; only a change is.
        if (nowConnected == connected) {
            return;
        }
        connected = nowConnected;
        LogHelper.d(TAG, "network state changed connected=" + nowConnected);
        for (NetworkStateListener listener : listeners) {
            // A listener that throws is logged, and the remaining listeners are still told.
            try {
                if (nowConnected) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            } catch (Exception e) {
                LogHelper.exception(TAG, e);
            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStateChanged(NetworkUtil.isNetworkConnected(context));
        }
    }

    /**
     * 网络状态变化监听
     */
    public interface NetworkStateListener {
        void onConnected();

        void onDisconnected();
    }
}
