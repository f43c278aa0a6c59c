/*
 * Declares the operations one share channel provides: a default share, a link, a photo or a title
 * alone, each reporting its result to an SDKCallback, plus hooks that forward activity results and
 * release it through a Context.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;

public interface SimpleShare {
    void dispose(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void shareDefault(Activity activity, String title, Uri imgUri, String imgUrl, String shareUrl, SDKCallback callback);

    void shareLink(Activity activity, String title, String url, SDKCallback callback);

    void sharePhoto(Activity activity, String title, Uri imgUri, SDKCallback callback);

    void shareTitle(Activity activity, String title, SDKCallback callback);
}
