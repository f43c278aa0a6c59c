// Stand-in for Facebook's com.facebook.share.widget.MessageDialog: sending content to Messenger succeeds at once, with a post id made from the content like ShareDialog's.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class MessageDialog {

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here; Facebook's returns false when Messenger cannot show it.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(ShareDialog.postIdOf(content)));
        }
    }
}
