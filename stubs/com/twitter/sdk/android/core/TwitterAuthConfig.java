// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig: the consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    /**
     * The request code Twitter Kit's login uses.
     */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Keeps null keys; Twitter Kit throws instead.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public int getRequestCode() {
        return DEFAULT_AUTH_REQUEST_CODE;
    }
}
