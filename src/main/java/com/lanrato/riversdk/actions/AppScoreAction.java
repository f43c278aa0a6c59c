/*
 * Turns the appScore block of a TCA configuration into an in-app review prompt. parseParams stores
 * the block in scoreInfo, tagged with the trigger mode, and may also store role data. isActivated
 * gates the action on that block and on the publish platform. init hands scoreInfo to the
 * GameReviewManager singleton and installs a listener that opens links in the SDK web view.
 * getRequestParams merges that manager's review parameters with role fields, and process shows the
 * review dialog for a fired trigger. parseParams must run before init, or init configures nothing.
 */
package com.lanrato.riversdk.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.BaseAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用评分
 */
public class AppScoreAction extends BaseAction {

    private static final String TAG = "AppScoreAction";

    /**
     * Holds the nested appScore object plus a triggerMode entry. It stays null until a non-empty
     * block is parsed and is never cleared afterwards, so a later empty block keeps the earlier
     * one.
     */
    private JSONObject scoreInfo;

    /**
     * Role data kept from parseParams or getRequestParams; whichever of them last received a
     * RoleData wins.
     */
    private com.lanrato.riversdk.core.model.RoleData roleInfo;

    public AppScoreAction(String actionName) {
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
        // A roleInfo that is not a RoleData, including null, leaves the stored role untouched.
        if (roleInfo instanceof com.lanrato.riversdk.core.model.RoleData) {
            this.roleInfo = (com.lanrato.riversdk.core.model.RoleData) roleInfo;
        }

        try {
            tempJson = parseJSON("appScore", jsonObject);
            // Example: actionId 3 with {"appScore":{"k":1}} stores {"k":1,"triggerMode":3}. A
            // missing, non-object or empty appScore stores nothing.
            if (tempJson != null && tempJson.length() > 0) {
                tempJson.put("triggerMode", actionId);
                this.scoreInfo = tempJson;
            }

        } catch (JSONException e) {
            LogHelper.w(getTag(), "parseJSON error:" + e.getLocalizedMessage());
        }


        LogHelper.i(getTag(), "mode = " + actionId + " scoreInfo:" + StringUtils.valueOf(scoreInfo));
    }

    /**
     * 根据TCA配置的参数，读取其中项
     *
     * @param innerKey 如"appScore"
     * @return 对应的JSONObject，没有则返回null
     */
    @Override
    protected JSONObject parseJSON(String innerKey, JSONObject json) {
        // Returns null for a null JSON or an empty key. optJSONObject also yields null when the
        // key is absent or maps to something other than an object.
        if (json == null || StringUtils.isEmpty(innerKey)) return null;
        try {
            return json.optJSONObject(innerKey);
        } catch (Exception e) {
            LogHelper.e(getTag(), "parseJSON e:" + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isActivated() {
        PlatformInfo.Platform platform = SDKInformation.getInstance().getPublishPlatform();
        //仅Google Play和ONE Store渠道支持应用评分
        if (scoreInfo != null && (platform == PlatformInfo.Platform.GOOGLEPLAY || platform == PlatformInfo.Platform.ONESTORE)) {
            return true;
        }
        return false;
    }


    /**
     * 设置评分信息配置
     *
     * @param activity
     */
    @Override
    public void init(Context activity) {
        // Runs only when a block was parsed, so calling init before parseParams leaves the review
        // manager unconfigured.
        if (scoreInfo != null) {
            GameReviewManager.getInstance().setSDKReviewConfig(activity, scoreInfo);

            GameReviewManager.getInstance().setReviewDialogListener(new GameReviewManager.ReviewDialogListener(){

                @Override
                public void openBrowserWithSession(Activity activity, String url) {
                    GlobalWebViewUtil.openUrl(activity, WebUrlBuilder.buildForwardUrl(url));
                }
            });
        }
    }

    /**
     * 构造请求参数，附带角色信息
     *
     * @return extraParams
     */
    @Override
    public Bundle getRequestParams(Object roleInfo) {
        if (roleInfo instanceof com.lanrato.riversdk.core.model.RoleData) {
            this.roleInfo = (com.lanrato.riversdk.core.model.RoleData) roleInfo;
        }
        // Starts from the review manager's own parameters when it has any, else from an empty
        // Bundle. Role keys are then added on top and overwrite any same-named entries.
        Bundle extraParams = GameReviewManager.getInstance().getSDKReviewConfigParams();
        if (extraParams == null) {
            extraParams = new Bundle();
        }
        // If no role was ever supplied, the returned Bundle carries only the manager's parameters.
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
     * 触发时显示评分弹窗
     *
     * @param activity
     * @param tcaDataJson
     */
    @Override
    public void process(Context activity, final Trigger tcaDataJson) {
        // Returns early when isValidActivity rejects the context; otherwise the next line casts it
        // to Activity.
        if (!isValidActivity(activity)) return;
        GameReviewManager.getInstance().tcaShowReviewDialog((Activity) activity, tcaDataJson.getEventName(), tcaDataJson.getEventValue());
    }
}
