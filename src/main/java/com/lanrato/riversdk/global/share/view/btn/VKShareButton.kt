/*
 * Share button for VK: it tells BaseShareButton to share through SocialType.VK_TYPE and gives the
 * label and icon as Int ids looked up by resource name through ResourceUtils with the button's
 * context. The constructor passes all three arguments straight on to BaseShareButton.
 */
package com.lanrato.riversdk.global.share.view.btn

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType

/**
 * VK分享按钮
 */
class VKShareButton(activity: Activity, shareParams: ShareParams, shareCallback: SDKCallback) : BaseShareButton(activity, shareParams, shareCallback) {
    override fun getShareType(): SocialType {
        return SocialType.VK_TYPE
    }

    override fun getShareAppName(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_share_type_vk")
    }

    override fun geShareAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_vk_share_icon")
    }
}
