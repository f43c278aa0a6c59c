/*
 * Runnable that KakaoShare.sharePhoto hands to TaskExecutor. It resolves the image Uri to a file
 * path and prepares that path. It then passes the file to the Kakao SocialShare with a
 * KakaoPhotoCallback, which reads this task's fields to continue or report the share.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.FilePathHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;

class KakaoPhotoTask implements Runnable {
    final KakaoShare kakaoShare;
    final Activity activity;
    final Uri imgUri;
    final SDKCallback callback;
    /**
     * Used for the cancel message lookup; activity is kept separately for opening the store page
     * and for the follow-up share.
     */
    final Context applicationContext;
    final String title;

    KakaoPhotoTask(final KakaoShare kakaoShare,
                   final Activity activity,
                   final Uri imgUri,
                   final SDKCallback callback,
                   final Context applicationContext,
                   final String title) {
        this.kakaoShare = kakaoShare;
        this.activity = activity;
        this.imgUri = imgUri;
        this.callback = callback;
        this.applicationContext = applicationContext;
        this.title = title;
    }

    @Override
    public void run() {
        // This runs inside run(), so the Uri-to-path work happens on whatever thread TaskExecutor
        // uses rather than inside sharePhoto.
        String imgPath = FileUtils.getFilePathFromUri(this.activity, imgUri);
        FilePathHelper.ensureFilePath(imgPath);
        kakaoShare.socialAction.shareFile(this.activity, imgPath, new KakaoPhotoCallback(this));
    }
}
