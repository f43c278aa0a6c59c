/*
 * Shows SDK web popups configured by the sdkPopup block of a TCA configuration. parseParams stores
 * the non-empty block in popInfo, tagged with the trigger mode, and isActivated reports whether
 * one is stored. init passes popInfo to WebPopupManager together with the proxy's current
 * activity. getRequestParams starts from that manager's base bundle and adds role fields. process
 * asks the manager for the popup matching the trigger's TCA action id and event.
 */
package com.lanrato.riversdk.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.BaseAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.webpopup.WebPopupManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗逻辑
 */
public class PopupAction extends BaseAction {
    private static final String TAG = "PopupAction";

    /**
     * Keeps the earlier block when a later parse finds sdkPopup missing, non-object or empty.
     */
    private JSONObject popInfo;

    private com.lanrato.riversdk.core.model.RoleData roleInfo;

    public PopupAction(String actionName) {
        super(actionName);
    }

    @Override
    public int getStage() {
        return 2;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * 解析TCA配置的json
     *
     * @param actionId      触发模式
     * @param jsonObject 待解析的JSON
     * @param roleInfo    用户的游戏角色信息
     */
    @Override
    public void parseParams(int actionId, JSONObject jsonObject, Object roleInfo) {
        if (jsonObject == null) {
            return;
        }
        JSONObject tempJson;
        if (roleInfo instanceof com.lanrato.riversdk.core.model.RoleData) {
            this.roleInfo = (com.lanrato.riversdk.core.model.RoleData) roleInfo;
        }
        try {
            tempJson = parseJSON("sdkPopup", jsonObject);
            if (tempJson != null && tempJson.length() > 0) {
                // Example: actionId 1 with {"sdkPopup":{"k":1}} stores {"k":1,"triggerMode":1}. A
                // JSONException from put is logged and leaves popInfo as it was.
                tempJson.put("triggerMode", actionId);
                this.popInfo = tempJson;
            }

        } catch (JSONException e) {
            LogHelper.w(getTag(), "parseJSON error:" + e.getLocalizedMessage());
        }

        LogHelper.i(getTag(), "mode = " + actionId + " popInfo :" + StringUtils.valueOf(popInfo));
    }

    /**
     * 根据TCA配置的参数，读取其中项
     *
     * @param innerKey 如"sdkPopup"
     * @return 对应的JSONObject，没有则返回null
     */
    @Override
    protected JSONObject parseJSON(String innerKey, JSONObject json) {
        // A null JSON or an empty key yields null, and so does a key that is absent or holds a
        // non-object value.
        if (json == null || StringUtils.isEmpty(innerKey)) return null;
        try {
            return json.optJSONObject(innerKey);
        } catch (Exception e) {
            LogHelper.e(getTag(), "parseJSON e:" + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean isActivated() {
        if (popInfo != null) {
            return true;
        }
        return false;
    }

    @Override
    public void init(Context activity) {
        // The context argument is not used here. The popup targets whatever activity
        // RiverSDKApplicationProxy reports as current.
        WebPopupManager.getInstance().showPopup(RiverSDKApplicationProxy.getCurrentActivity(), popInfo);
    }

    /**
     * 构造请求参数，附带角色信息
     * @return extraParams
     */
    @Override
    public Bundle getRequestParams(Object roleInfo) {
        if (roleInfo instanceof com.lanrato.riversdk.core.model.RoleData) {
            this.roleInfo = (com.lanrato.riversdk.core.model.RoleData) roleInfo;
        }
        // Role keys are written over the base bundle, so a base entry with the same key is
        // replaced.
        Bundle extraParams = WebPopupManager.getInstance().buildBaseBundle();
        if (this.roleInfo != null) {
            String roleId = this.roleInfo.getRoleId();
            String serverId = this.roleInfo.getServerId();
            String roleLevel = this.roleInfo.getRoleLevel();
            String roleName = this.roleInfo.getRoleName();
            String castleLevel = this.roleInfo.getCastleLevel();
            String vipLevel = this.roleInfo.getVipLevel();
            String dimond = this.roleInfo.getDiamonds();
            extraParams.putString("roleId", roleId);
            extraParams.putString("roleLevel", roleLevel);
            extraParams.putString("serverId", serverId);
            extraParams.putString("roleName", roleName);
            extraParams.putString("castleLevel", castleLevel);
            extraParams.putString("vipLevel", vipLevel);
            extraParams.putString("diamonds", dimond);
        }
        return extraParams;
    }

    /**
     * 触发时按TCA点ID弹窗
     * @param activity
     * @param tcaDataJson
     */
    @Override
    public void process(Context activity, final Trigger tcaDataJson) {
        if (isValidActivity(activity)) {
            // The numeric TCA action id is turned into a string for the lookup, so 42 becomes
            // "42". The cast to Activity is reached only after isValidActivity accepts the
            // context.
            WebPopupManager.getInstance().tcaPopupWindowByActionId((Activity) activity
                , String.valueOf(tcaDataJson.getTcaActionId()), tcaDataJson.getEventName(), tcaDataJson.getEventValue());
        }
    }
}
