/*
 * Wraps the Twitter Kit SDK for login, link sharing and image sharing behind one lazily created
 * singleton. init configures the SDK once and registers a receiver for the composer's upload and
 * cancel broadcasts. login either reuses the active session's token or starts authorization. Link
 * shares and authorization report back through activity results, so the host activity must forward
 * onActivityResult here. Image shares report through the registered receiver instead, so init must
 * run before shareImageAndText, and dispose undoes init.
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

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.functions.twitter.callback.TweetComposeCallback;
import com.lanrato.riversdk.functions.twitter.callback.TwitterRequestCallback;
import com.lanrato.riversdk.functions.twitter.model.TwitterStatusCode;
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

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class TwitterApi {
	public static final String TAG = "TwitterApi";

	/**
	 * Keys of the Bundle passed to login callbacks: token and secret come from either a cached or
	 * a fresh session, while user id and name are filled only after a fresh authorization.
	 */
	public static final String LOGIN_USERID = "LOGIN_USERID";
	public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
	public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
	public static final String LOGIN_SECRET = "LOGIN_SECRET";
	public static final String TWEET_ID = "TWEET_ID";

	/**
	 * Double-checked locking in getInstance relies on this field being volatile, so other threads
	 * never see a partly built instance.
	 */
	public static volatile TwitterApi instance;
	private static volatile TwitterAuthClient authClient;
	
	private boolean inited;

	private TweetResultReciver tweetResultReciver;
	private TweetComposeCallback<Bundle> tweetComposeCallback;
	public static final int REQUEST_COMPOSE_URL = 100;
	
	private TwitterApi() {
	}
	
	public static TwitterApi getInstance() {
		if (instance == null) {
			synchronized (TwitterApi.class) {
				if (instance == null) {
					instance = new TwitterApi();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Lazily builds one shared auth client, locking on the TwitterAuthClient class rather than on
	 * TwitterApi, so it does not contend with getInstance.
	 */
	public static TwitterAuthClient getAuthClient() {
		if (authClient == null) {
			synchronized (TwitterAuthClient.class) {
				if (authClient == null) {
					authClient = new TwitterAuthClient();
				}
			}
		}
		return authClient;
	}
	
	/**
	 * Initialize the Twitter SDK
	 */
	public void init(Context context, String consumerKey, String consumerSecret, boolean debug) {
		// Runs only while not initialized and with both keys non-empty; an empty key leaves inited
		// false, so a later call with valid keys can still initialize, and after dispose a call
		// runs again.
		if (!inited && StringVerifyUtil.isNotEmpty(consumerKey)
				&& StringVerifyUtil.isNotEmpty(consumerSecret)) {
			LogHelper.i(TAG, "twitter api init.");
			// The application context is used so the SDK configuration does not hold on to the
			// caller's activity.
			TwitterConfig config = new TwitterConfig.Builder(context.getApplicationContext())
					.logger(new DefaultLogger(Log.VERBOSE))
					.twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
					.debug(debug)
					.build();

			Twitter.initialize(config);
			
			// The receiver listens for the three composer outcomes: upload success, upload failure
			// and compose cancel.
			tweetResultReciver = new TweetResultReciver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
			filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
			filter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");
			// From Android 13 a dynamically registered receiver must declare whether it is
			// exported; NOT_EXPORTED keeps other apps from sending it these actions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(tweetResultReciver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(tweetResultReciver, filter);
			}
			
			inited = true;
		}
	}
	
	/**
	 * With an active session holding a token, the callback fires at once with only token and
	 * secret; with no session or no token, authorization runs and its result arrives later.
	 */
	public void login(final Activity activity, final TwitterRequestCallback<Bundle> callback) {
		TwitterSession session = TwitterCore.getInstance().getSessionManager()
				.getActiveSession();
		if (session != null) {
			TwitterAuthToken authToken = session.getAuthToken();
			if (authToken != null) {
				Bundle sessionBundle = new Bundle();
				sessionBundle.putString(LOGIN_TOKEN, authToken.token);
				sessionBundle.putString(LOGIN_SECRET, authToken.secret);
				callback.onSuccess(sessionBundle);
			} else {
				twitterAuth(activity, callback);
			}
		} else {
			twitterAuth(activity, callback);
		}
	}
	
	private void twitterAuth(final Activity activity, final TwitterRequestCallback<Bundle> callback) {
		// The authorize result is delivered only after onActivityResult forwards the auth client's
		// request code back to this client.
		getAuthClient().authorize(activity, new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				TwitterSession session = result.data;
				
				Bundle sessionBundle = new Bundle();
				
				sessionBundle.putString(LOGIN_USERID, String.valueOf(session.getUserId()));
				sessionBundle.putString(LOGIN_USERNAME, session.getUserName());
				LogHelper.i(TAG, "login userId = " + session.getUserId()
						+ " userName = " + session.getUserName());
				
				TwitterAuthToken authToken = session.getAuthToken();
				// Logs only whether the token exists, so the token itself never reaches the log.
				LogHelper.i(TAG, "login authToken = " + (authToken == null ? "null" : "present"));
				if (authToken != null) {
					sessionBundle.putString(LOGIN_TOKEN, authToken.token);
					sessionBundle.putString(LOGIN_SECRET, authToken.secret);
				}

				callback.onSuccess(sessionBundle);
			}
			
			@Override
			public void failure(TwitterException exception) {
				LogHelper.e(TAG, "login failure exception = " + exception);
				// A null exception still produces a failure, with a fixed message.
				if (exception != null) {
					callback.onFailed(exception.getMessage());
				} else {
					callback.onFailed("login failure");
				}
			}
		});
	}

	public void share(final Activity activity, final String text, final String shareUrl, final TweetComposeCallback<Bundle> callback) {
		// Stored in a field because the compose outcome comes back later through
		// handleShareResult.
		tweetComposeCallback = callback;

		// Without the Twitter app the callback fails at once and no composer is started.
		if (!isInstallTwitter(activity)) {
			tweetComposeCallback.onFailed(TwitterStatusCode.FAILED, "please install Twitter App");
			return;
		}
		
		try {
			// A shareUrl that is not a valid URL throws here and is reported to the callback as a
			// failure.
			final Intent intent = new TweetComposer.Builder(activity).text(text).url(
					new URL(shareUrl)).createIntent();
			activity.startActivityForResult(intent, REQUEST_COMPOSE_URL);
		} catch (MalformedURLException e) {
			LogHelper.e(TAG, "error creating tweet intent", e);
			if (tweetComposeCallback != null)
				tweetComposeCallback.onFailed(TwitterStatusCode.FAILED, e.getMessage());
		}
	}


	/**
	 * Looks for the app among activities that accept a plain-text ACTION_SEND, matching any
	 * package whose name starts with the Twitter app's package.
	 */
	private boolean isInstallTwitter(Context context) {
		boolean isInstallTwitter = false;

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
				isInstallTwitter = true;
				break;
			}
		}

		return isInstallTwitter;
	}

	public void shareImage(final Activity activity, final String imgPath,
			final TweetComposeCallback<Bundle> callback) {
		// The empty text is later skipped by shareImgToTwitter, so the composer opens with only
		// the image.
		shareImageAndText(activity, "", imgPath, callback);
	}
	
	public void shareImageAndText(final Activity activity, final String text,
			final String imgPath, final TweetComposeCallback<Bundle> callback) {
		// Image shares report through the receiver created in init rather than through
		// tweetComposeCallback, so init must have run first.
		tweetResultReciver.setCallback(callback);
		
		final File imageFile = new File(imgPath);
		final Uri imageUri = Uri.fromFile(imageFile);

		TwitterSession session = TwitterCore.getInstance().getSessionManager()
				.getActiveSession();
		
		// Only a missing session triggers login here. Login failures go to this callback.
		if (session == null) {
			login(activity, new TwitterRequestCallback<Bundle>() {
				@Override
				public void onSuccess(Bundle result) {
					shareImgToTwitter(activity, text, imageUri);
				}
				
				@Override
				public void onFailed(String message) {
					if (callback != null)
						callback.onFailed(TwitterStatusCode.FAILED, message);
				}
			});
		} else {
			shareImgToTwitter(activity, text, imageUri);
		}
	}
	
	private void shareImgToTwitter(final Activity activity, final String text, final Uri imageUri) {
		// The session is read again here because login may have just created it.
		TwitterSession session = TwitterCore.getInstance().getSessionManager()
				.getActiveSession();

		ComposerActivity.Builder builder = new ComposerActivity.Builder(activity)
				.session(session).image(imageUri);
		if (!TextUtils.isEmpty(text)) {
			builder.text(text);
		}
		final Intent intent = builder.createIntent();
		// Started without a request code, so the outcome is seen only through the broadcasts the
		// receiver listens for.
		activity.startActivity(intent);
	}
	
	/**
	 * Unregisters the receiver from init and clears inited, so a later init registers a fresh
	 * receiver.
	 */
	public void dispose(Context context) {
		context.unregisterReceiver(tweetResultReciver);
		tweetComposeCallback = null;
		tweetResultReciver = null;
		inited = false;
	}
	
	public void clearActiveSession() {
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.i(TAG, "onActivityResult requestCode="+requestCode+",resultCode="+resultCode);
		// The auth client's request code is checked first; any code other than it or
		// REQUEST_COMPOSE_URL is ignored.
		if (requestCode == getAuthClient().getRequestCode()) {
			getAuthClient().onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_COMPOSE_URL) {
			handleShareResult(requestCode, resultCode, data);
		}
	}
	
	private void handleShareResult(int requestCode, int resultCode, Intent data) {
		if (tweetComposeCallback != null) {
			// Maps RESULT_CANCELED to onCancel and RESULT_OK to onSuccess with an empty Bundle;
			// any other result code is reported as FAILED.
			if (Activity.RESULT_CANCELED == resultCode) {
				tweetComposeCallback.onCancel();
			} else if (Activity.RESULT_OK == resultCode) {
				tweetComposeCallback.onSuccess(new Bundle());
			} else {
				String msg = "tweet compose failed!";
				tweetComposeCallback.onFailed(TwitterStatusCode.FAILED, msg);
			}
		}
	}
}
