/*
 * Facebook button: reports FACEBOOK_TYPE so taps share through SocialShareManager under that type,
 * and supplies the string and drawable ids ResourceUtils returns for its names; both getters run
 * inside BaseShareButton's constructor.
 */
package com.lanrato.riversdk.global.share.view.btn

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType

class FacebookShareButton(activity: Activity, shareParams: ShareParams, shareCallback:SDKCallback) : BaseShareButton(activity, shareParams, shareCallback) {
    override fun getShareType(): SocialType {
        return SocialType.FACEBOOK_TYPE
    }

    override fun getShareAppName(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_share_type_facebook")
    }

    override fun geShareAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_fb_share_icon")
    }
}
