/*
 * Receives the result of sharing a Kakao photo file. On success it forwards the returned resource
 * URL to KakaoShare.shareImageUrl as a second, content share. On cancel or failure it reports
 * through the task's KakaoShare helpers and callback.
 */
package com.lanrato.riversdk.core.share.simple;

import android.os.Bundle;

import com.lanrato.riversdk.callback.RequestCallback;

import java.util.Map;

class KakaoPhotoCallback implements RequestCallback<Bundle> {
    final KakaoPhotoTask task;

    KakaoPhotoCallback(final KakaoPhotoTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        this.task.kakaoShare.handleCancelCallback(this.task.applicationContext, this.task.callback);
    }

    @Override
    public void onError(int errorCode, String errorMessage, Map<String, Object> extraParams) {
        this.onFailure(errorCode, errorMessage);
    }

    @Override
    public void onFailure(int retCode, String retMsg) {
        // The caller gets code 0 here whatever retCode was; retCode only decides whether the store
        // page opens.
        this.task.kakaoShare.handleFailedCallback(0, retMsg, this.task.callback);
        if (retCode == -2) {
            this.task.kakaoShare.startMarketDefault(this.task.activity);
        }
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // The URL returned for the shared file becomes the image URL of a follow-up content share;
        // the caller's result arrives from that share's callback, not from here.
        String imgUrl = bundle.getString("RESOURCE_URL");
        this.task.kakaoShare.shareImageUrl(this.task.activity, this.task.title, imgUrl, this.task.callback);
    }
}
