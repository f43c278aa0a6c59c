/*
 * Rewrites the "msg" callback entry into the form [country][stage]text, using a localized string
 * when the "errorMsg" parameter contains a known error phrase. onProcess splits the message with
 * MessageParser.splitMsg. Messages that do not split are shown as they are in the dialog. Messages
 * with a non-numeric stage code are left alone. All other messages are matched against the static
 * errorMsgMap.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg;

import android.content.Context;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.MessageParser;

import java.util.List;
import java.util.Map;

public class DmmMsgProcessor implements MessageProcessor{

    private static final String TAG="DmmMsgProcesser";

    private Context appContext;

    /**
     * Keys are substrings searched for in the "errorMsg" parameter, and values are string resource
     * names resolved through ResourceUtils; three phrases share one generic error resource.
     */
    public static ArrayMap<String,String> errorMsgMap = new ArrayMap<String,String>(8);

    static{

        //用户主动取消
        errorMsgMap.put("User canceled.", "r1_gp_user_canceled");

        //查询商品状态出错
        errorMsgMap.put("Error during query product", "r1_gp_item_not_owned");

        //未知错误
        errorMsgMap.put("iabHelper is null,unknown error", "r1_gp_purchase_error");
        errorMsgMap.put("Error during purchase", "r1_gp_purchase_error");
        errorMsgMap.put("Error during query consume", "r1_gp_purchase_error");
    }

    public DmmMsgProcessor(Context context){
        // The application context is kept so the processor does not hold on to an activity.
        this.appContext=context.getApplicationContext();
    }

    @Override
    public void onProcess(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> cbParams) {

        String originalMsg=cbParams.get("msg");
        String errorCode = cbParams.get("errorCode");
        String errorMsg = cbParams.get("errorMsg");

        List<String> patternResult = MessageParser.splitMsg(originalMsg);
        if(patternResult == null){
            //没有按照[]+[]+msg格式刷的消息直接显示
            dialogParams.content = originalMsg;
            return ;
        }

        String countryCode = patternResult.get(0);
        String code = patternResult.get(1);
        String msg = patternResult.get(2);

        int sdkStageCode;
        try{
            // A non-numeric code falls back to 127, and 127 means leave msg unchanged, so a
            // literal "127" is skipped the same way.
            sdkStageCode = Integer.parseInt(code);
        }catch (Exception e){
            e.printStackTrace();
            sdkStageCode = 127;
        }
        if(sdkStageCode==127){
            return;
        }

        String msgResourceName = "";

        // Every key is checked; if several match, the last one visited wins, and a null errorMsg
        // matches nothing.
        for(String key : errorMsgMap.keySet()){
            if(errorMsg != null && errorMsg.contains(key)){
                msgResourceName = errorMsgMap.get(key);
            }
        }

        if(StringUtils.isEmpty(msgResourceName)){
            // With no match, the stage code is dropped: country "JP" and errorMsg "timeout" give
            // "[JP]timeout".
            cbParams.put("msg", "["+countryCode+"]"+ errorMsg);
        }else {
            String translatedErrorMsg = ResourceUtils.getString(appContext, msgResourceName);
            // If the resource is missing or empty, msg keeps its original text.
            if(StringUtils.isNotEmpty(translatedErrorMsg)){
                cbParams.put("msg", "["+countryCode+"]"+"["+ sdkStageCode+"]"+ translatedErrorMsg);
            }
        }
    }
}
