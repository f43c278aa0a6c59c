/*
 * Messenger button: reports MESSENGER_TYPE for sharing and supplies the label and icon ids
 * ResourceUtils resolves from its names, read once while BaseShareButton's constructor builds the
 * view.
 */
package com.lanrato.riversdk.global.share.view.btn

import android.app.Activity
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType

class MessengerShareButton(activity: Activity, shareParams: ShareParams, shareCallback: SDKCallback) : BaseShareButton(activity, shareParams, shareCallback) {
    override fun getShareType(): SocialType {
        return SocialType.MESSENGER_TYPE
    }

    override fun getShareAppName(): Int {
        return ResourceUtils.getStringId(context, "g1_sdk_share_type_messenger")
    }

    override fun geShareAppIconResId(): Int {
        return ResourceUtils.getDrawableId(context, "g1_sdk_messenger_share_icon")
    }
}
