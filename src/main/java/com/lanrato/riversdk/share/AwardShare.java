/*
 * Contract for an award-bearing share: share starts it with config, award info, image uri and
 * callback; onActivityResult forwards Activity results; dispose releases it.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

public interface AwardShare {
    void share(Activity activity, ShareConfig config, ShareAwardInfo awardInfo, Uri imagUri, SDKCallback callback);

    void dispose(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
