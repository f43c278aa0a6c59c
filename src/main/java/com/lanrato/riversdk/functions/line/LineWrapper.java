package com.lanrato.riversdk.functions.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.functions.line.callback.LineCallback;

public class LineWrapper {

    public static final String TAG = "LineWrapper";
    public static final int SUCCESS = 1;
    public static final int FAILED = 0;
    /**
     * Codes passed as errorCode; only FAILED is used in this class.
     */
    public static final int CANCEL = -1;

    /**
     * 分享照片
     *
     * @param imgPath 图片的路径
     */
    public void lineSharePhoto(Activity activity, String imgPath, LineCallback<Boolean> lineCallback) {
        LogHelper.i(TAG, "lineSharePhoto imgPath = " + imgPath);
        // An empty path is rejected before any intent is built, and here a null callback is
        // tolerated.
        if (StringVerifyUtil.isEmpty(imgPath)) {
            if (lineCallback != null) {
                // 执行失败的回调
                lineCallback.onFailed(FAILED, "image path is empty!!");
            }
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The image path is appended directly after the msg/image prefix, without encoding.
        intent.setData(Uri.parse("line://msg/image" + imgPath));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            lineCallback.onFailed(FAILED, e.toString());
            return;
        }
        lineCallback.onSuccess(true);
    }

    /**
     * 分享分享链接
     *
     * @param description 分享的描述文件
     * @param shareLink   分享的链接
     */
    public void lineShare(Activity activity, String description, String shareLink, LineCallback<Boolean> lineCallback) {
        LogHelper.i(TAG, "lineSharePhoto desc = " + description + " shareLink = " + shareLink);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Description and link are joined by two spaces and encoded as one path segment, so a
        // link's query reaches LINE whole.
        intent.setData(Uri.parse("line://msg/text/" + Uri.encode(description + "  " + shareLink)));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            lineCallback.onFailed(FAILED, e.toString());
            return;
        }
        lineCallback.onSuccess(true);
    }

}
