// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter: keeps the config given at initialisation; nothing is contacted.
package com.twitter.sdk.android.core;

public class Twitter {

    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }

    /**
     * The keys of the last initialisation, or null before it.
     */
    public static TwitterAuthConfig getAuthConfig() {
        return config == null ? null : config.twitterAuthConfig;
    }
}
