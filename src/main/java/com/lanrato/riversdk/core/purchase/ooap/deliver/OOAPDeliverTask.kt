/*
 * Runs a resupply delivery through the base DeliverTask and repeats the request itself, up to two
 * attempts in total. It relays success, failure and cancel to the callback supplied by the caller.
 * On failure it also shows a resupply error dialog over the current activity. A flag shared by all
 * instances skips a new dialog while one is already showing.
 */
package com.lanrato.riversdk.core.purchase.ooap.deliver

import android.app.Activity
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.purchase.ServerAction
import com.lanrato.riversdk.resupply.ResupplyCallback
import com.lanrato.riversdk.resupply.ResupplyErrorCallback
import com.lanrato.riversdk.resupply2.ResupplyHelper
import com.lanrato.riversdk.u.ResupplyInfo
import com.lanrato.riversdk.u.ResupplyResult
import com.lanrato.riversdk.v.DeliverTask
import org.json.JSONObject

class OOAPDeliverTask(name: String, resupplyInfo: ResupplyInfo, val callback: ResupplyCallback<JSONObject>) :
    DeliverTask(name, resupplyInfo) {

    private val MAX_RETRY_TIME = 2//最多请求2次
    /**
     * Counts attempts already made, starting at 1 for the first run. With MAX_RETRY_TIME at 2, run
     * executes the base request at most twice.
     */
    private var retryTime = 1//已经补发的次数

    companion object {

        /**
         * 防止同时显示多个补单失败弹窗
         */
        @Volatile
        private var isShowingErrorDialog: Boolean = false
    }

    init {
        dontRetry()
        // This local callback shadows the constructor property. It is the one registered with the
        // base task, and it forwards each outcome to the caller's callback through
        // this@OOAPDeliverTask.
        val callback = object : ResupplyCallback<JSONObject> {
            override fun onResupplySuccess(result: JSONObject, resupplyInfo: ResupplyInfo) {
                //补发成功
                this@OOAPDeliverTask.callback.onResupplySuccess(result, resupplyInfo)
            }

            override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo) {
                //补发失败弹窗
                val activity = RiverSDKApplicationProxy.getCurrentActivity()
                // The dialog is requested before the caller's failure callback runs.
                showErrorDialog(activity)
                this@OOAPDeliverTask.callback.onResupplyFailure(error, resupplyInfo)
            }

            override fun onResupplyCancel() {
                this@OOAPDeliverTask.callback.onResupplyCancel()
            }

        }
        registerCallback(callback)
    }

    /**
     * A result without data counts as a failure. Example: the first attempt fails, retryTime is 1,
     * not 2, so it becomes 2 and run recurses. A second failure then returns that result
     * unchanged.
     */
    override fun run(serverAction: ServerAction): ResupplyResult {
        val result = super.run(serverAction)
        if (result.hasData()) {//得到了json数据表示成功
            return result
        } else {
            //补发失败,自动重新补发
            if (retryTime == MAX_RETRY_TIME) {//达到最大次数，返回失败
                return result
            }
            retryTime++
            return run(serverAction)
        }
    }

    fun showErrorDialog(activity: Activity) {
        // Every dialog outcome (confirm, cancel or error) resets the flag, so a later failure can
        // show the dialog again.
        if (isShowingErrorDialog) {
            return
        }
        isShowingErrorDialog = true
        ResupplyHelper.asyncPurchaseResupplyCallback(activity, object : ResupplyErrorCallback() {
            override fun onConfirm() {
                isShowingErrorDialog = false
            }

            override fun onCancel() {
                isShowingErrorDialog = false
            }

            override fun onError(e: Exception?) {
                isShowingErrorDialog = false
            }

        })
    }

}
