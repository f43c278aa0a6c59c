/*
 * Wraps the Twitter SDK behind one process-wide instance. init configures the SDK once and
 * registers a TweetResultReciver for composer broadcasts, and login either reuses the active
 * session or runs the OAuth flow. There are two share paths: shareTweet starts the TweetComposer
 * intent for a result and reports through the stored callback once onActivityResult4 routes that
 * result back. shareTextAndImage instead hands its callback to the receiver and starts
 * ComposerActivity, which answers by broadcast. init must run before shareTextAndImage, which uses
 * the receiver, and activity results must be forwarded into onActivityResult4 for login and
 * shareTweet results to arrive.
 */
package com.lanrato.riversdk.functions.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.callback3.ResultCallback;
import com.lanrato.riversdk.callback3.SimpleCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class TwitterManager {

    public static final String TAG = "TwitterApi";

    public static final String KEY_LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String KEY_LOGIN_SECRET = "LOGIN_SECRET";
    public static final String KEY_LOGIN_USERID = "LOGIN_USERID";
    public static final String KEY_LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String KEY_TWEET_ID = "TWEET_ID";

    public static final String MSG_APP_NOT_INSTALLED = "Please Install Twitter App!";

    /**
     * Passed to startActivityForResult by shareTweet and matched in onActivityResult4 to send the
     * result to handleComposeResult.
     */
    public static final int REQUEST_CODE_TWEET =  100;

    /**
     * Guards init so the SDK is configured and the receiver registered once. dispose clears the
     * flag so that init can run again.
     */
    private boolean initialized;
    private TweetResultReciver receiver;
    /**
     * Callback of the latest shareTweet call, read by handleComposeResult. Each call overwrites
     * it.
     */
    private ResultCallback<Bundle> callback;

    /**
     * Created lazily by getAuthClient with double-checked locking. volatile makes the published
     * instance visible to other threads.
     */
    private static volatile TwitterAuthClient authClient;
    public static volatile TwitterManager instance;

    //Lazy singleton
    private TwitterManager(){}

    public static TwitterAuthClient getAuthClient(){
        if(authClient == null){
            synchronized (TwitterAuthClient.class){
                if(authClient == null){
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    public static TwitterManager getInstance(){
        if(instance == null){
            synchronized (TwitterManager.class){
                if(instance == null){
                    instance = new TwitterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without effect if init already succeeded or if the key or secret is empty, so a call
     * with bad credentials can be retried later with valid ones. The SDK gets the application
     * context, while the receiver is registered on the context passed in.
     */
    public void init(Context context,String key,String secret,boolean isDebug){
        if(initialized || !StringUtils.isNotEmpty(key) || !StringUtils.isNotEmpty(secret)){
            return;
        }
        LogHelper.i(TAG,"twitter api init.");
        Context appContext = context.getApplicationContext();
        TwitterConfig twitterConfig = new TwitterConfig.Builder(appContext)
                .logger(new DefaultLogger(Log.VERBOSE))
                .twitterAuthConfig(new TwitterAuthConfig(key,secret))
                .debug(isDebug)
                .build();
        Twitter.initialize(twitterConfig);

        receiver = new TweetResultReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");
        // From Android 13 the registration can take an export flag. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering these actions to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        initialized = true;
    }

    /**
     * Runs the SDK OAuth flow, whose result arrives only after the activity result is forwarded
     * into onActivityResult4. On success the bundle holds the user id and name, plus the token and
     * secret when the session has a token.
     */
    private void authorize2(Activity activity, final SimpleCallback<Bundle> callback) {
        TwitterAuthClient client = getAuthClient();
        client.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                Bundle userBundle = new Bundle();
                userBundle.putString(KEY_LOGIN_USERID,String.valueOf(session.getUserId()));
                userBundle.putString(KEY_LOGIN_USERNAME,session.getUserName());

                LogHelper.i(TAG,"login userId = " + session.getUserId() + " userName = " + session.getUserName());

                TwitterAuthToken authToken = session.getAuthToken();
                // Logs only whether a token exists and masks its value.
                LogHelper.i(TAG,"login authToken = " + (null != authToken ? "******" : null));
                if(null != authToken){
                    userBundle.putString(KEY_LOGIN_TOKEN,authToken.token);
                    userBundle.putString(KEY_LOGIN_SECRET,authToken.secret);
                }
                callback.onSuccess(userBundle);
            }

            @Override
            public void failure(TwitterException exception) {
                LogHelper.e(TAG,"login failure exception = " + exception.toString());
                callback.onFailed(exception.getMessage());
            }
        });
    }

    /**
     * Looks for an ACTION_SEND text/plain handler whose package name starts with
     * com.twitter.android. An empty match list yields false.
     */
    private boolean isTwitterInstalled(Context activity){
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("text/plain");
        List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for(ResolveInfo info : matches) {
            if(info.activityInfo.packageName.startsWith("com.twitter.android")){
                return true;
            }
        }
        return false;
    }

    /**
     * Fails at once if the app is missing. If the active session has a token, it succeeds
     * immediately with only the token and secret, without the user id and name that authorize2
     * adds. Otherwise it falls back to authorize2.
     */
    public void login(Activity activity,final SimpleCallback<Bundle> callback){
        if(!isTwitterInstalled(activity)){
            callback.onFailed(MSG_APP_NOT_INSTALLED);
            return;
        }
        // 优先使用当前Active的Session
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if(null != session) {
            TwitterAuthToken authToken = session.getAuthToken();
            if(null != authToken){
                Bundle userBundle = new Bundle();
                userBundle.putString(KEY_LOGIN_TOKEN,authToken.token);
                userBundle.putString(KEY_LOGIN_SECRET,authToken.secret);
                callback.onSuccess(userBundle);
            }else{
                authorize2(activity,callback);
            }
        }else{
            authorize2(activity,callback);
        }
    }

    /**
     * The auth client's code is checked first, and only if the client already exists, so this call
     * never creates one. A REQUEST_CODE_TWEET result goes to handleComposeResult, and any other
     * code is ignored.
     */
    public void onActivityResult4(int requestCode, int resultCode, Intent data){
        LogHelper.i(TAG, "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (authClient != null && requestCode == authClient.getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_TWEET) {
            handleComposeResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stores the callback before the install check, so the -2 failure and later compose results
     * both use it. A null url or image is left out. A url that does not parse reports -1 with the
     * exception message, and nothing is launched.
     */
    public void shareTweet(Activity activity, String text, String url, Uri imageUri, ResultCallback<Bundle> callback){
        this.callback = callback;
        if(!isTwitterInstalled(activity)){
            this.callback.onFailed(-2,MSG_APP_NOT_INSTALLED);
            return;
        }
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(text);
            if(null != url){
                builder.url(new URL(url));
            }
            if(null != imageUri){
                builder.image(imageUri);
            }
            activity.startActivityForResult(builder.createIntent(), REQUEST_CODE_TWEET);
        } catch (MalformedURLException e) {
            LogHelper.e(TAG,"error creating tweet intent", e);
            if(null != this.callback){
                this.callback.onFailed(-1,e.getMessage());
            }
        }
    }

    /**
     * Uses empty text, which composeTweet treats as no text.
     */
    public void shareImage(final Activity activity, final  Uri imgUri, final ResultCallback<Bundle> callback){
        shareTextAndImage(activity,"",imgUri,callback);
    }

    /**
     * Requires init to have created the receiver. With no active session it logs in first and
     * composes only if that succeeds, reporting a login failure as -1. The compose outcome arrives
     * through the receiver broadcast, not onActivityResult4.
     */
    public void shareTextAndImage(final Activity activity,final String text,
                                  final Uri imgUri, final ResultCallback<Bundle> callback) {
        if(!isTwitterInstalled(activity)){
            callback.onFailed(-2,MSG_APP_NOT_INSTALLED);
            return;
        }
        receiver.setCallback(callback);

        // 执行分享图片
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if(null == session){
            //尝试授权登录
            login(activity, new SimpleCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle extData) {
                    composeTweet(activity,text,imgUri);
                }

                @Override
                public void onFailed(String error) {
                    if(null != callback){
                        callback.onFailed(-1,error);
                    }
                }
            });
        }else{
            composeTweet(activity,text,imgUri);
        }
    }

    /**
     * Reads the active session again at compose time instead of taking one as a parameter. It uses
     * startActivity, which delivers no activity result, so TweetResultReciver reports the outcome.
     */
    private void composeTweet(Activity activity, String text, Uri imgUri) {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        ComposerActivity.Builder builder = new ComposerActivity.Builder(activity)
                .session(session)
                .image(imgUri);
        if(!TextUtils.isEmpty(text)){
            builder.text(text);
        }
        activity.startActivity(builder.createIntent());
    }

    /**
     * Unregisters from the context passed in, which has to be the one init registered on. Clearing
     * initialized lets a later init register a fresh receiver.
     */
    public void dispose(Context context) {
        context.unregisterReceiver(receiver);
        callback = null;
        receiver = null;
        initialized = false;
    }

    /**
     * Clears only the SDK's active session, so the next login goes through authorize2.
     */
    public void logout(){
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * Ignores the result when no shareTweet callback is stored. RESULT_OK yields an empty bundle
     * with no tweet id, and any code other than OK or CANCELED reports -1.
     */
    private void handleComposeResult(int requestCode, int resultCode, Intent data) {
        if(null ==  callback){
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            Bundle data1 = new Bundle();
            callback.onSuccess(data1);
        } else {
            callback.onFailed(-1,"tweet compose failed!");
        }
    }

}
