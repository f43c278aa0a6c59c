/*
 * Rewrites the "msg" callback entry into the form [country][stage]text, choosing the localized
 * text from the numeric stage code. onProcess splits the message with MessageParser.splitMsg.
 * Messages that do not split go directly into the dialog content. An unparseable code leaves msg
 * untouched. Code 6 with null data gets a permission dialog. Other codes are looked up in
 * errorCodeMap, with the parsed text as a fallback.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.MessageParser;

import java.util.List;
import java.util.Map;

public class GooglePlayMsgProcessor implements MessageProcessor{

    /**
     * Maps stage codes to string resource names; a code absent here, such as 0 or 9, leaves msg
     * unchanged.
     */
    public static SparseArray<String> errorCodeMap = new SparseArray<String>(16);

    private Context appContext;

    public static final String GOOGLE_PLAY_PACKAGE="com.android.vending";

    static{
        errorCodeMap.put(-3, "r1_gp_service_disconnect");
        errorCodeMap.put(-2, "r1_gp_purchase_error");
        errorCodeMap.put(-1, "r1_gp_service_disconnect");

        //google pay
        errorCodeMap.put(1, "r1_gp_user_canceled");
        errorCodeMap.put(2, "r1_gp_service_disconnect");
        errorCodeMap.put(3, "r1_gp_service_unavailable");
        errorCodeMap.put(4, "r1_gp_item_unavailable");
        errorCodeMap.put(5, "r1_gp_purchase_error");
        errorCodeMap.put(6, "r1_gp_purchase_error");
        errorCodeMap.put(7, "r1_gp_item_already_owned");
        errorCodeMap.put(8, "r1_gp_item_not_owned");
    }


    public GooglePlayMsgProcessor(Context ctx){
        appContext=ctx.getApplicationContext();
    }

    @Override
    public void onProcess(PurchaseErrorTipDialog.DialogParams2 dialogParams,int statusCode, Map<String, String> cbParams) {
        String originalMsg = cbParams.get("msg");

        List<String> patternResult = MessageParser.splitMsg(originalMsg);
        if(patternResult == null){
            //没有按照[]+[]+msg格式刷的消息直接显示
            dialogParams.content = originalMsg;
            return ;
        }
        String countryCode = patternResult.get(0);
        String code = patternResult.get(1);
        String msg = patternResult.get(2);

        // -127 is the sentinel for a failed parse, so a literal "-127" also leaves msg unchanged.
        int sdkStageCode=-127;
        try{
            sdkStageCode=Integer.parseInt(code);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(sdkStageCode==-127){
            return;
        }


        //code 6 with null data is shown as a missing store permission
        if(sdkStageCode==6 && msg!=null && msg.contains("data is null")){
            // This also switches the dialog type and button label, and it returns before the map
            // lookup, which would otherwise give code 6 the generic purchase error text.
            cbParams.put("msg", "["+countryCode+"]"+"["+ sdkStageCode+"]"+ResourceUtils.getString(appContext,"r1_gp_store_lack_of_perm"));
            dialogParams.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;
            dialogParams.buttonText=ResourceUtils.getString(appContext,"r1_goto_activate");
            return;
        }

        String googlePlayErrorMsgResName = errorCodeMap.get(sdkStageCode);

        // An unmapped code returns without touching msg or the dialog content.
        if(StringUtils.isEmpty(googlePlayErrorMsgResName)){
            return;
        }

        String googlePlayErrorMsg = ResourceUtils.getString(appContext, googlePlayErrorMsgResName);
        if(TextUtils.isEmpty(googlePlayErrorMsg)){
            // Falling back to the parsed text means "[TW][4]abc" with a missing resource comes
            // back as "[TW][4]abc".
            googlePlayErrorMsg=msg;
        }

        cbParams.put("msg", "["+countryCode+"]"+"["+ sdkStageCode+"]"+ googlePlayErrorMsg);

    }
}
