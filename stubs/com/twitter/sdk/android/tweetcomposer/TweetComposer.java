// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetcomposer.TweetComposer: builds the share intent for the Twitter app with the text, link and image.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /**
         * An ACTION_SEND for the Twitter app: the text and link joined by a space, the image as
         * EXTRA_STREAM.
         */
        public Intent createIntent() {
            StringBuilder content = new StringBuilder();
            if (text != null) {
                content.append(text);
            }
            if (url != null) {
                if (content.length() > 0) {
                    content.append(' ');
                }
                content.append(url);
            }
            // Always targets the Twitter app; Twitter Kit falls back to a web intent when that app
            // is missing.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.twitter.android");
            intent.putExtra(Intent.EXTRA_TEXT, content.toString());
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }
    }
}
