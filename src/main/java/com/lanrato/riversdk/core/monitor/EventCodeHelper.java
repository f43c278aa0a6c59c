package com.lanrato.riversdk.core.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes of the SDK's function events, sent as "eventCode" with them. The first digit is the
 * area: 1 init, 2 login, 3 role, 4 purchase.
 */
public final class EventCodeHelper {

    private static final Map<String, String> EVENT_CODES = new HashMap<>();

    static {
        EVENT_CODES.put("sdk_init", "1001");
        EVENT_CODES.put("init_end", "1002");

        EVENT_CODES.put("call_login", "2001");
        EVENT_CODES.put("login", "2002");
        EVENT_CODES.put("login_success", "2003");
        EVENT_CODES.put("login_failed", "2004");
        EVENT_CODES.put("login_callback", "2005");

        EVENT_CODES.put("add_server", "3001");
        EVENT_CODES.put("create_character", "3002");

        EVENT_CODES.put("purchase", "4001");
        EVENT_CODES.put("store", "4002");
        EVENT_CODES.put("purchase_success", "4003");
        EVENT_CODES.put("purchase_failed", "4004");
    }

    private EventCodeHelper() {
    }

    /**
     * "" for an event that has no code.
     */
    public static String getEventCode(String eventName) {
        String code = eventName == null ? null : EVENT_CODES.get(eventName);
        return code == null ? "" : code;
    }
}
