/*
 * Default global auto-login and the reporting of auto-login failures. autoLogin reads the last
 * user type saved by GlobalLoginDao. An empty value or the null marker leads to anonymous login,
 * and a migrate-code type is overwritten with anonymous and logged in as such. Any other type
 * either completes from the server cache or goes through doLoginAction. handleAutoLoginFailed
 * turns an error string, which may hold a JSON object, into an optional popup plus a callback to
 * the game.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalBaseLoginManager extends GlobalBaseLoginManager2 {

    @Override
    public void autoLogin(Activity activity, RequestCallback<Map<String, String>> loginCallback) {
        String savedUserType = GlobalLoginDao.getInstance().getLastUserType(activity);
        UserType autoLoginType = UserType.ANYNOMOUS_TYPE;
        UserType autoLoginTypeFromSP = UserType.toUserType(savedUserType);
        if(!StringUtils.isEmpty(savedUserType) && !UserType.NULL_TYPE.toString().equals(savedUserType)) {
            // Migrate-code logins are not replayed. The saved type is replaced with anonymous, so
            // later launches also start as a guest, and this call logs in anonymously.
            if(autoLoginTypeFromSP == UserType.MIGRATE_CODE){
                GlobalLoginDao.getInstance().saveLastUserType(activity,autoLoginType);
            }else{
                autoLoginType = UserType.toUserType(savedUserType);
                // The cache shortcut is on unless the data bundle sets RiverSDK.OpenServerCache to
                // false. When it is taken, doLoginAction is not reached.
                boolean openAutoLoginCache = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.OpenServerCache",true);
                if(openAutoLoginCache && GlobalLoginDao.getInstance().isServerCacheValid(activity)) {
                    //缓存有效
                    serverCacheLogin(activity,autoLoginType,loginCallback);
                    return;
                }
            }
        }
        doLoginAction(activity,autoLoginType,null,loginCallback);
    }

    @Override
    public void handleAutoLoginFailed(Activity context, int errorCode, String errorMsg, SDKCallback callback) {
        LogHelper.w("GlobalBaseLoginManager","handleAutoLoginFailed errorCode = " + errorCode + " errorMsg=" + errorMsg);
        // A callback registered for LOGIN takes precedence over the argument. If neither exists,
        // nothing is reported and no popup is shown.
        SDKCallback2 callbackToUse = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if(callbackToUse == null) {
            callbackToUse = callback;
        }
        if(callbackToUse != null) {
            JSONObject jsonObject = null;
            try {
                // A non-JSON message throws here and is passed through unchanged in the catch. A
                // JSON message is reduced to its msg field, which optString turns into an empty
                // string when the field is absent.
                jsonObject = new JSONObject(errorMsg);
                int need_popup = jsonObject.optInt("NEED_POPUP");
                String msg = jsonObject.optString("msg");
                // Only NEED_POPUP equal to 1 shows the dialog; a missing key reads as 0.
                if(need_popup == 1) {
                    String url = jsonObject.optString("POPUP_BTN_URL");
                    String buttonCopytext = jsonObject.optString("POPUP_BTN_TEXT");
                    GlobalLoginManager.showLoginErrorDialog(context, msg, buttonCopytext, url);
                }
                SDKCallbackUtils.invokeCallback(errorCode,msg,callbackToUse);
            } catch (JSONException e) {
                SDKCallbackUtils.invokeCallback(errorCode,errorMsg,callbackToUse);

            }
        }
    }
}
