/*
 * Shared base for the platform share classes. Each subclass assigns socialAction in its
 * constructor. The base forwards activity results and disposal to it, opens the store listing for
 * the subclass's package, and builds the result maps handed to SDKCallback for failure and cancel.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.social.SocialShare;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSocialShare implements SimpleShare {
    /**
     * Set by each subclass constructor; the null checks below keep forwarding harmless if it is
     * unset.
     */
    protected SocialShare socialAction;

    abstract String getThirdPackageName();

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
        if (socialAction != null)
            socialAction.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void dispose(Context context) {
        if (socialAction != null)
            socialAction.dispose(context);
    }

    public void startMarketDefault(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + getThirdPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this start from a non-activity context as well as from the Activity
            // the subclasses pass.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e("startMarketDefault", e.toString());
        }
    }

    public void handleFailedCallback(int retcode, String msg, SDKCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        callback.onResult(retcode, data);
    }

    public void handleCancelCallback(Context context, SDKCallback callback) {
        String msg = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        // Cancel is always reported with code -1 and a localized message looked up by resource
        // name.
        callback.onResult(-1, data);
    }

}
