// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result: the data of a successful stand-in call.
package com.twitter.sdk.android.core;

/**
 * No Retrofit response field, unlike Twitter Kit's Result.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
