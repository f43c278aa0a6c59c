/*
 * Drives the second floating-view manager from the floatLayer block of a TCA configuration.
 * parseParams keeps that block in functionInfo and any RoleData in roleInfo, and isActivated
 * depends only on the block. init resolves an activity, applies the block's isShow flag to
 * FloatViewManagerV2, then initialises and shows the view. Role data goes only into the Bundle
 * built by getRequestParams, and process is empty.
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
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.global.floatview.FloatViewManagerV2;
import com.lanrato.riversdk.d1.SdkActions;

import org.json.JSONObject;

/**
 * 功能入口逻辑
 */
public class FloatViewActionV2 extends BaseAction {
    private static final String TAG = "FloatViewActionV2";

    private JSONObject functionInfo;

    private RoleData roleInfo;

    public FloatViewActionV2(String actionName) {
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
        if (roleInfo instanceof RoleData) {
            this.roleInfo = (RoleData) roleInfo;
        }

        // A missing or non-object floatLayer leaves the earlier functionInfo in place rather than
        // clearing it.
        JSONObject tempJson =  jsonObject.optJSONObject("floatLayer");
        if (tempJson != null) {
            functionInfo = tempJson;
        }
        LogHelper.i(getTag(),"functionInfo :" + StringUtils.valueOf(functionInfo));
    }

    @Override
    public boolean isActivated() {
        return functionInfo != null;
    }

    /**
     * 初始化并显示悬浮窗
     * @param context
     */
    @Override
    public void init(Context context) {
        Activity activity;
        if(context instanceof Activity){
            activity = (Activity) context;
        }else {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        // An activity is required even when functionInfo is null; if it is rejected, all manager
        // calls are skipped.
        if(!CommonUtils.isValidActivity(activity)) return;

        if (functionInfo != null) {
            // optBoolean returns false when isShow is absent, so a block without the flag disables
            // the view. The original context, not the resolved activity, is passed on.
            boolean isFloatShow = functionInfo.optBoolean("isShow");
            FloatViewManagerV2.getInstance().setFloatViewEnabled(context, isFloatShow);
        }

        // These calls run even when functionInfo is null, in which case no enabled flag is set
        // beforehand.
        FloatViewManagerV2.getInstance().init(activity.getApplicationContext());
        // No role or config is passed to the manager here, unlike the first floating-view action.
        FloatViewManagerV2.getInstance().saveInfoAndShow(activity);
    }

    /**
     * 构造请求参数，附带角色信息
     * @return extraParams
     */
    @Override
    public Bundle getRequestParams(Object obj) {
        // Any argument that is not a RoleData keeps the role stored earlier.
        if (obj instanceof RoleData) {
            this.roleInfo = (RoleData) obj;
        }
        Bundle extraParams = SdkActions.buildCommonBundle();
        if(this.roleInfo != null){
            String roleId = this.roleInfo.getRoleId();
            String serverId = this.roleInfo.getServerId();
            String roleLevel = this.roleInfo.getRoleLevel();
            String roleName = this.roleInfo.getRoleName();
            String castleLevel = this.roleInfo.getCastleLevel();
            String vipLevel = this.roleInfo.getVipLevel();
            String diamonds = this.roleInfo.getDiamonds();
            extraParams.putString("roleId",roleId);
            extraParams.putString("roleLevel",roleLevel);
            extraParams.putString("serverId",serverId);
            extraParams.putString("roleName",roleName);
            extraParams.putString("castleLevel",castleLevel);
            extraParams.putString("vipLevel",vipLevel);
            extraParams.putString("diamonds",diamonds);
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
