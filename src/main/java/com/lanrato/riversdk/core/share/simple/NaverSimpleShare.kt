/*
 * Shares a title, image and link to Naver through a SocialShare fixed to the NAVER platform. Each
 * public entry point first runs initSdk, which fills the process-wide NAVER platform config from
 * string resources when it is not yet configured. It then calls share, which packs the arguments
 * into a ShareContent and turns SocialShare results into SDKCallback results. A missing config is
 * reported through handleFailedCallback with code 0. shareTitle reuses shareDefault with only a
 * title.
 */
package com.lanrato.riversdk.core.share.simple

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.social.SocialShare
import com.lanrato.riversdk.callback.RequestCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.AppUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.d0.ShareContent

class NaverSimpleShare : BaseSocialShare() {

    init {
        // socialAction is the inherited share action; it is set at construction, so every share
        // call on this instance goes to the NAVER platform.
        this.socialAction = SocialShare().setPlatform(PlatformInfo.Platform.NAVER)
    }

    /**
     * 初始化Sdk，检查并获取Naver初始化所需的配置信息，若参数为空则回调失败
     */
    private fun initSdk(
        activity: Activity,
        onSuccess: () -> Unit, onFailure: (errorMessage: String) -> Unit
    ) {
        // The `!!` throws a NullPointerException if platformConfigs has no NAVER entry. The config
        // is shared, so state stored by one instance is seen by every other instance.
        val config = PlatformInfo.platformConfigs[PlatformInfo.Platform.NAVER]!!
        if (!config.isConfigured()) {
            val applicationContext = activity.applicationContext
            val loungeId = ResourceUtils.getString(
                applicationContext, "riversdk_naver_cafeId"
            )
            val clientId = ResourceUtils.getString(
                applicationContext, "riversdk_naver_clientId"
            )
            val clientSecret = ResourceUtils.getString(
                applicationContext, "riversdk_naver_clientSecret"
            )
            // Only loungeId and clientId are logged; clientSecret is not written to the log.
            LogHelper.i(
                TAG,
                "sqSDKPresentNaverSDKMainView loungeId=$loungeId"
                        + " clientId=$clientId"
            )
            // All three parameters must be non-empty.
            if (clientId.isNotEmpty() && loungeId.isNotEmpty() && clientSecret.isNotEmpty()) {
                // The app name is read from the application context and stored with the three
                // resource values.
                PlatformInfo.setNaverConfig(
                    loungeId, clientId, clientSecret, AppUtils.getAppName(applicationContext)
                )
                onSuccess.invoke()
            } else {
                val errorMessage = "initSdk the params is empty!"
                LogHelper.e(TAG, "sharePhoto the params is empty!")
                onFailure.invoke(errorMessage)
            }
        } else {
            // When already configured, onSuccess runs at once with the stored values and no
            // resources are read again. Both branches call their callback inline, before initSdk
            // returns.
            onSuccess.invoke()
        }
    }

    private fun share(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        // The second field is always an empty string. Which other fields are null depends on the
        // entry point: shareLink fills only title and link, sharePhoto only title and imgUri, and
        // shareTitle only title.
        val shareContent = ShareContent(
            title,
            "",
            imgUrl,
            link,
            imgUri
        )
        val applicationContext = activity.applicationContext
        socialAction.shareContent(
            activity,
            shareContent,
            object : RequestCallback<Bundle?> {
                override fun onSuccess(result: Bundle?) {
                    // The result Bundle is ignored; success is code 1 with a map holding one "msg"
                    // entry taken from a string resource.
                    val backData: MutableMap<String, String> = mutableMapOf()
                    val successMsg = ResourceUtils.getString(
                        applicationContext, "r1_social_share_success"
                    )
                    backData["msg"] = successMsg
                    callback?.onResult(1, backData)
                }

                override fun onCancel() {
                    handleCancelCallback(applicationContext, callback)
                }

                override fun onError(
                    errorCode: Int,
                    errorMsg: String,
                    errorData: Map<String, Any?>
                ) {
                    // errorData is dropped and the error goes through onFailure, so both error
                    // paths get the same handling, including the -2 check.
                    onFailure(errorCode, errorMsg)
                }

                /**
                 * On error code -2, navigate to the app market page.
                 */
                override fun onFailure(errorCode: Int, errorMsg: String) {
                    // The failure result reaches the caller before the market page is opened.
                    handleFailedCallback(errorCode, errorMsg, callback)
                    if (errorCode == -2) {
                        startMarketDefault(activity)
                    }
                }
            })
    }

    override fun shareDefault(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        // initSdk runs its callbacks inline, so the share starts on the caller's thread. A config
        // failure uses code 0 with the initSdk message.
        initSdk(
            activity,
            onSuccess = {
                share(activity, title, imgUri, imgUrl, link, callback)
            },
            onFailure = { errorMsg ->
                handleFailedCallback(0, errorMsg, callback)
            }
        )
    }

    override fun shareLink(
        activity: Activity,
        title: String?,
        url: String?,
        callback: SDKCallback?
    ) {
        initSdk(
            activity,
            onSuccess = {
                share(activity, title, null, null, url, callback)
            },
            onFailure = { errorMsg ->
                handleFailedCallback(0, errorMsg, callback)
            }
        )
    }

    override fun getThirdPackageName(): String {
        return "com.nhn.android.navercafe"
    }

    override fun sharePhoto(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        callback: SDKCallback?
    ) {
        initSdk(
            activity,
            onSuccess = {
                share(activity, title, imgUri, null, null, callback)
            },
            onFailure = { errorMsg ->
                handleFailedCallback(0, errorMsg, callback)
            }
        )
    }

    override fun shareTitle(activity: Activity, title: String?, callback: SDKCallback?) {
        // With all other arguments null, only the title reaches ShareContent, after the same
        // initSdk check.
        shareDefault(activity, title, null, null, null, callback)
    }

    companion object {
        const val TAG = "NaverSimpleShare"
    }
}
