/*
 * Applies server-issued SDK init settings taken from a TCA configuration, and reports stage 1
 * where the other actions report 2. parseParams keeps the result of the inherited parseJSON in
 * serverInfo, and isActivated reports whether it is set. init hands serverInfo to
 * GlobalSDKManager, and triggers need no handling.
 */
package com.lanrato.riversdk.actions;

import android.content.Context;

import com.lanrato.riversdk.action.BaseAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.business.GlobalSDKManager;

import org.json.JSONObject;

/**
 * 涉及用户协议
 */
public class PrivacyAction extends BaseAction {

    private static final String TAG = "PrivacyAction";

    private JSONObject serverInfo;

    public PrivacyAction(String actionName) {
        super(actionName);
    }

    @Override
    public int getStage() {
        return 1;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * 解析TCA配置的json
     * @param actionId 触发模式
     * @param jsonObject 待解析的JSON
     * @param roleInfo 未使用
     */
    @Override
    public void parseParams(int actionId, JSONObject jsonObject, Object roleInfo) {
        if(jsonObject == null) {
            return;
        }
        // roleInfo is ignored here, and the inherited parseJSON is called with an empty key
        // instead of a named block.
        this.serverInfo = parseJSON("", jsonObject);

        LogHelper.i(getTag(),"serverInfo :" + StringUtils.valueOf(serverInfo));
    }

    @Override
    public boolean isActivated() {
        if(serverInfo != null){
            return true;
        }
        return false;
    }

    /**
     * 应用服务端下发的配置
     * @param activity
     */
    @Override
    public void init(Context activity) {
        // Nothing is applied unless a previous parseParams call stored serverInfo.
        if(serverInfo != null){
            GlobalSDKManager.getInstance().applySdkInitInfo(activity,serverInfo);
        }
    }

    @Override
    public void process(Context context, Trigger trigger) {}
}
