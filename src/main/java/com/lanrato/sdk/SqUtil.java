/*
 * Connects callers to RiverSDKApi: requests such as login, purchases, price queries, role
 * reporting, event tracking and SDK views go to the SDK, and results return through
 * AndroidToUnity.instance().SendSDKMessage under the event names defined below. Init must run
 * first, because it stores the activity in _context and builds riverSDKApi; every later method
 * reads both static fields. Request data arrives as JSON strings, is parsed with AndroidToUnity
 * helpers and is repacked into Bundles or lists for the SDK. Calls that open SDK screens or query
 * prices are posted to the UI thread through the stored activity.
 */
package com.lanrato.sdk;

import android.os.Bundle;
import android.util.Log;

import com.alvelor.mysdk.AndroidToUnity;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqUtil {
    /**
     * Activity given to Init; it is passed as the context to every SDK call and used for
     * runOnUiThread, so each method here needs Init to have run.
     */
    private static AtlasPluginDemoActivity _context;
    /**
     * Set to true only after initUtil returns; a later Init call only logs a warning when it is
     * already true and does not skip its work.
     */
    public static boolean isCreate;
    /**
     * Created once in initUtil with the "global" instance name; the null check there keeps
     * repeated Init calls from registering the SDK callbacks again.
     */
    public static RiverSDKApi riverSDKApi;
    /**
     * Event names sent as the first argument of SendSDKMessage; the receiving side has to match
     * these exact strings.
     */
    public static final String LOGIN_SUCCESS = "loginSuccess";
    public static final String LOGIN_FAIL = "loginFail";

    public static final String RECHAGE_SUCCESS = "rechargeSuccess";
    public static final String RECHAGE_FAIL = "rechageFail";

    public static final String LOGIN_STATUS = "loginStatus";
    public static final String LOGIN_OUT = "loginOut";

    public static final String REQUIRE_ITEM_PRICE_SUCCESS = "requireItemPriceSuccess";
    public static final String REQUIRE_ITEM_PRICE_FAIL = "requireItemPriceFail";

    public static final String BUILD_SUCCESS = "buildSuccess";
    public static final String BUILD_FAIL = "buildFail";

    /**
     * The same text appears as a literal in sqSdkGetButtonList, so a change here must also be made
     * there.
     */
    public static final String GET_BUTTON_LIST_BACK = "GetButtonListBack";
    public static final String OPEN_FAQ_VIEW_SUCCESS = "OpenFAQViewSuccess";
    /**
     * Channel data from the ad-channel callback, stored as the JSON text of its params; it stays
     * "" until that callback returns non-null params, and loginSuccess attaches whatever value it
     * holds at that moment.
     */
    private static String _channel = "";

    public static String rewardKey = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * A repeated call still replaces _context, so later SDK calls use the newest activity, but the
     * SDK setup in initUtil runs only on the first call.
     */
    public static void Init(AtlasPluginDemoActivity context) {
        if (isCreate)
            Log.d(AtlasPluginDemoActivity.TAG, "----------sqInit-----------------重复初始化");

        _context = context;

        initUtil();
        isCreate = true;

        // Process and thread ids are logged so this thread can be compared with the ids logged
        // inside UI-thread runnables such as the one in requestSDKUserProfile.
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        Log.d(AtlasPluginDemoActivity.TAG, "----------sqInit----------------初始化：" + "pid:" + pid + ",tid:" + tid);
    }

    public static void InitRewardedAd() {
    }

    /**
     * The order matters: the channel callback and the init callback are registered, onCreate is
     * called, and then the switch-account callback is set. All of this happens only while
     * riverSDKApi is null.
     */
    private static void initUtil() {
        if (riverSDKApi == null) {
            riverSDKApi = RiverSDKApi.getInstance("global");
            // Registered before sqSDKInit, so the channel data can be captured for the first login
            // result; when params is null, the stored channel value is left as it is.
            riverSDKApi.sqSDKSetAdChannelDataCallback(_context, new SDKCallback() {
                @Override
                public void onResult(int berState, Map<String, String> params) {
                    if (params != null) {
                        _channel = AndroidToUnity.JSONStringer(params);
                    }
                }
            });

            riverSDKApi.sqSDKInit(_context, new SDKCallback() {
                @Override
                public void onResult(int sdkState, Map<String, String> params) {
                    Log.d(AtlasPluginDemoActivity.TAG, "----------sqSDKInit-------------"
                            + params.get("packageName") + "  :" + params.get("gid") + "  :" + params.get("pid")
                            + " :" + params.get("ptCode") + " :" + params.get("device"));
                }
            });

            riverSDKApi.onCreate(_context);
            // A switch-account result follows the same success and failure paths as auto-login,
            // tagged with "fun" = "switchAcoountLogin" so the receiver can tell the two apart.
            riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
                @Override
                public void onResult(int loginState, Map<String, String> params) {
                    if (1 == loginState) {
                        params.put("fun", "switchAcoountLogin");
                        loginSuccess(params);
                    } else {
                        String error = params.get("msg");

                        params.put("fun", "switchAcoountLogin");
                        loginFailed(params);
                    }

                }
            });
        }
        Log.i(AtlasPluginDemoActivity.TAG, "InitSDk----------------");
    }

    /**
     * Needs Init first, because riverSDKApi and _context are dereferenced with no null check.
     */
    public static void sqSDKAutoLogin() {
        Log.i(AtlasPluginDemoActivity.TAG, "sqSDKAutoLogin----------------");

        riverSDKApi.sqSDKAutoLogin(_context, new SDKCallback() {
            @Override
            public void onResult(int loginState, Map<String, String> params) {
                // The "fun" tag is set before the branch, so both the success message and the
                // failure message carry "autoLogin".
                params.put("fun", "autoLogin");
                if (1 == loginState) {
                    loginSuccess(params);
                } else {
                    loginFailed(params);
                }

            }
        });
    }

    /**
     * Logs a summary with the signature masked, adds the channel data under "channel", and sends
     * all of params as JSON under LOGIN_SUCCESS. The sign value itself still goes into the
     * message.
     */
    private static void loginSuccess(Map<String, String> params) {

        UserType.toUserType(params.get("userType"));

        // The login signature is not written to the log
        String userInfo = "userType:    \n" +
                "userId:" + params.get("userId") + "    \n" +
                "sign:" + (params.get("sign") != null ? "***" : null) + "    \n" +
                "timeStamp:" + params.get("timeStamp") + "    \n" +
                "dev:" + params.get("device") + "    \n" +
                "gameCode:" + params.get("gameCode") + "    \n" +
                "channelId:" + params.get("channelId") + "    \n" +
                "isGPbind:" + params.get("is_gp_bind") + "    \n" +
                "isFBbind:" + params.get("is_fb_bind") + "   \n" +
                " isTWbind" + params.get("is_tw_bind");

        Log.i(AtlasPluginDemoActivity.TAG, userInfo);
        // Mutates the caller's map, so the SDK's params object itself gains the "channel" key
        // before serialization.
        params.put("channel", _channel);
        Log.i(AtlasPluginDemoActivity.TAG, "渠道参数:" + _channel);

        String jsonString = AndroidToUnity.JSONStringer(params);

        AndroidToUnity.instance().SendSDKMessage(LOGIN_SUCCESS, jsonString);
    }

    /**
     * The whole params map, including any "msg" and "fun" entries, is sent unchanged as the
     * failure payload.
     */
    private static void loginFailed(Map<String, String> params) {
        String error = AndroidToUnity.JSONStringer(params);
        AndroidToUnity.instance().SendSDKMessage(LOGIN_FAIL, error);
    }

    /**
     * Needs all eight string fields read below. If any is missing, getString throws JSONException,
     * which is caught, so no purchase starts and no RECHAGE_FAIL message is sent.
     */
    public static void requestSDKRcharge(String param) {
        Log.i(AtlasPluginDemoActivity.TAG, "requestSDKRcharge----------------");

        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(param);
        // A null parse result ends the request silently, and nothing is reported to the receiver.
        if (jsonObject == null) return;

        try {
            Bundle args = new Bundle();

            // purchaseType is 2 when the value equals 2 as a string or as a number, otherwise 1
            String oriPt = jsonObject.getString("purchaseType");
            int purchaseType = 1;
            if (oriPt.equals("2")) {
                Log.i(AtlasPluginDemoActivity.TAG, "requestSDKRcharge-string -purchaseType=2");
                purchaseType = 2;
            } else if (Integer.parseInt(oriPt) == 2) {
                Log.i(AtlasPluginDemoActivity.TAG, "requestSDKRcharge-int - purchaseType=2");
                purchaseType = 2;
            }
            Log.i(AtlasPluginDemoActivity.TAG, "-ori - purchaseType= " + oriPt
                    + ",nowtype = " + purchaseType);

            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String roleLevel = jsonObject.getString("roleLevel");
            String serverId = jsonObject.getString("serverId");
            String productId = jsonObject.getString("productId");
            String cpOrderId = jsonObject.getString("cpOrderId");
            String remark = jsonObject.getString("remark");
            String cpProductId = jsonObject.getString("cpProductId");


            args.putString("roleId", roleId);
            args.putString("roleName", roleName);
            args.putString("roleLevel", roleLevel);
            args.putString("serverId", serverId);
            args.putString("productId", productId);
            args.putString("remark", remark);
            args.putInt("purchaseType", purchaseType);
            args.putString("cpOrderId", cpOrderId);
            args.putString("cpProductId", cpProductId);
            // Always true here; callers cannot change this flag.
            args.putBoolean("openLimited", true);

            // The result comes back asynchronously; status 1 means success, and every other value
            // is reported as a failure with the full params.
            riverSDKApi.sqSDKInAppPurchase(_context, args, new SDKCallback() {
                @Override
                public void onResult(int customParenter, Map<String, String> params) {

                    if (1 == customParenter) {
                        String productId = "productId: " + params.get("productId");
                        Log.i(AtlasPluginDemoActivity.TAG, productId);
                        String json = AndroidToUnity.JSONStringer(params);
                        AndroidToUnity.instance().SendSDKMessage(RECHAGE_SUCCESS, json);
                    } else {
                        String message = "message: " + params.get("msg");
                        Log.i(AtlasPluginDemoActivity.TAG, message);

                        String json = AndroidToUnity.JSONStringer(params);
                        AndroidToUnity.instance().SendSDKMessage(RECHAGE_FAIL, json);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the SKU query for the given item type and reports only the entries whose value parses
     * as JSON and has a non-empty "price".
     */
    public static void uiRequireItemPrice(List<String> items, int itemType) {
        Log.i(AtlasPluginDemoActivity.TAG, "uiRequireItemPrice----------------list:size = " + items.size());
        try {
            riverSDKApi.sqSDKRequestGoogleSkuDetail(_context, itemType, items, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> params) {
                    Log.i(AtlasPluginDemoActivity.TAG, "uiRequireItemPrice callBack--statusCode: " + statusCode);

                    if (1 == statusCode) {
                        // Entries are filtered by their JSON value. For example, {"sku_a":
                        // "{\"price\":\"0.99\"}", "sku_b": "{}"} yields {"sku_a":"0.99"}. In that
                        // case sku_b is dropped, because getString throws, the exception is
                        // swallowed and price stays "".
                        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

                        Map<String, String> validData = new HashMap<String, String>();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> element = iterator.next();
                            String key = element.getKey();

                            String value = element.getValue();
                            JSONObject js = AndroidToUnity.StringToJsonObject(value);

                            // If StringToJsonObject returns null, the entry is skipped but still
                            // logged below.
                            if (js != null) {
                                String price = "";
                                try {
                                    price = js.getString("price");
                                } catch (Exception e) {
                                }

                                if (!price.isEmpty()) {
                                    validData.put(key, price);
                                }
                            }

                            Log.i(AtlasPluginDemoActivity.TAG, "key=" + key + "---value=" + value);
                        }

                        // Sent even when validData is empty, so a success message can carry an
                        // empty map.
                        String json = AndroidToUnity.JSONStringer(validData);
                        AndroidToUnity.instance().SendSDKMessage(REQUIRE_ITEM_PRICE_SUCCESS, json);

                    } else {
                        Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice---------------error:" + statusCode);
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();


                            Log.i(AtlasPluginDemoActivity.TAG, "key=" + key + "---value=" + value);

                        }
                        // Only the numeric status is sent, as text: status 3 is sent as "3", and
                        // the params logged above are not forwarded.
                        AndroidToUnity.instance().SendSDKMessage(REQUIRE_ITEM_PRICE_FAIL, "" + statusCode);
                    }
                }
            });
        } catch (Exception e) {
            Log.i(AtlasPluginDemoActivity.TAG, "requireItemPriceError----------------" + e.getMessage());
        }

    }

    /**
     * Expects a JSON array of product id strings. Each element is read with getString, so with the
     * org.json library a number element becomes its text form.
     */
    public static void requireItemPrice(String param) {
        Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice----------------");

        JSONArray jsonArray = AndroidToUnity.StringToJsonArray(param);
        // An input that does not parse to an array is dropped without any message to the receiver.
        if (jsonArray == null) return;

        try {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String productIds = jsonArray.getString(i);
                items.add(productIds);
            }

            RequireItemRunable ri = new RequireItemRunable(items);
            // The list is handed to RequireItemRunable and run on the activity's UI thread rather
            // than on the calling thread.
            _context.runOnUiThread(ri);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same parsing as requireItemPrice; only the item type on the runnable differs.
     */
    public static void requireSubItemPrice(String param) {
        Log.i(AtlasPluginDemoActivity.TAG, "requireSubItemPrice----------------");

        JSONArray jsonArray = AndroidToUnity.StringToJsonArray(param);
        if (jsonArray == null) return;

        try {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String productIds = jsonArray.getString(i);
                items.add(productIds);
            }

            RequireItemRunable ri = new RequireItemRunable(items);
            // item type 2: subscriptions
            ri.SetItemType(2);
            _context.runOnUiThread(ri);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //{"roleId": "12345",
    // "roleName":	"test_name",
    // "serverId": "server1_cn",
    // "level": "20",
    // "vipLevel":"1",
    // "money":"2.5"}
    public static void reportServerCode(String param) {
        // serverId, roleId and roleName are required, and a missing one throws JSONException, so
        // nothing is reported. The other fields fall back to defaults.
        Log.i(AtlasPluginDemoActivity.TAG, "reportServerCode----------------");

        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(param);
        if (jsonObject == null) return;
        try {

            String serverId = jsonObject.getString("serverId");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            // The defaults are "1" for level and for VIP level and "0" for money, used when the
            // key is absent. A key that is present but JSON null makes getString throw.
            String roleLevel = "1";

            if (jsonObject.has("level")) {
                roleLevel = jsonObject.getString("level");
            }
            String vipLevel = "1";
            if (jsonObject.has("vipLevel")) {
                vipLevel = jsonObject.getString("vipLevel");
            }

            String money = "0";
            if (jsonObject.has("money")) {
                money = jsonObject.getString("money");
            }

            Log.i(AtlasPluginDemoActivity.TAG, "reportServerCode----param--"
                    + "serverId:" + serverId + ",roleId:" + roleId + ",roleName:" + roleName);
            Bundle args = new Bundle();
            // The key names differ from the input: serverId is sent as "serverCode", money as
            // "diamonds", and the role level is also sent as "castleLevel".
            args.putString("serverCode", serverId);
            args.putString("roleId", roleId);
            args.putString("roleName", roleName);
            args.putString("roleLevel", roleLevel);
            args.putString("vipLevel", vipLevel);
            args.putString("diamonds", money);
            args.putString("castleLevel", roleLevel);

            riverSDKApi.sqSDKReportServerCode(_context, args);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"eventName": ..., "eventValues": {...}}. A missing eventName or a non-object
     * eventValues throws JSONException, so no event is tracked.
     */
    public static void appsflyerUpLoad(String param) {
        Log.i(AtlasPluginDemoActivity.TAG, "appsflyerUpLoad----------------" + param);

        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(param);
        if (jsonObject == null) return;
        try {
            String eventName = jsonObject.getString("eventName");

            JSONObject details = jsonObject.getJSONObject("eventValues");
            Map<String, Object> eventValues = new HashMap<String, Object>();
            Iterator<String> dit = details.keys();
            String key = "";
            String value = "";
            String message = "";
            // only the last key/value pair is passed on to the SDK
            while (dit.hasNext()) {
                String k = dit.next();
                // String.valueOf turns each value into text, so numbers and nested objects reach
                // the SDK as strings.
                String v = String.valueOf(details.get(k));
                eventValues.put(k, v);
                key = k;
                value = "" + v;
                message = message + "key:" + k + ",value:" + v + "\n";
            }

            Log.i(AtlasPluginDemoActivity.TAG, "appsflyerUpLoad---success:eventName:" + eventName
                    + ",eventValue:" + message);

            // If eventValues is empty, key and value stay "", and the event is still tracked with
            // those empty strings.
            riverSDKApi.sqSDKTrackGameEvent(eventName, key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread because it presents an SDK view; the show and dismiss callbacks only
     * write log lines.
     */
    public static void openFAQ() {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentFAQView(_context, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        // 展示界面回调
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        // 关闭界面回调
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewDismiss");
                    }
                });
            }
        });
    }

    public static void requestSDKUserProfile() {
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        Log.d(AtlasPluginDemoActivity.TAG, "----------requestSDKUserProfile----------------1：" + "pid:" + pid + ",tid:" + tid);

        // The pid and tid logged inside this runnable let the caller's thread be compared with the
        // UI thread that presents the user center.
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                Log.d(AtlasPluginDemoActivity.TAG, "----------requestSDKUserProfile----------------2：" + "pid:" + pid + ",tid:" + tid);


                riverSDKApi.sqSDKPresentUserCenterView(_context, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        // 展示界面回调
                        Log.i(AtlasPluginDemoActivity.TAG, "UserCenter onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        // 关闭界面回调
                        Log.i(AtlasPluginDemoActivity.TAG, "UserCenter onViewDismiss");
                    }
                });

            }
        });
    }

    /**
     * linkContent is final so that the anonymous Runnable can capture it for the deferred call on
     * the UI thread.
     */
    public static void OpenLink(final String linkContent) {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                riverSDKApi.sqSDKOpenLink(_context, linkContent, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        // 展示界面回调
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        // 关闭界面回调
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewDismiss");
                    }
                });
            }
        });
    }

    /**
     * Reads the stored value from the SDK's preference file. It returns "" when Init has not run,
     * when the key is absent or when the read throws.
     */
    public static String GetGoogleAdvertisingId() {
        String NOT_AVAILABLE = "";
        String PREF_GPID = "PREF_GPID";
        String PREF_FILE = "RIVERSDK_LOGIN_SP_STORAGE";
        String result = "";
        try {
            // Both checks are needed: _context is the Context for the preference read, and
            // riverSDKApi being non-null shows that initUtil has run.
            if (_context != null && riverSDKApi != null) {
                result = PreferenceUtils.getString(_context, PREF_FILE, PREF_GPID, NOT_AVAILABLE);
            }
        } catch (Exception e) {
            Log.v(AtlasPluginDemoActivity.TAG, "GetGoogleAdvertisingId获取失败" + e.getMessage() + e.getStackTrace());
            result = "";
        }
        return result;
    }


    /**
     * Whatever the SDK state code, the "list" value is forwarded, with null replaced by "", so the
     * receiver always gets a string.
     */
    public static void sqSdkGetButtonList() {
        Log.i(AtlasPluginDemoActivity.TAG, "sqSdkGetButtonList----------------");
        try {
            riverSDKApi.sqSDKGetButtonList(_context, new SDKCallback() {
                @Override
                public void onResult(int state, Map<String, String> params) {
                    String list = params.get("list");
                    if (list == null) {
                        list = "";
                    }
                    Log.i(AtlasPluginDemoActivity.TAG, "params: sqSDKGetButtonList:PARAMS:" + list);
                    String fun = "GetButtonListBack";
                    AndroidToUnity.instance().SendSDKMessage(fun, list);
                }
            });
        } catch (Exception e) {
            // This catch covers only exceptions thrown while the request is being made. Failures
            // then get a log line and no message to the receiver.
            Log.v(AtlasPluginDemoActivity.TAG, "sqSdkGetButtonList获取失败" + e.getMessage() + e.getStackTrace());
        }
    }

    public static RewardedAdObjectCallBack createCallBack() {
        return null;
    }

    public static void PlayRewardedAd() {
    }

    public static void CheckRewardedAdLoading() {

    }

    public static void createAndLoadRewardedAd() {

    }


}
