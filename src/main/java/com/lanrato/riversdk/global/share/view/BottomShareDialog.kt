/*
 * Shows a bottom-anchored dialog with one horizontal row of share buttons, one per entry of the
 * thirdShareList setting from GlobalUserInformation. The init block sets up the window, inflates
 * the layout and gives the RecyclerView a ShareListAdapter whose holders each wrap a
 * BaseShareButton built by ShareTypeUtils. A button reporting status 1 dismisses the dialog. When
 * the list is null or empty, the ShareParams listener gets status 0 with a message and the dialog
 * dismisses itself instead.
 */
package com.lanrato.riversdk.global.share.view

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.share.view.btn.BaseShareButton
import com.lanrato.riversdk.global.share.view.btn.ShareParams

class BottomShareDialog(private val activity: Activity, private val dialogParams: ShareParams): BaseDialog(
    activity, ResourceUtils.getStyleId(activity, "r1_sdk_faq_dialog_style")) {
    private var rvShareList: RecyclerView? = null

    init {
        setBackgroundAlpha(0.4f)
        setCanceledOnTouchOutside(true)
        initWindow()
        val contentView = LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId(
                context,
                "g1_sdk_share_bottom_dialog"
            ), null)
        setContentView(contentView)

        rvShareList = contentView.findViewById(ResourceUtils.getResourceId(context, "rv_share_list"))
        // Set before addShareBtn assigns the adapter, so buttons lay out left to right in one
        // scrollable row.
        rvShareList?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        addShareBtn()
    }

    private fun addShareBtn() {
        val sdkConfig = GlobalUserInformation.getInstance().loadSettings(activity)
        // Null entries are dropped; a null thirdShareList keeps shareList null, which the when
        // treats like an empty list.
        val shareList: List<String>? = sdkConfig.thirdShareList?.filterNotNull()
        LogHelper.d(TAG, "shareList: $shareList")

        when {
            shareList.isNullOrEmpty() -> {
                handleListEmpty()
            }
            else -> {
                rvShareList?.adapter = ShareListAdapter(activity, shareList, dialogParams)
            }
        }
    }

    /**
     * 分享列表为空，回调不支持并关闭弹窗
     */
    private fun handleListEmpty() {
        LogHelper.e(TAG, "shareList is null or empty")
        val returnMap = mutableMapOf<String, String>()
        returnMap["msg"] = "This feature is not supported yet"
        // Runs from init, so the listener is told while the dialog is still being constructed.
        dialogParams.shareListener.finish(0, returnMap)
        dismiss()
    }

    private fun initWindow() {
        this.window?.setGravity(Gravity.BOTTOM)
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.window?.setDecorFitsSystemWindows(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window?.setWindowAnimations(ResourceUtils.getStyleId(context, "r1_sdk_faq_dialog_style")) //设置窗口弹出动画
    }

    inner class ShareListAdapter(
        private val activity: Activity,
        private val shareList: List<String>,
        private val dialogParams: ShareParams)
        : RecyclerView.Adapter<ShareListAdapter.ShareViewHolder>(){

        inner class ShareViewHolder(imageView: BaseShareButton) : RecyclerView.ViewHolder(imageView)

        override fun getItemCount(): Int {
            return shareList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
            // viewType equals the position (see getItemViewType), so this reads the entry for this
            // row, normalized in spacing and case before SocialType.toSocialType resolves it.
            val shareType = shareList[viewType].trim().lowercase()
            LogHelper.i(TAG,"onCreateViewHolder: viewType:$viewType shareType:$shareType")
                val item = ShareTypeUtils.createShareButton(
                    activity,
                    SocialType.toSocialType(shareType),
                    dialogParams,
                    object : SDKCallback() {
                        override fun onResult(statusCode: Int, params: Map<String, String>) {
                            when (statusCode) {
                                // Only status 1 closes the dialog; BaseShareButton reports every
                                // code to the ShareParams listener itself.
                                1 -> {
                                    this@BottomShareDialog.dismiss()
                                }
                            }
                        }
                    }
                )
            // Draws each button at 80 percent of its laid-out size.
            item.scaleX = 0.8f
            item.scaleY = 0.8f
            return ShareViewHolder(item)
        }

        override fun getItemViewType(position: Int) : Int {
            // Every position gets its own view type, so a holder is never reused for another
            // entry; onBindViewHolder can stay empty because each button is fully set up when
            // created.
            return position
        }

        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {

        }
    }

    companion object {
        private const val TAG = "BottomShareDialog"
    }
}
