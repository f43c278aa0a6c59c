/*
 * Shares through Android's system chooser instead of a platform SDK. Each method builds an
 * ACTION_SEND intent, wraps it in a chooser titled with the title, and starts the chooser only if
 * some activity resolves the base intent. Success, code 1 with a "msg" entry, is reported as soon
 * as the chooser starts, before the user picks a target or shares anything. When nothing resolves,
 * the cancel handler runs instead. No socialAction is set here, and getThirdPackageName returns an
 * empty string.
 */
package com.lanrato.riversdk.core.share.simple

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback

class SystemSimpleShare : BaseSocialShare() {

    /**
     * 调用系统分享功能，分享文字、链接及图片
     */
    override fun shareDefault(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        imgUrl: String?,
        link: String?,
        callback: SDKCallback?
    ) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            if (!link.isNullOrEmpty()) {
                // Title and link are joined by a newline: title "Hi" and link "L" give "Hi\nL".
                // With no link, the title alone is sent.
                putExtra(Intent.EXTRA_TEXT, "$title\n$link")
            } else {
                putExtra(Intent.EXTRA_TEXT, title)
            }
            if (imgUri != null) {
                putExtra(Intent.EXTRA_STREAM, imgUri)
                type = "image/*"
            }
        }
        val chooser = Intent.createChooser(intent, title)
        // The check is made on the base intent, not on the chooser, because the chooser itself
        // always resolves.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(chooser)
            val secondaryData: MutableMap<String, String> = mutableMapOf()
            val successMsg = ResourceUtils.getString(
                activity.applicationContext, "r1_social_share_success"
            )
            secondaryData["msg"] = successMsg
            // Code 1 here means only that the chooser opened.
            callback?.onResult(1, secondaryData)
        } else {
            val errorMessage = "shareDefault the params is empty!"
            LogHelper.e(TAG, errorMessage)
            // When no app can handle the intent, the caller gets a cancel result, not a failure
            // result.
            handleCancelCallback(activity.applicationContext, callback)
        }
    }

    /**
     * 调用系统分享功能，分享链接
     */
    override fun shareLink(
        activity: Activity,
        title: String?,
        url: String?,
        callback: SDKCallback?
    ) {
        LogHelper.e(TAG, "shareLink, message: $title, url: $url")
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            // The url is appended without an empty check, so title "Hi" and url null give the text
            // "Hi\nnull".
            putExtra(Intent.EXTRA_TEXT, "$title\n$url")
        }
        val chooser = Intent.createChooser(intent, title)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(chooser)
            val secondaryData: MutableMap<String, String> = mutableMapOf()
            val successMsg = ResourceUtils.getString(
                activity.applicationContext, "r1_social_share_success"
            )
            secondaryData["msg"] = successMsg
            callback?.onResult(1, secondaryData)
        } else {
            val errorMessage = "shareDefault the params is empty!"
            LogHelper.e(TAG, errorMessage)
            handleCancelCallback(activity.applicationContext, callback)
        }
    }

    override fun getThirdPackageName(): String {
        return ""
    }

    /**
     * 调用系统分享功能，分享文字及图片
     */
    override fun sharePhoto(
        activity: Activity,
        title: String?,
        imgUri: Uri?,
        callback: SDKCallback?
    ) {
        LogHelper.e(TAG, "sharePhoto")
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            // Only the title goes in as text; sharePhoto sends no link.
            putExtra(Intent.EXTRA_TEXT, title)
            if (imgUri != null) {
                putExtra(Intent.EXTRA_STREAM, imgUri)
                type = "image/*"
            }
        }
        val chooser = Intent.createChooser(intent, title)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(chooser)
            val secondaryData: MutableMap<String, String> = mutableMapOf()
            val successMsg = ResourceUtils.getString(
                activity.applicationContext, "r1_social_share_success"
            )
            secondaryData["msg"] = successMsg
            callback?.onResult(1, secondaryData)
        } else {
            val errorMessage = "shareDefault the params is empty!"
            LogHelper.e(TAG, errorMessage)
            handleCancelCallback(activity.applicationContext, callback)
        }
    }

    /**
     * 调用系统分享，分享文字
     */
    override fun shareTitle(activity: Activity, title: String?, callback: SDKCallback?) {
        // With all other arguments null, shareDefault sends the title alone as text/plain.
        shareDefault(activity, title, null, null, null, callback)
    }

    companion object {
        const val TAG = "SystemSimpleShare"
    }
}
