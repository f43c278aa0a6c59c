/*
 * Configures an in-game button from the gameButton block of a TCA configuration and calls back to
 * the game when the action is triggered. parseParams stores the non-empty block in gameBtnInfo,
 * tagged with the trigger mode. isActivated and init both depend on that block, and init passes it
 * to GameButtonManager. process forwards the trigger to the game through the same manager.
 */
package com.lanrato.riversdk.actions;

import android.content.Context;

import com.lanrato.riversdk.action.BaseAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.gamebutton.GameButtonManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏内按钮场景
 */
public class GameButtonAction extends BaseAction {

    private static final String TAG = "GameButtonAction";

    /**
     * Set only from a non-empty gameButton block; a later empty or missing block keeps the earlier
     * value.
     */
    private JSONObject gameBtnInfo;

    private com.lanrato.riversdk.core.model.RoleData roleInfo;

    public GameButtonAction(String actionName) {
        super(actionName);
    }

    @Override
    public int getStage() {
        return 2;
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
            // Uses the inherited parseJSON, since this class does not override it.
            tempJson = parseJSON("gameButton", jsonObject);
            if (tempJson != null && tempJson.length() > 0) {
                // Example: actionId 2 with {"gameButton":{"k":1}} stores {"k":1,"triggerMode":2}.
                // A JSONException here is logged and leaves gameBtnInfo unchanged.
                tempJson.put("triggerMode", actionId);
                this.gameBtnInfo = tempJson;
            }

        } catch (JSONException e) {
            LogHelper.w(getTag(), "parseJSON error:" + e.getLocalizedMessage());
        }

        LogHelper.i(getTag(), "mode = " + actionId + " gameBtnInfo:" + StringUtils.valueOf(gameBtnInfo));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isActivated() {
        return gameBtnInfo != null;
    }

    /**
     * 设置游戏按钮配置
     *
     * @param context
     */
    @Override
    public void init(Context context) {
        if (gameBtnInfo != null) {
            GameButtonManager.getInstance().setConfig(context, 1, gameBtnInfo);
        }
    }

    /**
     * 触发时回调游戏
     *
     * @param context
     * @param tcaDataJson
     */
    @Override
    public void process(Context context, Trigger tcaDataJson) {
        // The trigger data is not read; the only requirement is that the context passes
        // isValidActivity.
        if (!isValidActivity(context)) return;
        GameButtonManager.getInstance().sendCallbackToGame(context);
    }
}
