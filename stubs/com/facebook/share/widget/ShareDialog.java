// Stand-in for Facebook's com.facebook.share.widget.ShareDialog: showing content shares it at once; the post id is "{user id}_{number made from the shared url or images}".
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here, whereas the real check depends on the content type and on what the device
     * can show.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(postIdOf(content)));
        }
    }

    static String postIdOf(ShareContent content) {
        StringBuilder key = new StringBuilder();
        if (content.getContentUrl() != null) {
            key.append(content.getContentUrl());
        }
        if (content instanceof SharePhotoContent) {
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                key.append('|').append(photo.getImageUrl());
            }
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        String userId = token == null ? "0" : token.getUserId();
        return userId + "_" + Math.abs((long) key.toString().hashCode());
    }
}
