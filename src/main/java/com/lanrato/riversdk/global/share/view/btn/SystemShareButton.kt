/*
 * Button for SYSTEM_TYPE, labelled and iconed with the "more" string and drawable ids from
 * ResourceUtils; like its siblings, its getters run during BaseShareButton's constructor and rely
 * only on context.
 */
package com.lanrato.riversdk.global.share.view.btn

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType

class SystemShareButton(activity: Activity, shareParams: ShareParams, shareCallback: SDKCallback) : BaseShareButton(activity, shareParams, shareCallback) {
    override fun getShareType(): SocialType {
        return SocialType.SYSTEM_TYPE
    }

    override fun getShareAppName(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_share_type_more")
    }

    override fun geShareAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_more_share_icon")
    }
}
