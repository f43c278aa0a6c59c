/*
 * Checks that the running application is the SqMultiDexApplication, that the SDK's application
 * proxy holds that same instance, and that start-up points the login URL at the global platform's
 * host.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartRunsTheGlobalPlatformsHostSetup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SqMultiDexApplication);
        assertSame(app, RiverSDKApplicationProxy.getApplication());
        String url = null;
        // Polls up to 100 times, 50 ms apart, running the main looper each round, because the URL
        // may change only after start-up work finishes.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            url = DiagnosisConfig.getInstance().getUrl(1, "login/sdk_login");
            if (url.startsWith("https://gpassport.static-primary.example/")) {
                break;
            }
            Thread.sleep(50);
        }
        // If the host never switched, this fails showing the last URL read.
        assertEquals("https://gpassport.static-primary.example/login/sdk_login", url);
    }
}
