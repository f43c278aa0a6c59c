/*
 * Checks how SdkInitializer.initDebug sets LogHelper's level from the app's meta-data and a
 * log.txt marker in the external cache directory, and what ConfigProvider.isDebugMode reports
 * alongside. printsDebug runs initDebug again after each change, because the settings are read at
 * init time.
 */
package com.lanrato.riversdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.config.ConfigProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {
    private Application app;
    private Bundle metaData;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        metaData = new Bundle();
        // This is the live meta-data bundle of the app's package info, so later puts in a test are
        // read by the next initDebug.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Whether a debug line logged after initDebug is printed. */
    private boolean printsDebug() {
        ShadowLog.clear();
        new SdkInitializer().initDebug(app, "Game");
        LogHelper.d("T", "debug line");
        LogHelper.w("T", "warn line");
        assertEquals("warn line", ShadowLog.getLogsForTag("Game-T").get(ShadowLog.getLogsForTag("Game-T").size() - 1).msg);
        // The warn line always prints and is checked last; a count of two under Game-T means the
        // debug line printed too.
        return ShadowLog.getLogsForTag("Game-T").size() == 2;
    }

    @Test
    public void logModeFollowsDebugFlagAndLogMarker() throws Exception {
        assertFalse(printsDebug());
        assertFalse(ConfigProvider.isDebugMode());

        metaData.putBoolean("RiverSDK.DebugMode", true);
        assertTrue(printsDebug());
        assertTrue(ConfigProvider.isDebugMode());

        metaData.putBoolean("RiverSDK.DebugMode", false);
        File marker = new File(app.getExternalCacheDir(), "log.txt");
        assertTrue(marker.createNewFile());
        // The marker alone turns debug lines on, yet isDebugMode stays false because it follows
        // only the meta-data flag.
        assertTrue(printsDebug());
        assertFalse(ConfigProvider.isDebugMode());
    }

    @Test
    public void logModeMetaDataOverridesDebugFlagAndMarker() throws Exception {
        metaData.putBoolean("RiverSDK.DebugMode", true);
        metaData.putInt("RiverSDK.LogMode", 2);
        assertTrue(new File(app.getExternalCacheDir(), "log.txt").createNewFile());
        // LogMode 2 wins over both the debug flag and the marker.
        assertFalse(printsDebug());
        assertTrue(ConfigProvider.isDebugMode());
    }
}
