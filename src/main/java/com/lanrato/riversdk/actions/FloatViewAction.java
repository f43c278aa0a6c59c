/*
 * Shows the SDK floating entry view from the riverSdk block of a TCA configuration. parseParams
 * stores that block in functionInfo and any RoleData in roleInfo. isActivated depends only on the
 * block, while init needs both the block and a role before it initialises FloatViewManager and
 * shows the view. getRequestParams builds the common SDK bundle plus role fields. process does
 * nothing, because the view is shown from init.
 */
package com.lanrato.riversdk.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.BaseAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.d1.SdkActions;

import org.json.JSONObject;

/**
 * 功能入口逻辑
 */
public class FloatViewAction extends BaseAction {
    private static final String TAG = "FloatViewAction";

    /**
     * Replaced on every parseParams call with non-null input. This differs from the appScore and
     * popup actions, which keep an earlier value when the new block is empty.
     */
    private JSONObject functionInfo;

    private com.lanrato.riversdk.core.model.RoleData roleInfo;

    public FloatViewAction(String actionName) {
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
     * @param actionId 触发模式
     * @param jsonObject 待解析的JSON
     * @param roleInfo 用户的游戏角色信息
     */
    @Override
    public void parseParams(int actionId, JSONObject jsonObject, Object roleInfo) {
        if(jsonObject == null) {
            return;
        }
        if (roleInfo instanceof com.lanrato.riversdk.core.model.RoleData) {
            this.roleInfo = (com.lanrato.riversdk.core.model.RoleData) roleInfo;
        }


        // No triggerMode is added here; the block is stored exactly as the inherited parseJSON
        // returns it.
        functionInfo = parseJSON("riverSdk", jsonObject);
        LogHelper.i(getTag(),"functionInfo :" + StringUtils.valueOf(functionInfo));
    }

    @Override
    public boolean isActivated() {
        if(functionInfo != null){
            return true;
        }
        return false;
    }

    /**
     * 初始化并显示悬浮窗
     * @param context
     */
    @Override
    public void init(Context context) {
        // An action that is active but has no role yet shows nothing. A RoleData must first reach
        // parseParams or getRequestParams.
        if(functionInfo != null && roleInfo != null){
            Activity activity ;
            if(context instanceof Activity){
                activity = (Activity) context;
            }else {
                // A context that is not an Activity falls back to the proxy's current activity,
                // which must still pass the check below.
                activity = RiverSDKApplicationProxy.getCurrentActivity();
            }
            if(!CommonUtils.isValidActivity(activity)) return;

            // The manager is initialised with the application context before saveInfoAndShow
            // receives the activity itself.
            FloatViewManager.getInstance().init(activity.getApplicationContext());
            FloatViewManager.getInstance().saveInfoAndShow(activity,roleInfo,functionInfo);
        }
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
        // Base keys come from SdkActions.buildCommonBundle, not from a feature manager. Role keys
        // are added only when some role is known.
        Bundle extraParams = SdkActions.buildCommonBundle();
        if(this.roleInfo != null){
            String roleId = this.roleInfo.getRoleId();
            String serverId = this.roleInfo.getServerId();
            String roleLevel = this.roleInfo.getRoleLevel();
            String roleName = this.roleInfo.getRoleName();
            String castleLevel = this.roleInfo.getCastleLevel();
            String vipLevel = this.roleInfo.getVipLevel();
            String dimond = this.roleInfo.getDiamonds();
            extraParams.putString("roleId",roleId);
            extraParams.putString("roleLevel",roleLevel);
            extraParams.putString("serverId",serverId);
            extraParams.putString("roleName",roleName);
            extraParams.putString("castleLevel",castleLevel);
            extraParams.putString("vipLevel",vipLevel);
            extraParams.putString("diamonds",dimond);
        }
        return extraParams;
    }

    /**
     * 触发时无需处理
     * @param activity
     * @param tcaDataJson
     */
    @Override
    public void process(Context activity, Trigger tcaDataJson) {

    }
}
