/*
 * Keeps one cached list of game buttons, taken from the server or handed in locally, and delivers
 * it to the game's registered GAME_BUTTON callback. setConfig parses the JSON and tags each button
 * URL with a business marker and the button id. It then stores the button list as a JSON string
 * under "list", and pushes it to the game at once when the config came from the server.
 * loadButtons sends the cached list if there is one and otherwise requests it. A successful
 * delivery clears the cache through reset, so the next load goes back to the server. When a tagged
 * URL later comes back through handleUrl, the button id is read from it and a click is reported
 * and tracked.
 */
package com.lanrato.riversdk.gamebutton;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.business.BusinessCallUtil;
import com.lanrato.riversdk.global.gamebtn.model.GameButtonConfig;
import com.lanrato.riversdk.global.gamebtn.model.GameButtonList;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @description: 游戏按钮
 */
public class GameButtonManager {
    public static final String TAG = "GameButtonManager";

    public static final String KEY_LIST = "list";
    public static final String BIZ_PARAM_KEY = "cfriversdkbiz";
    public static final String BIZ_GAME_BUTTON = "gameButton";
    public static final String EVENT_GAME_BUTTON = "game_button";
    public static final String SDK_BIZ_REPORT_PARAM = "sdkBizReportParam";

    public static final String ACTION_SDK_CALLBACK = "sdk_callback";
    public static final String ACTION_OPEN_LINK = "open_link";

    public static final int FROM_LOCAL = 1;
    public static final int FROM_SERVER = 2;
    /**
     * Created lazily by getParams and cleared by reset. While it is non-null, isCached treats the
     * list as ready to deliver.
     */
    private Map<String, String> buttonListParams;
    /**
     * Last parsed config, kept even when it is invalid. sendCallbackToGame reads it to join the
     * button ids before reset clears it.
     */
    private GameButtonConfig buttonConfig;

    /**
     * The instance is built once, when the JVM first initializes this holder class on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static final GameButtonManager INSTANCE = new GameButtonManager();
    }

    public static GameButtonManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null for empty input and also when Gson throws. The failure is only logged.
     */
    private GameButtonConfig parseConfig(String gameButtonJson) {
        if (StringUtils.isEmpty(gameButtonJson)) {
            return null;
        }
        GameButtonConfig gameButtonConfig = null;
        try {
            gameButtonConfig = GsonUtil.getGson().fromJson(gameButtonJson, GameButtonConfig.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "parseGameBtnConfig error!!");
        }
        return gameButtonConfig;
    }

    private Map<String, String> getParams() {
        if (buttonListParams == null) {
            buttonListParams = new HashMap<String, String>();
        }
        return buttonListParams;
    }

    private void reset() {
        this.buttonConfig = null;
        this.buttonListParams = null;
    }

    /**
     * A null object leaves all state untouched. A config that parses to null or is not valid still
     * replaces buttonConfig, but it leaves the stored list as it was.
     */
    public synchronized void setConfig(Context context, int from, JSONObject gameButtonObj) {
        LogHelper.d(TAG, "setGameBtnConfig context=" + context + " from=" + from + " gameBtnData=" + gameButtonObj);
        if (gameButtonObj == null) {
            return;
        }

        String gameButtonJson = gameButtonObj.toString();
        GameButtonConfig gameButtonConfig = parseConfig(gameButtonJson);
        buttonConfig = gameButtonConfig;
        // Runs before the list is serialized, so the JSON given to the game already carries the
        // tagged URLs that handleUrl later recognizes.
        appendReportParams(gameButtonConfig);

        if (gameButtonConfig == null || !gameButtonConfig.isValid()) {
            return;
        }

        try {
            Type type = new TypeToken<List<GameButtonList.GameButton>>() {
            }.getType();
            JsonArray toJsonList = GsonUtil.getGson().toJsonTree(gameButtonConfig.getData().getList(), type).getAsJsonArray();
            // Overwrites any earlier list under the same key, so only the latest valid config is
            // delivered.
            getParams().put(KEY_LIST, toJsonList.toString());

            // Local configs are only cached here. They reach the game on a later loadButtons call.
            if (FROM_LOCAL != from) {
                sendCallbackToGame(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private GameButtonManager() {

    }

    public void loadButtons(final Context context){
        if (isCached()) {
            sendCallbackToGame(context);
        } else {
            requestButtonList(context);
        }
    }


    /**
     * The request body is the same user and role bundle used for click reports. A successful
     * non-null response goes through setConfig as FROM_SERVER, which delivers it right away with
     * no Context. Errors are only logged and the cache is not touched.
     */
    public void requestButtonList(final Context context) {
        RequestEntity requestParams = RequestEntity.obtain(buildBaseBundle());
        String requestUrl = DiagnosisConfig.getInstance().getUrl(7, "gameButton/buttonList");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "refreshGameButtonList callbackSuccess result:" + StringUtils.toSafeString(result));
                if (result != null) {
                    setConfig(null, FROM_SERVER, result);
                }
            }

            @Override
            public void callbackError(String resultMsg) {
                LogHelper.e(TAG, "refreshGameButtonList error :" + resultMsg);
            }
        };
        DoRequestUtil.getInstance().post(context, requestUrl, requestParams, resultCallback);
    }


    /**
     * The two markers are checked as separate substrings anywhere in the URL, not as one key=value
     * pair.
     */
    private boolean isGameButtonUrl(String url) {
        // url中带有 cfriversdkbiz=gameButton 参数
        return StringUtils.isNotEmpty(url) && url.contains(BIZ_PARAM_KEY) && url.contains(BIZ_GAME_BUTTON);
    }

    /**
     * Example: buttons with ids 3 and 7 build "3,7," and the trailing comma is deleted, giving
     * "3,7". Returns null when the config or its data is not valid.
     */
    private String joinButtonIds(GameButtonConfig buttonConfig) {
        if (buttonConfig == null || !buttonConfig.isDataValid()) {
            return null;
        }
        List<GameButtonList.GameButton> buttonList = buttonConfig.getData().getList();

        StringBuilder sb = new StringBuilder();
        for (GameButtonList.GameButton button : buttonList) {
            sb.append(button.getId()).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


    public boolean isCached() {
        Map<String, String> params = buttonListParams;
        // A map size is never negative, so this is true whenever the map exists, even when it is
        // empty.
        return params != null && params.size() >= 0;
    }

    /**
     * Waits 3000 ms, then either delivers the cached list or requests a new one.
     */
    public void refreshDelayed(final Context context) {
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                loadButtons(context);
            }
        }, 3000L);
    }

    /**
     * Appends cfriversdkbiz=gameButton&sdkBizReportParam=<id> to each button URL, using "?" or "&"
     * depending on whether the URL already has a query. Example: id 12 turns "page" into
     * "page?cfriversdkbiz=gameButton&sdkBizReportParam=12", and turns "page?a=1" into
     * "page?a=1&cfriversdkbiz=gameButton&sdkBizReportParam=12".
     */
    private void appendReportParams(GameButtonConfig buttonConfig) {
        if (buttonConfig == null || !buttonConfig.isDataValid()) {
            return;
        }
        List<GameButtonList.GameButton> buttonList = buttonConfig.getData().getList();

        for (GameButtonList.GameButton button : buttonList) {
            StringBuilder sb = new StringBuilder();
            sb.append(BIZ_PARAM_KEY).append("=").append(BIZ_GAME_BUTTON).append("&");

            String origin = button.getUrl();
            String sdkReportParams = SDK_BIZ_REPORT_PARAM + "=";
            sb.append(sdkReportParams).append(button.getId());


            int index = origin.indexOf("?");
            if (index >= 0) {
                origin += "&" + sb;
            } else {
                origin += "?" + sb;
            }

            button.setUrl(origin);
        }

    }

    /**
     * The click report is sent even when the id is null or empty. Only the tracked event is
     * skipped in that case, because trackButtonEvent returns early.
     */
    public void openButton(Context context, String sdkBizID) {
        Bundle extra = buildBaseBundle();
        extra.putString("id", sdkBizID);

        BusinessCallUtil.reportGameButtonClick(context, extra);
        trackButtonEvent(ACTION_OPEN_LINK, sdkBizID);
    }

    private void trackButtonEvent(String actionType, String buttonId) {
        if (StringUtils.isEmpty(actionType) || StringUtils.isEmpty(buttonId)) {
            return;
        }
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("action_type", actionType);
        eventParams.put("sdk_btn_id", buttonId);

        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_GAME_BUTTON, eventParams);
    }

    /**
     * Gathers the product id and the current login, user and role fields. This bundle is the body
     * of the list request and the base of each click report.
     */
    public Bundle buildBaseBundle() {
        String appId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String userId = UserInfoStore.getInstance().getUserId();
        String roleId = UserInfoStore.getInstance().getRoleId();
        String serverId = UserInfoStore.getInstance().getServerId();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();
        String roleName = UserInfoStore.getInstance().getRoleName();

        Bundle extra = new Bundle();
        extra.putString("gameId", appId);
        extra.putString("loginAccount", loginAccount);
        extra.putString("uid", userId);
        extra.putString("roleId", roleId);
        extra.putString("roleLevel", roleLevel);
        extra.putString("serverId", serverId);
        extra.putString("roleName", roleName);

        return extra;
    }


    /**
     * Does nothing unless a callback is registered and a list is cached. In that case the cache is
     * kept, so a later loadButtons can try delivery again.
     */
    public void sendCallbackToGame(Context context) {
        SDKCallback2 gameButtonCallback2Game = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON);
        if (gameButtonCallback2Game != null && buttonListParams != null) {
            LogHelper.d(TAG, "gameButtonCallback2Game  gameBtnList:" + buttonListParams);
            gameButtonCallback2Game.onResult(1, buttonListParams);
            // Must run before reset, which sets buttonConfig to null.
            trackButtonEvent(ACTION_SDK_CALLBACK, joinButtonIds(buttonConfig));
            reset();
        }
    }

    /**
     * A trailing "&" is added so that the last parameter also ends in "&" as the pattern needs.
     * Example: "page?x=1&sdkBizReportParam=12" matches "&sdkBizReportParam=12&". Splitting on "="
     * gives "12&", and removing "&" leaves "12". Only letters and digits are matched as the value,
     * so any other value gives null.
     */
    public static String extractQueryParam(String query, String paramName) {
        String doc = query + "&";
        Pattern regex = Pattern.compile("(\\?|&){1}#{0,1}" + paramName + "=[a-zA-Z0-9]*(&{1})");
        Matcher m = regex.matcher(doc);
        if (m.find()) {
            return m.group(0).split("=")[1].replace("&", "");
        }
        return null;
    }


    private String extractBizParam(String url) {
        String sdkBizId = null;
        try {
            // Decoding first lets percent-encoded separators match the pattern. If decoding
            // throws, null is returned.
            String decode = URLDecoder.decode(url, "UTF-8");
            sdkBizId = extractQueryParam(decode, SDK_BIZ_REPORT_PARAM);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sdkBizId;
    }

    /**
     * Returns false for URLs without the game-button markers so the caller can handle them itself.
     * Marked URLs are always reported as a click and return true.
     */
    public boolean handleUrl(Context context, String url) {
        if (!isGameButtonUrl(url)) {
            return false;
        }
        String sdkBizId = extractBizParam(url);
        openButton(context, sdkBizId);
        return true;
    }

}
