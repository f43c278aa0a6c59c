package com.lanrato.riversdk.host2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.dns.DnsResolver;
import com.lanrato.riversdk.host.GlobalHostManager;
import com.lanrato.riversdk.hostdr.HostDrSpStore;
import com.lanrato.riversdk.score.RecordStore;
import com.lanrato.standin.StandInServerRule;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HostHealthTest {
    @ClassRule
    public static final StandInServerRule SERVER = new StandInServerRule();

    /**
     * Names in the hosts file resolve through the system resolver; others fall back to DNS over
     * HTTPS, which reaches the stand-in: it answers loopback for the SDK's hosts only.
     */
    @Test
    public void lookupsFallBackToTheStandInsDnsOverHttps() throws Exception {
        DnsResolver resolver = new DnsResolver();
        assertEquals("127.0.0.1", resolver.lookup("gpassport.static-primary.example").get(0).getHostAddress());
        assertEquals("127.0.0.1", resolver.lookup("unlisted.static-primary.example").get(0).getHostAddress());
        try {
            resolver.lookup("unlisted.invalid");
            fail("a name outside the SDK's hosts resolved");
        } catch (UnknownHostException expected) {
        }
    }

    /** Posts through DoRequestUtil and waits, running the main looper, for the callback. */
    private static void post(String url) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        DoRequestUtil.getInstance().post(RuntimeEnvironment.getApplication(), url, new HashMap<String, String>(),
                new ResultCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject data) {
                        result.set("ok");
                    }

                    @Override
                    public void callbackError(String error) {
                        result.set("error");
                    }
                });
        // Up to 200 passes of 50 ms, about 10 s. The callback arrives on the main looper, so the
        // looper is idled each pass rather than only sleeping.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no answer for " + url, result.get());
    }

    /**
     * With a brand host off the static list, requests that fail at the API host (the stand-in
     * serves none) are counted until the host is used up, then the spare host takes over.
     */
    @Test
    public void failingApiHostIsSwitchedToTheSpare() throws Exception {
        // The static singleton field. The app's own value is kept so the finally block can put it
        // back, and so the static-host checks below run against it.
        Field instance = DiagnosisConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object appConfig = instance.get(null);
        Constructor<DiagnosisConfig> constructor = DiagnosisConfig.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A fresh instance from the private constructor, so init runs on a config no other test
        // has touched.
        final DiagnosisConfig config = constructor.newInstance();
        try {
            // Off the main thread, as at app start, so host probing runs inline.
            Thread init = new Thread(() -> config.init(new GlobalHostManager(), "brand", "example"));
            init.start();
            init.join();
            // Installed only after its init has finished, so the posts below are counted against
            // this config and not the app's.
            instance.set(null, config);
            assertEquals("api-primary.example", config.getAvailableHost());
            // At most 5 failing posts. The loop stops as soon as the host changes, and the
            // assertion below fails if 5 were not enough.
            for (int i = 0; i < 5 && config.getAvailableHost().equals("api-primary.example"); i++) {
                post(config.getUrl(1, "login/sdk_login"));
            }
            assertEquals("https://gpassport.api-secondary.example/login/sdk_login", config.getUrl(1, "login/sdk_login"));
        } finally {
            // Restored even when an assertion fails, so later tests see the app's own config.
            instance.set(null, appConfig);
        }
        // The SDK's own (static) brand host is never switched.
        for (int i = 0; i < 5; i++) {
            post(DiagnosisConfig.getInstance().getUrl(1, "no/such/path"));
        }
        assertEquals("static-primary.example", DiagnosisConfig.getInstance().getAvailableHost());
    }

    /**
     * The API hosts saved after a switch (host names with "-") are read back at the next start,
     * which begins on the saved main host.
     */
    @Test
    public void savedApiHostsAreUsedAtTheNextStart() throws Exception {
        // The test expects the second saved entry, not the first, to be the host the next start
        // begins on.
        new HostDrSpStore().saveApiHosts(Arrays.asList(new HostInfo(6, "api-primary.example"),
                new HostInfo(9, "api-secondary.example")));
        // No singleton swap here: only this private instance reads the saved hosts.
        Constructor<DiagnosisConfig> constructor = DiagnosisConfig.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        final DiagnosisConfig config = constructor.newInstance();
        Thread init = new Thread(() -> config.init(new GlobalHostManager(), "brand", "example"));
        init.start();
        init.join();
        assertEquals("api-secondary.example", config.getAvailableHost());
    }

    /** An address with recent errors is scored below one without and sorted after it. */
    @Test
    public void failingAddressIsScoredDown() {
        // Both addresses have 3 successes, so only the error count and the recent failure time set
        // them apart.
        ConnectInfo good = new ConnectInfo();
        good.setIp("127.0.0.1");
        good.setSuccCount(3);
        ConnectInfo failing = new ConnectInfo();
        failing.setIp("127.0.0.2");
        failing.setSuccCount(3);
        failing.setErrorCount(2);
        failing.setLastFailTime(System.currentTimeMillis());
        // A mutable list with the failing address first. execute reorders it in place, and the
        // assertion checks that same list.
        List<ConnectInfo> infos = new ArrayList<>(Arrays.asList(failing, good));
        new RecordStore().execute(infos);
        assertEquals(Arrays.asList(good, failing), infos);
    }
}
