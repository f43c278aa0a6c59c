/*
 * Turns the tweet composer's upload broadcasts into calls on one ResultCallback. TwitterManager
 * registers a single instance for the three composer actions in init, and shareTextAndImage sets
 * the callback before it launches the composer. A broadcast is dropped when no callback is set or
 * when it has no extras or no action.
 */
package com.lanrato.riversdk.functions.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.callback3.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;

public class TweetResultReciver extends BroadcastReceiver {

    public static final String TAG = "TweetResultReciver";
    /**
     * Set by setCallback and replaced on each call, so only the latest image share receives the
     * broadcast result.
     */
    private ResultCallback<Bundle> callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        if(null == callback || null == extras || null == action){
            return;
        }
        switch (action){
            case "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS":
                // Bundle.getLong returns 0 for a missing extra, so in that case the bundle carries
                // the string "0".
                Long tweetId = extras.getLong("EXTRA_TWEET_ID");
                Bundle bundle = new Bundle();
                bundle.putString(TwitterManager.KEY_TWEET_ID, String.valueOf(tweetId));
                LogHelper.i(TAG,"twitter share success tweet. id=" + tweetId);
                callback.onSuccess(bundle);
                break;
            case "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL":
                LogHelper.e(TAG,"twitter share canceled.");
                callback.onCancel();
                break;
            case "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE":
                Intent retryIntent = extras.getParcelable("EXTRA_RETRY_INTENT");
                // The failure message is the string form of the retry intent, or "null" when that
                // extra is absent. Code -1 marks it as a generic failure.
                String failureMsg = String.valueOf(retryIntent);
                LogHelper.e(TAG,"twitter share failed. msg=" + failureMsg);
                callback.onFailed(-1,failureMsg);
                break;
            default:
                break;
        }
    }

    public void setCallback(ResultCallback<Bundle> callback) {
        this.callback = callback;
    }
}
