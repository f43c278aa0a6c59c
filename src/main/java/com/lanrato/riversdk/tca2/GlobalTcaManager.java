/*
 * Singleton that sends TCA stage requests to the server and registers the named UI and log actions
 * that server replies can trigger. The parent handler calls sendStageRequest with stage 1 for SDK
 * init and 2 for entering a server. Each stage builds its parameters and URL and hands them to the
 * inherited requestServer. Trigger checks all go through one lazily created interceptor that posts
 * to the checkTca path. The static block registers the action names when this class is
 * initialized.
 */
package com.lanrato.riversdk.tca2;

import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.tca.actions.impl.LogUploadAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.interceptor.ActionInterceptor;
import com.lanrato.riversdk.interceptor.Interceptor2;
import com.lanrato.riversdk.actions.AppScoreAction;
import com.lanrato.riversdk.actions.FloatViewActionV2;
import com.lanrato.riversdk.actions.GameButtonAction;
import com.lanrato.riversdk.actions.PopupAction;
import com.lanrato.riversdk.actions.PrivacyAction;
import com.lanrato.riversdk.tca.TcaActionHandler;

import java.util.Map;

public class GlobalTcaManager extends TcaActionHandler {
    private static final String TAG = "GlobalTCACoreManager";

    private Interceptor2 coreTrigger;

    /**
     * Holder class defers building the instance until the first getInstance call, and class
     * loading makes that creation thread safe.
     */
    private static class SingletonHolder {
        public static final GlobalTcaManager INSTANCE = new GlobalTcaManager();
    }

    public static GlobalTcaManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stages other than 1 and 2 are ignored; stage 2 casts param to RoleData, so any other type
     * throws ClassCastException.
     */
    @Override
    protected <T> void sendStageRequest(Context context, int stage, T param, Map<String, String> ext) {
        // 1: 初始化, 2: 进入服务器
        switch (stage) {
            case 1:
                startSdkInit(context, ext);
                break;
            case 2:
                startServerEnter(context, (RoleData) param, ext);
                break;
        }
    }

    private GlobalTcaManager() {

    }

    private void startSdkInit(Context context, Map<String, String> ext) {
        // Init has no role data, so null is passed for the role both here and to requestServer.
        Map<String, String> params = buildRequestParams(1, null, ext);
        String url = DiagnosisConfig.getInstance().getUrl(7, "sdkInit");
        requestServer(context, 1, null, url, params);
    }

    private void startServerEnter(Context context, RoleData param, Map<String, String> ext) {
        Map<String, String> params = buildRequestParams(2, param, ext);
        String url = DiagnosisConfig.getInstance().getUrl(7, "sdkInit/enterServer");
        requestServer(context, 2, param, url, params);
    }

    @Override
    protected Interceptor2 createInterceptor(Trigger trigger) {
        // One interceptor is built on first use and returned for every trigger; the trigger
        // argument does not affect which one is used.
        if (coreTrigger == null) {
            String url = DiagnosisConfig.getInstance().getUrl(7, "sdkInit/checkTca");
            coreTrigger = new ActionInterceptor(url);
        }
        return coreTrigger;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }


    static {
        // Each key matches the name given to its action, so lookups by registered name reach the
        // action of the same name.
        TcaActionHandler.registerAction("refreshRiverSdkV2", new FloatViewActionV2("refreshRiverSdkV2"));
        TcaActionHandler.registerAction("sdkPopup", new PopupAction("sdkPopup"));
        TcaActionHandler.registerAction("appScore", new AppScoreAction("appScore"));
        TcaActionHandler.registerAction("openRule", new PrivacyAction("openRule"));
        TcaActionHandler.registerAction("uploadLog", new LogUploadAction("uploadLog"));
        TcaActionHandler.registerAction("gameButton",new GameButtonAction("gameButton"));
    }

}
