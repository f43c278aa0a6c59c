// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetcomposer.ComposerActivity: posts the tweet as soon as it starts and broadcasts UPLOAD_SUCCESS with a tweet id made from the text and image (UPLOAD_FAILURE without a session).
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    static final String EXTRA_USER_TOKEN = "EXTRA_USER_TOKEN";
    static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    static final String EXTRA_TEXT = "EXTRA_TEXT";

    static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    static final String EXTRA_TWEET_ID = "EXTRA_TWEET_ID";
    static final String EXTRA_RETRY_INTENT = "EXTRA_RETRY_INTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is posted. The tweet id is a hash of the token, text and image, broadcast at
        // once.
        Intent intent = getIntent();
        String token = intent.getStringExtra(EXTRA_USER_TOKEN);
        Intent result;
        if (token == null) {
            result = new Intent(UPLOAD_FAILURE);
            result.putExtra(EXTRA_RETRY_INTENT, new Intent(intent));
        } else {
            String text = intent.getStringExtra(EXTRA_TEXT);
            Uri image = intent.getParcelableExtra(EXTRA_IMAGE_URI);
            String key = token + "|" + text + "|" + image;
            result = new Intent(UPLOAD_SUCCESS);
            result.putExtra(EXTRA_TWEET_ID, Math.abs((long) key.hashCode()));
        }
        result.setPackage(getPackageName());
        sendBroadcast(result);
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri imageUri;
        private String text;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(context, ComposerActivity.class);
            // Without a session the token is simply left out, while Twitter Kit's createIntent
            // throws when no session was set.
            if (session != null && session.getAuthToken() != null) {
                intent.putExtra(EXTRA_USER_TOKEN, session.getAuthToken().token);
            }
            intent.putExtra(EXTRA_IMAGE_URI, imageUri);
            intent.putExtra(EXTRA_TEXT, text);
            return intent;
        }
    }
}
