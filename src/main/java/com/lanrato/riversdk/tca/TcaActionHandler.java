/*
 * Abstract base that runs stage-based server requests and then applies the registered actions and
 * event triggers from the response. trigger first drops every trigger stamped with the given
 * stage, then calls the subclass's sendStageRequest. requestServer posts the parameters, and a
 * successful response is handled on a background thread. For each action of that stage, the "data"
 * object is parsed in mode 0, then the "tca" object in mode 1, which also registers its triggers
 * by event name, and finally the actions are initialized on the main thread. The action and
 * trigger maps are static, so all subclasses and instances share them; trigger access is guarded
 * by locking the triggers map. dispatchEvent finds the first matching trigger for an event and
 * runs its action on the main thread, directly or through an interceptor from createInterceptor.
 */
package com.lanrato.riversdk.tca;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.Action;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.interceptor.Interceptor2;
import com.lanrato.riversdk.trigger.TriggerCallback;
import com.lanrato.riversdk.trigger.TriggerListener;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * tca动作管理核心类，处理服务端返回数据中的tca字段数据并执行对应动作
 */
public abstract class TcaActionHandler {
    private static final int DELAY_MS = 3000;

    /**
     * 动作类型与动作对象的映射，其中key是在tca配置中action字段的值
     */
    protected static final Map<String, Action> actions = new HashMap<>(8);
    /**
     * Maps an event name to its triggers. Each trigger is stamped with the stage whose response
     * registered it, so removeTriggers can clear one stage across all events.
     */
    protected static final Map<String, List<Trigger>> triggers = new HashMap<>();
    /**
     * One dialog per instance. It is set and cleared from posted runnables, and only one is
     * created at a time.
     */
    private SDKProgressDialog progressDialog;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StageSource {
        int FROM_DATA = 0;
        int FROM_TCA = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionName {
        String OPEN_RULE = "openRule";
        String APP_SCORE = "appScore";
        String SDK_POPUP = "sdkPopup";
        String REFRESH_RIVER_SDK = "refreshRiverSdk";
        String REFRESH_RIVER_SDK_V2 = "refreshRiverSdkV2";
        String UPLOAD_LOG = "uploadLog";
        String GAME_BUTTON = "gameButton";
        String SHOW_PURCHASE_MSG = "showPurchaseMsg";
    }

    private boolean isDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * 处理阶段数据
     *
     * @param context     上下文对象
     * @param stage       当前阶段
     * @param params      参数
     */
    public <T> void trigger(Context context, int stage, T t, Map<String, String> params) {
        // Clearing first means that, once the new response is handled, only the triggers it
        // supplies exist for this stage. Before it arrives, events for this stage find no trigger.
        removeTriggers(stage);
        sendStageRequest(context, stage, t, params);
    }

    /**
     * 上报阶段数据（进入服务器等），与trigger相同
     */
    public <T> void reportAction(Context context, int stage, T t, Map<String, String> params) {
        trigger(context, stage, t, params);
    }

    /**
     * Only stage 2 produces a tracked event. All other stages do nothing here.
     */
    private void reportStage(int stage) {
        if (stage == 2) {
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "finish_add_server");
        }
    }

    /**
     * 发起阶段请求
     *
     * @param context     上下文对象
     * @param stage       当前阶段
     * @param params      参数
     */
    protected abstract <T> void sendStageRequest(Context context, int stage, T t, Map<String, String> params);

    /**
     * 注册tca动作
     *
     * @param tag    tca服务端返回的tca配置中的action字段值
     * @param action 对应的tca动作对象
     */
    public static void registerAction(String tag, Action action) {
        // An empty tag or a null action is ignored. Registering a tag again replaces the earlier
        // action.
        if (StringUtils.isNotEmpty(tag) && action != null) {
            actions.put(tag, action);
        }
    }

    /**
     * 处理tca返回的数据，其中包括：
     * 注册触发器
     * 获得动作的参数数据
     *
     * @param stage       当前阶段
     * @param tcaData     tca返回数据
     */
    private <T> void handleTcaData(int stage, JSONObject tcaData, T t) {
        JSONArray taList = tcaData.optJSONArray("taList");
        // When "taList" is missing, String.valueOf gives "null", which Gson parses to null, and
        // registerTriggers ignores that.
        List<Trigger> triggerList = GsonUtil.getGson().fromJson(String.valueOf(taList),
                new TypeToken<List<Trigger>>() {
                }.getType());
        registerTriggers(triggerList, stage);

        for (Action action : actions.values()) {
            if (action.getStage() == stage) {
                LogHelper.i(getLogTag(), "handleTcaData action tag:" + action.getTag() + " stage:" + action.getStage());
                // Mode 1 marks the tca object, while handleData passes mode 0 for the plain data
                // object.
                action.parseParams(1, tcaData, t);
            }
        }
    }

    /**
     * Walks each list backwards so that removing by index does not skip the next element. Null
     * entries are dropped as well. Lists emptied this way stay in the map.
     */
    private void removeTriggers(int stage) {
        synchronized (triggers) {
            if (triggers.isEmpty()) {
                return;
            }
            for (List<Trigger> triggerList : triggers.values()) {
                if (triggerList == null || triggerList.isEmpty()) {
                    continue;
                }
                for (int i = triggerList.size() - 1; i >= 0; i--) {
                    Trigger trigger = triggerList.get(i);
                    if (trigger == null || trigger.getStage() == stage) {
                        triggerList.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 生成发起tca请求的参数
     */
    protected Map<String, String> buildRequestParams(int stage, Object parameter, Map<String, String> ext) {
        Bundle extraData = new Bundle();

        int size = actions.size();
        if (size > 0) {
            for (Action action : actions.values()) {
                if (action.getStage() != stage) {
                    continue;
                }
                LogHelper.i(getLogTag(), "getRequestParams action tag:" + action.getTag() + " stage:" + action.getStage());
                Bundle dataBundle = action.getRequestParams(parameter);
                if (dataBundle != null && dataBundle.size() > 0) {
                    extraData.putAll(dataBundle);
                }
            }
        }
        Map<String, String> params = RequestEntity.obtain(extraData);
        if (ext != null && ext.size() > 0) {
            params.putAll(ext);
        }
        return params;
    }

    /**
     * The showing check runs on the calling thread, but the dismissal itself is posted to the main
     * thread.
     */
    private void dismissDialog() {
        if (!isDialogShowing()) {
            return;
        }
        TaskExecutor.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissDialogSafely(progressDialog);
                progressDialog = null;
            }
        });
    }

    /**
     * 发起tca请求
     *
     * @param context   上下文
     * @param stage     当前阶段
     * @param url       请求的URL
     * @param params    业务需要的参数
     */
    protected <T> void requestServer(final Context context, final int stage, final T t, final String url, Map<String, String> params) {
        LogHelper.i(getLogTag(), "requestServer url:" + StringUtils.toSafeString(url));
        LogHelper.i(getLogTag(), "requestServer params:" + StringUtils.toSafeString(params));
        // Writes into the caller's map, so params must be non-null and mutable.
        params.put("isMerge", "1");
        // Only the application context is passed on to the response handling, so the posted work
        // does not hold the given Activity. A failed request is only logged and runs no actions.
        final Context appContext = context.getApplicationContext();
        DoRequestUtil.getInstance().post(context, url, params, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleServerReturn(appContext, stage, result, t);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(getLogTag(), "requestServer error!! url:" + url);
            }
        });
    }

    /**
     * 处理服务端返回
     *
     * @param context 上下文对象
     * @param stage   当前阶段
     * @param json    返回数据对象
     */
    private <T> void handleServerReturn(final Context context, final int stage, final JSONObject json, final T t) {
        // Work is done only when "result" is 1 and "data" is present. Any other response leaves
        // the actions untouched and reports no stage.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getLogTag(), "handleServerReturnSucc success, result:" + StringUtils.toSafeString(json));
                int result = json.optInt("result");
                JSONObject object = json.optJSONObject("data");

                if (result == 1 && object != null) {
                    // Plain data is parsed before the tca part, and both are parsed before
                    // initActions, so actions can rely on their parameters when init runs.
                    // initActions runs even when there is no "tca" object.
                    handleData(stage, object, t);
                    JSONObject tcaObject = object.optJSONObject("tca");
                    LogHelper.i(getLogTag(), "handleServerReturnSucc success, tcaData:" + StringUtils.toSafeString(tcaObject));
                    if (tcaObject != null) {
                        handleTcaData(stage, tcaObject, t);
                    }
                    initActions(context, stage);
                    reportStage(stage);
                }
            }
        };
        TaskExecutor.getInstance().executeInBackground(runnable);
    }


    /**
     * 处理服务端返回数据
     *
     * @param stage 当前阶段
     * @param data  返回数据
     */
    private <T> void handleData(int stage, JSONObject data, T t) {
        LogHelper.i(getLogTag(), "handleData curr stage:" + stage);
        for (Action action : actions.values()) {
            if (action.getStage() == stage) {
                LogHelper.i(getLogTag(), "handleData action tag:" + action.getTag() + " stage:" + action.getStage());
                action.parseParams(0, data, t);
            }
        }
    }

    /**
     * 初始化tca动作
     */
    protected void initActions(final Context context, final int stage) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(getLogTag(), "initActionInMainThread curr stage:" + stage);
                for (Action action : actions.values()) {
                    if (action.getStage() == stage) {
                        LogHelper.i(getLogTag(), "initActionInMainThread action tag:" + action.getTag() + " stage:" + action.getStage());
                        action.init(context);
                    }
                }
            }
        };
        TaskExecutor.getInstance().executeOnMainThread(runnable);
    }

    /**
     * 添加触发器
     */
    private void registerTriggers(List<Trigger> triggerList, int stage) {
        if (triggerList != null && !triggerList.isEmpty()) {
            for (Trigger trigger : triggerList) {
                if (trigger == null || !trigger.isValid()) {
                    continue;
                }

                synchronized (TcaActionHandler.triggers) {
                    List<Trigger> triggers = TcaActionHandler.triggers.get(trigger.getEventName());
                    if (triggers == null) {
                        triggers = new ArrayList<Trigger>();
                        TcaActionHandler.triggers.put(trigger.getEventName(), triggers);
                    }

                    if (triggers.contains(trigger)) {
                        triggers.remove(trigger);
                    }
                    trigger.setStage(stage);
                    triggers.add(trigger);
                }
            }
        }
    }

    /**
     * 分发事件
     *
     * @param eventName  事件名称
     * @param eventValue 事件的值
     */
    public void dispatchEvent(String eventName, String eventValue) {
        // Same as the four-argument form, with an empty event type and no listener.
        dispatchEvent("", eventName, eventValue, null);
    }

    public void dispatchEvent(String eventType, String eventName, String eventValue) {
        dispatchEvent(eventType, eventName, eventValue, null);
    }

    /**
     * 分发事件
     *
     * @param eventName  事件名称
     * @param eventValue 事件的值
     */
    public void dispatchEvent(final String eventType, final String eventName, final String eventValue, final TriggerListener listener) {
        if (StringUtils.isEmpty(eventName)) {
            if (listener != null) {
                listener.onTriggerFailed(eventType, eventName, eventValue);
            }
            return;
        }

        boolean triggerValid = false;
        synchronized (triggers) {
            if (triggers.isEmpty() || !triggers.containsKey(eventName)) {
                if (listener != null) {
                    listener.onTriggerFailed(eventType, eventName, eventValue);
                }
                return;
            }

            List<Trigger> triggerList = triggers.get(eventName);
            for (final Trigger trigger : triggerList) {
                if (trigger == null) {
                    continue;
                }

                if (!trigger.match(eventType, eventName, eventValue)) {
                    continue;
                }

                final Action action = actions.get(trigger.getTcaAction());
                if (action == null) {
                    continue;
                }

                if (action.isActivated()) {
                    //切换到主线程执行触发器
                    TaskExecutor.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            executeTrigger(RiverSDKApplicationProxy.getCurrentActivity(), trigger, action, listener);
                        }
                    });
                } else {
                    LogHelper.i(getLogTag(), "trigger action=" + action.getTag() + " is inActivated！");
                }
                triggerValid = true;
                break;
            }
        }

        if (!triggerValid) {
            if (listener != null) {
                listener.onTriggerFailed(eventType, eventName, eventValue);
            }
        }
    }

    /**
     * Green-channel triggers skip the interceptor. A non-repeatable one is removed before
     * processing, so the same event cannot fire it again.
     */
    protected void executeTrigger(final Context context, final Trigger trigger, final Action action, final TriggerListener listener) {
        if (trigger.isGreenChannel()) {
            if (!action.isRepeatable()) {
                synchronized (triggers) {
                    triggers.get(trigger.getEventName()).remove(trigger);
                }
            }
            action.process(context, trigger);
            if (listener != null) {
                listener.onTriggerEnd(trigger);
            }
            return;
        }
        // With an interceptor, a locked trigger shows a progress dialog while the interceptor
        // decides. If it continues without isContinue set to true, the trigger is removed, so it
        // fires only once. If it interrupts, the action does not run and the listener only gets
        // onTriggerStart. Without an interceptor, the action runs and the trigger stays
        // registered.
        Interceptor2 interceptor2 = createInterceptor(trigger);
        if (interceptor2 != null) {
            if (trigger.isLock() && !isDialogShowing()) {
                showProgressDialog(context);
            }
            interceptor2.intercept(context, trigger, action, new TriggerCallback() {
                @Override
                public void onContinue(Trigger trigger, JSONObject data) {
                    dismissDialog();
                    boolean isContinue = (data != null) ? data.optBoolean("isContinue") : false;

                    if (!isContinue) {
                        synchronized (triggers) {
                            triggers.get(trigger.getEventName()).remove(trigger);
                        }
                    }
                    action.process(context, trigger);
                    if (listener != null) {
                        listener.onTriggerEnd(trigger);
                    }
                }

                @Override
                public void onInterrupt(Trigger trigger, String msg) {
                    dismissDialog();
                    LogHelper.i(getLogTag(), "tcaAction:" + trigger.getTcaAction() + " interrupt!!");
                    if (listener != null) {
                        listener.onTriggerStart(trigger);
                    }
                }
            });
            // Closes the dialog after 3000 ms even when the interceptor has not answered yet.
            dismissDialogDelayed();
        } else {
            action.process(context, trigger);
            if (listener != null) {
                listener.onTriggerEnd(trigger);
            }
        }
    }

    /**
     * Uses the given context when it is an Activity and the current Activity otherwise. It shows
     * nothing when that Activity is not valid or a dialog already exists.
     */
    private void showProgressDialog(Context context) {
        final Activity validActivity;
        if (context instanceof Activity) {
            validActivity = (Activity) context;
        } else {
            validActivity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        if (!CommonUtils.isValidActivity(validActivity)) {
            return;
        }
        TaskExecutor.getInstance().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new SDKProgressDialog(validActivity);
                    progressDialog.showDialog();
                }
            }
        });
    }

    private void dismissDialogDelayed() {
        if (!isDialogShowing()) {
            return;
        }
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissDialogSafely(progressDialog);
                progressDialog = null;
            }
        }, 3000L);
    }

    /**
     * Returns null here, so every trigger that is not green-channel runs its action directly
     * unless a subclass overrides this.
     */
    protected Interceptor2 createInterceptor(Trigger trigger) {
        return null;
    }

    public abstract String getLogTag();
}
