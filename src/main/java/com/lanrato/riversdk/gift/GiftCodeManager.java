/*
 * Collects gift codes and redeems them once the player's role is known. Codes come from the
 * clipboard, read only while the stored clipboard flag is still false, or from conversion
 * attributes whose type is deeplink, and each is stored as READY in giftStatusMap. onEnterServer
 * must come after collection: it atomically moves every READY code to PENDING and posts one reward
 * request per code. A failed request puts the code back to READY for the next onEnterServer. Any
 * response marks it SUCCESS, and a result of 1 also reports an analytics event and removes the
 * entry.
 */
package com.lanrato.riversdk.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class GiftCodeManager {

    private static volatile GiftCodeManager instance;

    private static final String TAG = "AdviserGiftManager";

    //礼物码key
    public static final String GIFT_CODE_KEY = "giftCode";
    //参数类型的key
    public static final String TYPE_KEY = "type";
    //参数类型的Value
    public static final String DEEPLINK_TYPE = "deeplink";

    /**
     * 礼物码获取结果
     * READY：信息未收集到位
     * PENDING：正在获取奖励
     * SUCCESS：已经获取奖励
     */
    enum GiftStatus {
        /**
         * Only onEnterServer moves a code from READY to PENDING; the request callbacks then move
         * it back to READY on error or on to SUCCESS on any response.
         */
        READY, PENDING, SUCCESS
    }

    /**
     * Keyed by gift code. The concurrent map lets network callbacks put and remove entries while
     * onEnterServer iterates, and the per-code AtomicReference lets compareAndSet send a code only
     * once per READY state. Putting a code that is already present replaces its reference, so even
     * a PENDING or SUCCESS code goes back to READY.
     */
    private Map<String, AtomicReference<GiftStatus>> giftStatusMap = null;

    GiftCodeManager() {
        this.giftStatusMap = new ConcurrentHashMap<>();
    }

    /**
     * Sends the gift_reward event under custom_sdk_func with the redeemed code under the giftCode
     * key; it is called only after the server answers result 1.
     */
    private void reportGiftReward(String giftCode) {
        Map<String, Object> event = new HashMap<>();
        event.put(GiftCodeManager.GIFT_CODE_KEY, giftCode);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "gift_reward", event);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check skip the lock once
     * the instance exists, and the second check inside the lock stops two threads that both saw
     * null from creating two managers.
     */
    public static GiftCodeManager getInstance() {
        if (instance == null) {
            synchronized (GiftCodeManager.class) {
                if (instance == null) {
                    instance = new GiftCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 监听粘贴板
     *
     * @param activity
     */
    public void onResume(final Activity activity) {
        // The application context is what the posted task captures, so the queued runnable does
        // not keep the activity itself.
        final Context appContext = activity.getApplicationContext();

        //监听粘贴板
        if (!getClipboardFlag(appContext)) {
            // The flag is checked before posting and set in finally, so the clipboard is queued
            // for reading at most once while the stored flag stays true, even if posting throws or
            // no code is found.
            try {
                // Posting to the decor view defers the clipboard read to a later pass of the UI
                // thread instead of running it inside onResume.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        String clipedTxt = CommonUtils.getClipboardText(appContext);
                        checkClipboardExistGiftCode(appContext, clipedTxt);
                    }
                });
            } catch (Exception e) {
                LogHelper.e(TAG, "---registerClipboardFetchListener error:" + e.getMessage());
            } finally {
                setClipboardFlag(appContext, true);
            }
        }
    }

    public void handleConversionData(Context context, Map<String, String> attributes) {
        LogHelper.d(TAG, "handleConversionData context=" + context + " conversionMap=" + attributes);
        if (attributes == null) {
            return;
        }

        // Only an exact deeplink type value counts. For example, {type=deeplink, giftCode=abc12}
        // stores abc12 as READY, while a missing type or giftCode stores nothing. Unlike clipboard
        // text, these codes are not checked with isValidGiftCode.
        boolean matched = DEEPLINK_TYPE.equals(findConversionValue(attributes, TYPE_KEY));

        if (matched) {
            String giftCode = findConversionValue(attributes, GIFT_CODE_KEY);
            if (StringUtils.isNotEmpty(giftCode)) {
                this.giftStatusMap.put(giftCode, new AtomicReference<GiftStatus>(GiftStatus.READY));
                LogHelper.i(TAG, "checkConversionExistGiftCode wait for requestServerForReward giftCode:" + giftCode);
            }

        }
    }

    /**
     * 遍历查找制定的key
     *
     * @param conversionMap
     * @param needKey
     * @return
     */
    private String findConversionValue(Map<String, String> conversionMap, String needKey) {
        // Linear scan comparing each key with equals; it returns the first match's value, which
        // may itself be null, or null when no key matches.
        for (Map.Entry<String, String> item : conversionMap.entrySet()) {
            String key = item.getKey();
            String value = item.getValue();
            if (needKey.equals(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 检查礼物码是否存在
     *
     * @param suivtext
     */
    private void checkClipboardExistGiftCode(Context context, String suivtext) {
        // The whole clipboard text must be a valid code, so a code with spaces or other words
        // around it is ignored.
        if (StringUtils.isNotEmpty(suivtext) && isValidGiftCode(suivtext)) {
            LogHelper.v(TAG, "checkClipboardExistGiftCode match giftCode:" + suivtext);
            //匹配上，开始准备领奖
            //加入到重试队列，等角色信息齐全成功领奖
            giftStatusMap.put(suivtext, new AtomicReference<GiftStatus>(GiftStatus.READY));
            return;
        } else {
            LogHelper.v(TAG, "checkClipboardExistGiftCode not match:" + suivtext);
        }
    }

    /**
     * 表达式的对比校验
     *
     * @param testlink
     * @return
     */
    private boolean isValidGiftCode(String testlink) {
        try {
            // A letter followed by 4 to 16 letters, digits or underscores, 5 to 17 characters in
            // total. Gift_2024 matches, while 9gift (leading digit) and abcd (only 4 characters)
            // do not.
            String regex = "^[a-zA-Z][a-zA-Z0-9_]{4,16}$";
            return testlink.matches(regex);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 角色信息齐全时，尝试领取就绪的礼物码奖励
     *
     * @param role
     */
    public void onEnterServer(Context context, RoleData role) {
        //轮询准备就绪的奖励列表，尝试领奖
        if (this.giftStatusMap != null && this.giftStatusMap.size() > 0) {
            // compareAndSet is the only way into requestReward, so a second onEnterServer while a
            // request is in flight skips that code, and SUCCESS entries are skipped too.
            for (Map.Entry<String, AtomicReference<GiftStatus>> item : this.giftStatusMap.entrySet()) {
                String key = item.getKey();
                AtomicReference<GiftStatus> atomicReference = item.getValue();
                if (atomicReference != null && atomicReference.compareAndSet(GiftStatus.READY, GiftStatus.PENDING)) {
                    //状态ready切换到pending,领奖
                    requestReward(context, key, role);
                }
            }
        }
    }

    /**
     * 领取礼物
     *
     * @param context
     * @param serialCode
     * @param role
     */
    private void requestReward(final Context context, final String serialCode, RoleData role) {
        // Account and user ids come from UserInfoStore, and GAMECODE and PRODUCTID come from the
        // SDK config map. role must be non-null because every role field is read from it.
        String login_account = UserInfoStore.getInstance().getLoginAccount();
        String userid = UserInfoStore.getInstance().getUserId();
        //1.取得请求参数
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String productCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", productCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("login_account", login_account);
        bundle.putString("uid", userid);
        bundle.putString("serverId", role.getServerId());//服务器id
        bundle.putString("roleId", role.getRoleId());
        bundle.putString("roleName", role.getRoleName());
        bundle.putString("roleLevel", role.getRoleLevel());
        bundle.putString("vipLevel", role.getVipLevel());
        bundle.putString("diamonds", role.getDiamonds());
        bundle.putString("castleLevel", role.getCastleLevel());//城堡等级
        bundle.putString("serialCode", serialCode);//礼物码

        //2.执行领奖请求
        RequestEntity entityRequest = RequestEntity.obtain(bundle);
        // The endpoint for serial_exchange/getAwardSdk is resolved by DiagnosisConfig. The post is
        // asynchronous, and the callbacks below update this code's state.
        String serverUrl = DiagnosisConfig.getInstance().getUrl(7, "serial_exchange/getAwardSdk");
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                // Going back to READY lets the next onEnterServer retry the same code with
                // whatever role data it then receives.
                LogHelper.e(TAG, "requestServerForReward error :" + error);
                //重置为未领取
                GiftCodeManager.this.giftStatusMap.get(serialCode).set(GiftStatus.READY);
            }

            @Override
            public void callbackSuccess(JSONObject json) {
                // Any response ends retries, even one without result 1: the code then stays in the
                // map as SUCCESS unless it is added again.
                LogHelper.w(TAG, "requestServerForReward callbackSuccess result:" + StringUtils.jsonToString(json));

                //无论成功与否，都需要把状态切换到成功状态
                GiftCodeManager.this.giftStatusMap.get(serialCode).set(GiftStatus.SUCCESS);

                //1 表示得到了礼物，其它的情况为没有得到礼物
                if (json != null) {
                    // optInt gives 0 when result is missing or not numeric, so such responses
                    // count as no gift.
                    int msgValue = json.optInt("result");
                    if (msgValue == 1) {
                        //从服务器接收到正确状态码，执行领奖成功操作
                        reportGiftReward(serialCode);

                        //一定要确定操作完毕以后，清理掉
                        GiftCodeManager.this.giftStatusMap.remove(serialCode);
                    }
                }
            }
        };

        DoRequestUtil.getInstance().post(context, serverUrl, entityRequest, resultCallback);
    }


    /**
     * Persists the flag under PREF_CLIPBOARDED_FLAG in the RIVERSDK_GIFT_SP_STORAGE preferences;
     * passing false lets the next onResume read the clipboard again.
     */
    public static void setClipboardFlag(Context context, boolean flag) {
        PreferenceUtils.putBoolean(context, SP_STORAGE_NAME, "PREF_CLIPBOARDED_FLAG", flag);
    }

    //获取SP存储粘贴板监听与否的状态
    public static Boolean getClipboardFlag(Context context) {
        // Defaults to false, so when the flag has never been stored the first onResume reads the
        // clipboard.
        return PreferenceUtils.getBoolean(context, SP_STORAGE_NAME, "PREF_CLIPBOARDED_FLAG", false);
    }


    private static final String SP_STORAGE_NAME = "RIVERSDK_GIFT_SP_STORAGE";
}
