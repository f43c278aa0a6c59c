// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback: the outcome listener of a stand-in call.
package com.twitter.sdk.android.core;

/**
 * Not a Retrofit callback here; Twitter Kit's implements retrofit2.Callback.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
