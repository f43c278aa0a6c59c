// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthToken: the token and secret of a stand-in login.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
