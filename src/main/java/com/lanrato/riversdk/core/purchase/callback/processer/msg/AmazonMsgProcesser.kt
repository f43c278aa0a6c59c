/*
 * Rewrites Amazon purchase error text in params["msg"] into the form "[key][code]message", using a
 * localized string. MessageParser splits the message into an error key, a numeric code and the
 * platform text. The code picks a string resource name from the table built in init. When that
 * resource resolves, its text replaces the platform text. Unparseable messages go straight to
 * dialogParams.content, while codes that are non-numeric or not in the table leave msg untouched.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.util.MessageParser

class AmazonMsgProcesser(ctx: Context?) : MessageProcessor {

    companion object {

        const val PURCHASE_FAILED_ALREADY_PURCHASED = 100031
        const val PURCHASE_FAILED_INVALID_SKU = 100032
        const val PURCHASE_FAILED_NOT_SUPPORTED = 100033
    }

    /**
     * Only the application context is kept; a null ctx leaves context null, and it is passed to
     * ResourceUtils as is.
     */
    private val context = ctx?.applicationContext
    /**
     * Maps a platform error code to a string resource name; a code that is not listed returns
     * null, which stops processing.
     */
    private val mPurchaseErrorTipsArray: SparseArray<String> = SparseArray(4);


    init {

        mPurchaseErrorTipsArray.put(PURCHASE_FAILED_ALREADY_PURCHASED, "r1_gp_purchase_error")//purchase error
        mPurchaseErrorTipsArray.put(PURCHASE_FAILED_INVALID_SKU, "r1_gp_item_unavailable")//item unavailable
        mPurchaseErrorTipsArray.put(PURCHASE_FAILED_NOT_SUPPORTED, "r1_gp_purchase_error")//purchase error
    }

    override fun onProcess(
        dialogParams: PurchaseErrorTipDialog.DialogParams2,
        statusCode: Int,
        params: MutableMap<String, String>
    ) {
        val message = params["msg"]
        val messageParams = MessageParser.parse(message)
        if (messageParams == null) {
            dialogParams.content = message
            return
        }
        val errorKey = messageParams[0]
        val errorCodeStr = messageParams[1]
        val errorMessage = messageParams[2]
        // -127 is a sentinel for a code that does not parse as an Int; the message is then left as
        // it was.
        val errorCode = try {
            errorCodeStr.toInt()
        } catch (e: Exception) {
            e.printStackTrace()//数字转化异常则不拼接
            -127
        }

        if (errorCode == -127) {
            return
        }
        // For example, parts ["k","100032","text"] give "r1_gp_item_unavailable", and msg becomes
        // "[k][100032]" plus the localized text.
        val localErrMsgKey = mPurchaseErrorTipsArray[errorCode]

        if (StringUtils.isEmpty(localErrMsgKey)) {
            return
        }
        val sb = StringBuilder()
        sb.append("[")
            .append(errorKey)
            .append("]")
        sb.append("[")
            .append(errorCode)
            .append("]")
        val errMsg = ResourceUtils.getString(context, localErrMsgKey)
        if (!TextUtils.isEmpty(errMsg)) {
            sb.append(errMsg)
        } else {//如果获取不到，就使用平台返回来的错误信息
            sb.append(errorMessage)
        }
        // Only params is rewritten here; dialogParams is set only when the message cannot be
        // parsed.
        params["msg"] = sb.toString() + ""
    }
}
