/*
 * Carries the share content and the listener that BaseShareButton notifies with every share
 * result.
 */
package com.lanrato.riversdk.global.share.view.btn

import android.net.Uri
import com.lanrato.riversdk.global.share.view.ShareDialogListener

data class ShareParams(
    val text: String,
    val link: String,
    val imageUrl: String?,
    val imageUri: Uri?,
    val shareListener: ShareDialogListener
)
