/*
 * Maps a SocialType to the matching BaseShareButton subclass, passing the activity, share
 * parameters and callback through unchanged; BottomShareDialog calls it once per list entry to
 * build each row button.
 */
package com.lanrato.riversdk.global.share.view

import android.app.Activity
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.global.share.view.btn.BaseShareButton
import com.lanrato.riversdk.global.share.view.btn.FacebookShareButton
import com.lanrato.riversdk.global.share.view.btn.KakaoShareButton
import com.lanrato.riversdk.global.share.view.btn.LineShareButton
import com.lanrato.riversdk.global.share.view.btn.MessengerShareButton
import com.lanrato.riversdk.global.share.view.btn.NaverShareButton
import com.lanrato.riversdk.global.share.view.btn.ShareParams
import com.lanrato.riversdk.global.share.view.btn.SystemShareButton
import com.lanrato.riversdk.global.share.view.btn.TwitterShareButton
import com.lanrato.riversdk.global.share.view.btn.VKShareButton

object ShareTypeUtils {
    /**
     * The callback given here is invoked by the button only when a share reports status 1.
     */
    fun createShareButton(activity: Activity, socialType: SocialType, dialogParams: ShareParams, shareCallback: SDKCallback): BaseShareButton {
        // The when has no else branch, so every SocialType value needs a branch here for this to
        // compile; each branch returns a new button instance, and adding a type means adding a
        // button class and a branch.
        return when (socialType) {
            SocialType.FACEBOOK_TYPE -> { FacebookShareButton(activity, dialogParams, shareCallback) }
            SocialType.KAKAO_TYPE -> { KakaoShareButton(activity, dialogParams, shareCallback) }
            SocialType.Naver_TYPE -> { NaverShareButton(activity, dialogParams, shareCallback) }
            SocialType.LINE_TYPE -> { LineShareButton(activity, dialogParams, shareCallback) }
            SocialType.MESSENGER_TYPE -> { MessengerShareButton(activity, dialogParams, shareCallback) }
            SocialType.TWITTER_TYPE -> { TwitterShareButton(activity, dialogParams, shareCallback) }
            SocialType.SYSTEM_TYPE -> { SystemShareButton(activity, dialogParams, shareCallback) }
            SocialType.VK_TYPE -> { VKShareButton(activity, dialogParams, shareCallback) }
        }
    }
}
