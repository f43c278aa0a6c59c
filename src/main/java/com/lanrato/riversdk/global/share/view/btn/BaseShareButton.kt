/*
 * Base view for one share target: it inflates a shared button layout into itself, shows the name
 * and icon each subclass supplies, and on tap hands ShareParams to SocialShareManager for the
 * subclass's SocialType. The result is fanned out twice: status 1 also goes to the shareCallback
 * given at construction and is tracked, and every status goes to the ShareParams listener with the
 * socialType name added.
 */
package com.lanrato.riversdk.global.share.view.btn

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.share.SocialShareManager
import com.lanrato.riversdk.core.share.SocialType

abstract class BaseShareButton(val activity: Activity, private val shareParams: ShareParams, private val shareCallback: SDKCallback): RelativeLayout(activity) {
    private var rlShare: RelativeLayout? = null
    private var ivShare: ImageView? = null
    private var tvName: TextView? = null
    private var contentView : View? = null

    abstract fun getShareType(): SocialType
    @StringRes
    abstract fun getShareAppName(): Int
    @DrawableRes
    abstract fun geShareAppIconResId(): Int

    init {
        // Runs during superclass construction, so the abstract getters are called before any
        // subclass property is initialized; overrides must use only context or constants.
        initView()
    }

    private fun initView(){
        contentView = View.inflate(
            context,
            ResourceUtils.getLayoutId(context,"g1_sdk_share_button"),
            this)

        rlShare = contentView?.findViewById(ResourceUtils.getResourceId(context, "rl_share"))
        ivShare = contentView?.findViewById(ResourceUtils.getResourceId(context, "iv_share"))
        tvName = contentView?.findViewById(ResourceUtils.getResourceId(context, "tv_share_app_name"))
        tvName?.text = context.getText(getShareAppName())
        ivShare?.setImageResource(geShareAppIconResId())
        rlShare?.setOnClickListener {
            share(shareParams)
        }
    }

    fun share(shareParams: ShareParams) {
        val socialType = getShareType()
        // One tracking event is sent on every tap, before the share starts; a second one with "1"
        // follows only on status 1.
        RiverDataMonitor.getInstance().trackShare(socialType, "0")
        SocialShareManager.getInstance().shareContent(
            activity,
            socialType,
            shareParams.text,
            shareParams.link,
            shareParams.imageUri,
            shareParams.imageUrl,
            object : SDKCallback() {
                override fun onResult(statusCode: Int, params: MutableMap<String, String>) {
                    when (statusCode) {
                        1 -> {
                            shareCallback.onResult(statusCode, params)
                            RiverDataMonitor.getInstance().trackShare(socialType, "1")
                        }
                    }

                    // Added for every status code, overwriting any socialType key the share result
                    // already carried.
                    params["socialType"] = socialType.simpleName ?: ""
                    shareParams.shareListener.finish(statusCode, params)
                }

            })

    }
}
