/*
 * Holds the two channel names used as share channel identifiers.
 */
package com.lanrato.riversdk.core.facebook.social.model;

public final class ShareChannel {
    public static final String FACEBOOK_CHANNEL = "FACEBOOK";
    public static final String LINE_CHANNEL = "LINE";
}
