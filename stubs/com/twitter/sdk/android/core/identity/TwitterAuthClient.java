// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient: authorizing succeeds at once with a session made from the consumer key and the app's package, and makes it the active one.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public TwitterAuthClient() {
    }

    /**
     * The token is "tw.{consumer key}.{package}", the secret is made from the consumer secret, and
     * the user id from the token.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        TwitterAuthConfig authConfig = Twitter.getAuthConfig();
        if (authConfig == null || authConfig.getConsumerKey() == null || authConfig.getConsumerKey().isEmpty()) {
            callback.failure(new TwitterException("Must initialize Twitter before using authorize"));
            return;
        }
        // Twitter Kit opens a login screen and answers later through onActivityResult; this signs
        // in at once with derived values.
        String token = "tw." + authConfig.getConsumerKey() + "." + activity.getPackageName();
        String secret = "tws." + Math.abs((long) (authConfig.getConsumerSecret() + token).hashCode());
        long userId = Math.abs((long) token.hashCode());
        TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret), userId, "user" + userId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    public int getRequestCode() {
        return TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE;
    }

    /**
     * The stand-in answers within authorize, so no result is waiting here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
