// Stand-in for LINE SDK's com.linecorp.linesdk.Scope: a permission asked for at login.
package com.linecorp.linesdk;

/**
 * Only PROFILE is defined; LINE SDK's Scope has more, such as OPENID_CONNECT.
 */
public class Scope {

    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
