package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Locale;

/**
 * The login type reported with login and bind events: the user type's name in lower case, for
 * example "guest", "facebook", "google".
 */
public final class CallLoginType {

    private CallLoginType() {
    }

    /**
     * A null type gives "".
     */
    public static String get(UserType type) {
        if (type == null || type.getName() == null) {
            return "";
        }
        return type.getName().toLowerCase(Locale.ROOT);
    }
}
