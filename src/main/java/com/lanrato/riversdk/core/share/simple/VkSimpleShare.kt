/*
 * Shares to VK through a SocialShare fixed to the VK platform, but the user first sees a
 * VkPreviewDialog. Each public entry point makes sure the shared VK config is enabled, using an
 * integer resource when it is not, and then calls showPreviewDialog. showPreviewDialog builds the
 * preview message from the title and link and shows the dialog on the UI thread. Confirming calls
 * share, and cancelling reports a cancel. The vkPreviewDialog field links the two: every result
 * callback in share dismisses the dialog before it notifies the caller.
 */
package com.lanrato.riversdk.core.share.simple

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.social.SocialShare
import com.lanrato.riversdk.callback.RequestCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.view.VkPreviewDialog
import com.lanrato.riversdk.d0.ShareContent

class VkSimpleShare : BaseSocialShare() {

    /**
     * Holds the last preview dialog shown; it stays null until showPreviewDialog first runs on the
     * UI thread.
     */
    private var vkPreviewDialog: VkPreviewDialog? = null

    init {
        this.socialAction = SocialShare().setPlatform(PlatformInfo.Platform.VK)
    }

    /**
     * Examples: (null, "L") gives "L", ("Hi", null) gives "Hi", ("Hi", "L") gives "Hi\nL", and two
     * empty values give "". This string is used only as the dialog's message.
     */
    private fun constructMessage(message: String?, urlString: String?): String {
        return if (message.isNullOrEmpty() && urlString.isNullOrEmpty()) {
            ""
        } else if (message.isNullOrEmpty()) {
            // urlString is non-empty here because the first branch already took the case where
            // both are empty.
            urlString!!
        } else if (urlString.isNullOrEmpty()) {
            message
        } else {
            "$message\n$urlString"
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
        // ShareContent gets the raw title and link as separate fields, not the combined preview
        // message. The second field is always empty.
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
                    // The `?.` makes each dismiss a no-op when no dialog has been shown yet.
                    vkPreviewDialog?.dismiss()
                    val backData: MutableMap<String, String> = mutableMapOf()
                    val successMsg = ResourceUtils.getString(
                        applicationContext, "r1_social_share_success"
                    )
                    backData["msg"] = successMsg
                    callback?.onResult(1, backData)
                }

                override fun onCancel() {
                    vkPreviewDialog?.dismiss()
                    handleCancelCallback(applicationContext, callback)
                }

                override fun onError(
                    errorCode: Int,
                    errorMsg: String,
                    errorData: Map<String, Any?>
                ) {
                    vkPreviewDialog?.dismiss()
                    // errorData is dropped, and onFailure dismisses the dialog a second time
                    // before it reports the failure.
                    onFailure(errorCode, errorMsg)
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    vkPreviewDialog?.dismiss()
                    // Unlike the Naver share, no error code opens a market page here.
                    handleFailedCallback(errorCode, errorMsg, callback)
                }
            })
    }

    /**
     * 打开VK分享预览页面
     */
    private fun showPreviewDialog(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        val message = constructMessage(title, link)
        val shareParams = VkPreviewDialog.ShareParams(
            message,
            imgUrl,
            imgUri,
            object : VkPreviewDialog.VkCallback {
                // Confirming passes the original arguments to share; the preview message is not
                // reused.
                override fun onConfirm() {
                    share(activity, title, imgUri, imgUrl, link, callback)
                }

                override fun onCancel() {
                    // A cancel from the preview reports a cancel without ever calling SocialShare.
                    handleCancelCallback(activity.applicationContext, callback)
                }
            },
        )
        // Each call replaces the stored reference. A dialog shown earlier is no longer dismissed
        // by later share results. The game may share from the SDK's pool thread, so the dialog is
        // built and shown on the main thread.
        activity.runOnUiThread {
            vkPreviewDialog = VkPreviewDialog(activity, shareParams)
            vkPreviewDialog?.show()
        }
    }

    override fun shareDefault(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        // The `!!` throws if platformConfigs has no VK entry.
        val config = PlatformInfo.platformConfigs[PlatformInfo.Platform.VK]!!
        if (!config.isConfigured()) {
            val vkAppId = ResourceUtils.getIntegerId(
                activity.applicationContext, "com_vk_sdk_AppId"
            )
            // A resource id of 0 means the VK app id is missing. This case goes to the cancel
            // handler, not the failure handler.
            if (vkAppId != 0) {
                // VK is enabled before the dialog is shown, so the config is already set when the
                // user confirms.
                PlatformInfo.enableVk(vkAppId)
                showPreviewDialog(activity, title, imgUri, imgUrl, link, callback)
            } else {
                val errorMessage = "shareDefault the params is empty!"
                LogHelper.e(TAG, errorMessage)
                handleCancelCallback(activity.applicationContext, callback)
            }
        } else {
            showPreviewDialog(activity, title, imgUri, imgUrl, link, callback)
        }
    }

    /**
     * 打开VK分享预览页面
     */
    override fun shareLink(
        activity: Activity,
        title: String?,
        url: String?,
        callback: SDKCallback?
    ) {
        val config = PlatformInfo.platformConfigs[PlatformInfo.Platform.VK]!!
        if (!config.isConfigured()) {
            val vkAppId = ResourceUtils.getIntegerId(
                activity.applicationContext, "com_vk_sdk_AppId"
            )
            if (vkAppId != 0) {
                PlatformInfo.enableVk(vkAppId)
                // A link share has no image, so the dialog shows only the combined title and link.
                showPreviewDialog(activity, title, null, null, url, callback)
            } else {
                val errorMessage = "shareLink the params is empty!"
                LogHelper.e(TAG, errorMessage)
                handleCancelCallback(activity.applicationContext, callback)
            }
        } else {
            showPreviewDialog(activity, title, null, null, url, callback)
        }
    }

    override fun getThirdPackageName(): String {
        return "com.vkontakte.android"
    }

    /**
     * 打开VK分享预览页面
     */
    override fun sharePhoto(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        callback: SDKCallback?
    ) {
        val config = PlatformInfo.platformConfigs[PlatformInfo.Platform.VK]!!
        if (!config.isConfigured()) {
            val vkAppId = ResourceUtils.getIntegerId(
                activity.applicationContext, "com_vk_sdk_AppId"
            )
            if (vkAppId != 0) {
                PlatformInfo.enableVk(vkAppId)
                // A photo share has no link, so the preview message is the title alone.
                showPreviewDialog(activity, title, imgUri, null, null, callback)
            } else {
                val errorMessage = "shareDefault the params is empty!"
                LogHelper.e(TAG, errorMessage)
                handleCancelCallback(activity.applicationContext, callback)
            }
        } else {
            showPreviewDialog(activity, title, imgUri, null, null, callback)
        }
    }

    /**
     * 打开VK分享预览页面
     */
    override fun shareTitle(activity: Activity, title: String?, callback: SDKCallback?) {
        // With only a title, the preview message equals the title and ShareContent carries nothing
        // else.
        shareDefault(activity, title, null, null, null, callback)
    }

    companion object {
        const val TAG = "VkSimpleShare"
    }
}
