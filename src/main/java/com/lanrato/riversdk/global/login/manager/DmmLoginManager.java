/*
 * Signs a user in through the DMM emulator login endpoint. Auto-login reuses the last saved user
 * type unless it is empty or the null marker, in which case it uses DMM, and then hands off to the
 * inherited doLoginAction. The DMM request path takes an id and token from the caller or, if
 * either one is empty, from the pair stored in GlobalUserInformation. It signs them together with
 * the game code, a timestamp and the secret key, then posts the form. Both success and network
 * errors go to the inherited handlers, tagged with the DMM user type.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.global.net.BusinessRequestUtil;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.net.NetLoginCallback;

import java.util.Map;

import org.json.JSONObject;

public class DmmLoginManager extends GlobalBaseLoginManager {


    /**
     * Unlike the base class, this override has no server-cache shortcut and no migrate-code reset,
     * so a saved type always goes straight to doLoginAction.
     */
    @Override
    public void autoLogin(final Activity activity, final RequestCallback<Map<String, String>> loginCallback) {

        String savedUserType = GlobalLoginDao.getInstance().getLastUserType(activity);
        UserType autoLoginType = UserType.DMM_TYPE;
        // Example: a saved value equal to NULL_TYPE's string, as written by clearLoginInfo, leaves
        // DMM as the login type.
        if(!StringUtils.isEmpty(savedUserType) && !UserType.NULL_TYPE.toString().equals(savedUserType)) {
            autoLoginType = UserType.toUserType(savedUserType);
        }
        doLoginAction(activity,autoLoginType,null,loginCallback);
    }

    @Override
    protected void requestServerForDMM(final Activity activity, String dmm_id, final String dmm_token,
                             boolean isAutoLogin,final RequestCallback<Map<String, String>> callback) {
        UserInfoStore.getInstance().setLoginPlatform("dmm");
        final String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        final String dmmId;
        final String token;
        // If either argument is missing, the stored pair is used as a whole, so a half-filled
        // argument pair never mixes with stored data. A full pair replaces the stored one for
        // later auto-logins.
        if(StringUtils.isEmpty(dmm_token) || StringUtils.isEmpty(dmm_id)) {
            token = GlobalUserInformation.getInstance().getDmmGamesIdSignature();
            dmmId = GlobalUserInformation.getInstance().getDmmGamesId();

        } else {
            token = dmm_token;
            dmmId = dmm_id;
            GlobalUserInformation.getInstance().saveDmmGamesId(dmmId, token);
        }
        // The digest covers token, id, game code, timestamp and secret key joined in exactly this
        // order. The secret key is hashed in but never put into the body.
        String sign = DigestUtils.digest(token + dmmId + gameCode + timeStamp + secretKey);
        Bundle body = new Bundle();
        body.putString("dmmUserId", dmmId);
        body.putString("dmmGamesIdSignature", token);
        body.putString("timeStamp", timeStamp);
        body.putString("gameCode", gameCode);
        body.putString("gameId", gameId);
        body.putString("sign", sign);


        final RequestEntity requestEntity = RequestEntity.obtain(body);

        String url = DiagnosisConfig.getInstance().buildUrl(1,"dmm_emulator_login/emulator_login");

        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject s) {
                // dmmId is final and captured here, so both handlers report the id that was
                // actually sent, whether it was stored or passed in.
                handleCallbackSuccess(activity,UserType.DMM_TYPE,dmmId,s, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                // The request entity and error code 10001 are handed to the shared network-error
                // handler together with the message.
                handleCallbackNetError(activity,UserType.DMM_TYPE,dmmId,requestEntity,
                        10001, errorMsg, callback);
            }
        };
        BusinessRequestUtil.INSTANCE.doPostRequest(activity,url,requestEntity, true,
                new NetLoginCallback(UserType.DMM_TYPE,resultCallback));
    }

}
