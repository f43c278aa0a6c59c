/*
 * Exposes LINE image and link sharing through the SocialHandler contract by delegating to
 * LineWrapper. Each share adapts LineCallback onto RequestCallback: success becomes an empty
 * Bundle, and failures keep the wrapper's code and message. Neither share reads the platform
 * config argument.
 */
package com.lanrato.riversdk.functions.line.handler;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.d0.ShareContent;
import com.lanrato.riversdk.functions.line.LineWrapper;
import com.lanrato.riversdk.functions.line.callback.LineCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

@RiverRoute(path = "/line/social")
public class LineSocialHandler extends SocialHandler {
    private static final String TAG = "LineSocialHandler";

    private LineWrapper lineWrapper;

    public LineSocialHandler() {
        lineWrapper = new LineWrapper();
    }

    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, Uri imgUri, final RequestCallback<Bundle> listener) {
        // LINE takes the image as a path; a null uri gives a null path, which lineSharePhoto
        // reports as a failure.
        String imagePath = imgUri == null ? null : imgUri.getPath();
        LogHelper.i(TAG, "share imgPath = " + imagePath);
        // Without a wrapper or a listener, nothing is shared and nothing is reported.
        if (lineWrapper == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        // The wrapper reports on this same thread, right after startActivity returns or throws.
        lineWrapper.lineSharePhoto(activity, imagePath, new LineCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The wrapper's Boolean is dropped; success only means LINE's activity was
                // started.
                listener.onSuccess(new Bundle());
            }

            @Override
            public void onFailed(int errorCode, String message) {
                listener.onFailure(errorCode, message);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, ShareContent content, final RequestCallback<Bundle> listener) {
        LogHelper.i(TAG, "share content = " + (content == null ? "null" : content.toString()));
        if (lineWrapper == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        // A null content returns without any callback, unlike an empty image path, which is
        // reported as a failure.
        if (content == null) {
            return;
        }
        // Null title or contentUrl fields are turned into the text "null" inside the share
        // URI.
        lineWrapper.lineShare(activity, content.title, content.contentUrl, new LineCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                listener.onSuccess(new Bundle());
            }

            @Override
            public void onFailed(int errorCode, String message) {
                listener.onFailure(errorCode, message);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public boolean isSupportShare() {
        return true;
    }

    @Override
    public String getName() {
        return "LineSocial";
    }

    @Override
    public void init(Context context) {

    }
}
