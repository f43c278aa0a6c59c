/*
 * Rewrites Huawei purchase error text in params["msg"] into the form "[key][code]message".
 * MessageParser splits the message into an error key, a numeric code and the platform text. The
 * code is looked up in the table built in init to get a string resource name, which is resolved
 * through the application context. If that string is empty, the platform's own text is used
 * instead. Unparseable messages are copied to dialogParams.content, and non-numeric or unlisted
 * codes leave msg unchanged.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.util.MessageParser

class HuaweiMsgProcesser(ctx: Context?) : MessageProcessor {

    companion object {
        const val ORDER_STATE_CANCEL = 60000
        const val ORDER_PRODUCT_OWNED = 60051
        const val ORDER_PRODUCT_NOT_OWNED = 60052 //商品已消耗
        const val ORDER_STATE_NET_ERROR = 60005 //网络错误
        const val ORDER_STATE_PRODUCT_COUNTRY_NOT_SUPPORTED = 60007
        const val ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 60054
        const val NOT_SUPPORT = 70000
    }

    /**
     * Only the application context is kept; a null ctx leaves context null, and it is passed to
     * ResourceUtils as is.
     */
    private val context = ctx?.applicationContext
    private val mPurchaseErrorTipsArray: SparseArray<String> = SparseArray(4);


    /**
     * Seven codes are registered, and three of them share "r1_gp_item_unavailable". Lookup is by
     * exact code, so NOT_SUPPORT applies only when the code is exactly 70000; other unknown codes
     * get no entry.
     */
    init {
        mPurchaseErrorTipsArray.put(ORDER_STATE_CANCEL, "r1_gp_user_canceled")//user cancel
        mPurchaseErrorTipsArray.put(ORDER_PRODUCT_OWNED, "r1_gp_item_already_owned")//item already owned
        mPurchaseErrorTipsArray.put(
            ORDER_PRODUCT_NOT_OWNED,
            "ORDER_PRODUCT_OWNED"
        )//ORDER_PRODUCT_OWNED
        mPurchaseErrorTipsArray.put(ORDER_STATE_NET_ERROR, "r1_gp_purchase_error")//purchase error
        mPurchaseErrorTipsArray.put(
            ORDER_STATE_PRODUCT_COUNTRY_NOT_SUPPORTED,
            "r1_gp_item_unavailable"
        )//item unavailable
        mPurchaseErrorTipsArray.put(
            ORDER_ACCOUNT_AREA_NOT_SUPPORTED,
            "r1_gp_item_unavailable"
        )//item unavailable
        //默认 item 不可用
        mPurchaseErrorTipsArray.put(
            NOT_SUPPORT,
            "r1_gp_item_unavailable"
        )//item unavailable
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
        // -127 is a sentinel for a code string that does not parse as an Int; the message is then
        // left as it was.
        val errorCode = try {
            errorCodeStr.toInt()
        } catch (e: Exception) {
            e.printStackTrace()//数字转化异常则不拼接
            -127
        }

        if (errorCode == -127) {
            return
        }
        // For example, parts ["k","60000","cancel"] select "r1_gp_user_canceled", and msg becomes
        // "[k][60000]" plus the localized text.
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
        // If the resource resolves to empty, the result is "[k][60000]cancel", using the platform
        // text.
        if (!TextUtils.isEmpty(errMsg)) {
            sb.append(errMsg)
        } else {//如果获取不到，就使用平台返回来的错误信息
            sb.append(errorMessage)
        }
        // Only params is rewritten here; dialogParams is set only on the unparseable path.
        params["msg"] = sb.toString() + ""
    }
}
