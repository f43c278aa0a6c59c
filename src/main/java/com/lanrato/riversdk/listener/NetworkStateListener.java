/*
 * Implements NetworkStateManager's listener with empty connect and disconnect handlers, so neither
 * event does anything here.
 */
package com.lanrato.riversdk.listener;

import com.lanrato.riversdk.core.net.NetworkStateManager;

/**
 * 网络状态变化监听器
 */
public class NetworkStateListener implements NetworkStateManager.NetworkStateListener {

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

}
