package com.lanrato.riversdk.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The SDK's application class: a game's application extends it, and each callback is handed to
 * {@link RiverSDKApplicationProxy}.
 */
public class RiverSDKApplication extends Application {

    /**
     * Built when the application object is constructed, so the proxy already exists when
     * attachBaseContext, the first callback, uses it.
     */
    private final RiverSDKApplicationProxy applicationProxy = new RiverSDKApplicationProxy();

    /**
     * The proxy returns the base context with the saved language applied; that one is attached.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(applicationProxy.attachBaseContext(this, base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The platform's onCreate runs first, so the application is fully set up before the
        // proxy's work starts.
        applicationProxy.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationProxy.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationProxy.onLowMemory(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        applicationProxy.onTerminate(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationProxy.onTrimMemory(this, level);
    }

    @Override
    public Resources getResources() {
        // Every resources lookup goes through the proxy, and whatever it returns replaces the
        // platform's resources.
        return applicationProxy.getResources(this, super.getResources());
    }
}
