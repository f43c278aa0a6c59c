/*
 * Application subclass that enables MultiDex before handing the base context to its parent class.
 */
package com.lanrato.sdk;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class SqMultiDexApplication extends RiverSDKApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before super so classes in secondary dex files can load.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

}
