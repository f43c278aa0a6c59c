/*
 * Base class for share handlers. Its default share with award info only logs an error saying the
 * operation is unsupported, so subclasses override it to support that kind of share.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

public abstract class AbstractShareHandler implements AwardShare {
    @Override
    public void share(Activity activity, ShareConfig config, ShareAwardInfo awardInfo, Uri imagUri, SDKCallback callback) {
        LogHelper.e("the operate is not supported!!");
    }
}
