/*
 * Notified, with a context, when the app moves into the background.
 */
package com.lanrato.riversdk.purchase.listener;

import android.content.Context;

/**
 * 后台监听器
 */
public interface BackgroundListener {
    void onAppIntoBackground(Context context);
}
