package com.lanrato.riversdk.core.monitor.filters;

import static org.junit.Assert.assertEquals;

import com.lanrato.riversdk.core.monitor.constants.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InvalidValueDataFilterTest {

    /**
     * An SDK event's values are cleaned for the targets: a missing message (as a failed login
     * without one reports it) becomes empty, a message's quotes and line breaks become spaces,
     * and a URL loses its query.
     */
    @Test
    public void eventValuesAreCleanedForTheTargets() {
        Map<String, Object> props = new HashMap<>();
        // HashMap takes a null value, which the filter must turn into "".
        props.put("msg", null);
        props.put("url", "https://gpassport.static-primary.example/login?token=secret");
        Map<String, Object> data = new HashMap<>();
        data.put("login_failed", props);
        Map<String, Object> other = new HashMap<>();
        other.put("msg", "line\none \"quoted\"");
        data.put("webview", other);

        // The filter edits the nested maps in place, so props and other are read back after it.
        new InvalidValueDataFilter(EventType.SDK_EVENT_TYPES).filter("custom_sdk_func", data);

        assertEquals("", props.get("msg"));
        assertEquals("https://gpassport.static-primary.example/login", props.get("url"));
        // The line break and both quotes each become a space: "line\none \"quoted\"" turns into
        // "line one  quoted ".
        assertEquals("line one  quoted ", other.get("msg"));
    }
}
