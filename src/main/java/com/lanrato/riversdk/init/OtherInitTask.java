/*
 * Runs the remaining startup work at background thread priority, one step after another in a
 * single execute. The steps cover cloud settings, licence checking, the WebView class, the login
 * manager, the purchase-history check, the web interceptor, resource recovery, the login cache,
 * the datastore and billing-error setting, monitoring lists, chunk uploads and job services, a TCA
 * trigger, purchase messages, sharing, the environment report and Firebase consent. When params
 * encryption is set to "1", three URLs are added to the encryption white list.
 */
package com.lanrato.riversdk.init;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.awardshare.FacebookAwardShare;
import com.lanrato.riversdk.awardshare.KakaoAwardShare;
import com.lanrato.riversdk.awardshare.TwitterAwardShare;
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.riversdk.core.datastore.DatastorePlugin;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.jobservice.JobServiceManager;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.ChunkUploadManager;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.simple.FacebookShare;
import com.lanrato.riversdk.core.share.simple.KakaoShare;
import com.lanrato.riversdk.core.share.simple.LineShare;
import com.lanrato.riversdk.core.share.simple.MessengerShare;
import com.lanrato.riversdk.core.share.simple.NaverSimpleShare;
import com.lanrato.riversdk.core.share.simple.SystemSimpleShare;
import com.lanrato.riversdk.core.share.simple.TwitterShare;
import com.lanrato.riversdk.core.share.simple.VkSimpleShare;
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction;
import com.lanrato.riversdk.core.util.MessageParser;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.datastore.GlobalDatastoreReporter;
import com.lanrato.riversdk.report.GlobalEnvReportTask;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor;
import com.lanrato.riversdk.global.webview.view.GlobalWebView;
import com.lanrato.riversdk.tca2.GlobalTcaManager;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;
import com.lanrato.riversdk.task.BaseTask;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

public class OtherInitTask extends BaseTask {

    private Context appContext;
    private GlobalSDKApi sdkApi;

    private static final String TASK_NAME = "OtherInitTask";

    public OtherInitTask(Context appContext, GlobalSDKApi globalSDKApi) {
        // This task passes 1 and false to BaseTask, while the host, params and callback tasks pass
        // 3 or 4 and true.
        super(TASK_NAME, 1, false);
        // Background priority keeps this long sequence from competing with foreground threads for
        // the CPU.
        setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.appContext = appContext;
        this.sdkApi = globalSDKApi;
    }

    @Override
    public void execute() {
        // Cloud settings are initialised first in this task, using the DiagnosisConfig URL for
        // "sdk/startup".
        SDKCloudSettingsMgr.INSTANCE.init(appContext, DiagnosisConfig.getInstance().getUrl(12, "sdk/startup"));
        // Google Play licence check
        PlayLicensingChecker.getInstance(appContext).checkAccess();
        // 配置webview
        WebViewPool.getInstance().setWebViewClass(GlobalWebView.class);

        // The returned login manager is discarded, so the call is made only for what it sets up.
        GlobalLoginManager.getInstance().getLoginManager2(appContext);
        //首次Offer check
        sdkApi.getPurchaseBusiness().checkPurchaseHistory(appContext, null);

        // 添加全排版webview拦截器
        sdkApi.initWebInterceptor(appContext, "global", GlobalWebviewInterceptor.class);

        // 资源找回模块初始化
        ResupplyPlugin.getInstance().init(appContext);

        //初始化loginStore settings
        LoginCacheManager.INSTANCE.initialize(appContext);

        // 新存储模块初始化
        DatastorePlugin.getInstance().init(appContext, new GlobalDatastoreReporter());
        // 初始化弹框配置
        boolean shouldHideBillingError = "0".equals(SDKInformation.getInstance().getRiverSdkSettings(appContext).getShowBillingErrorDialog());
        // Billing-error dialogs are hidden only when the setting is exactly "0". A null, "1" or
        // any other value keeps them shown.
        MessageParser.setHideBillingError(shouldHideBillingError);

        //初始IgnoreUI列表
        Set<String> ignoreUIList = new HashSet<>();
        // WelcomeDialog is matched by its fully qualified class name, so it is left out of UI-show
        // tracking.
        ignoreUIList.add(WelcomeDialog.class.getName());

        RiverDataMonitor.getInstance().addIgnoreUIShowList(ignoreUIList);
        WebOperationTrackManager.getInstance().reportExistedOperations();

        ChunkUploadManager.init(appContext);
        JobServiceManager.getInstance().init(appContext);

        // Fires the TCA manager with code 1 and no further arguments, after the upload and job
        // services are ready.
        GlobalTcaManager.getInstance().trigger(appContext, 1, null, null);

        ShowPurchaseMsgsAction.INSTANCE.init(appContext);

        initShare();

        new GlobalEnvReportTask().reportIfDue(appContext);
        // 根据登录态初始化Firebase收集策略
        String acc_status = UserInfoStore.getInstance().getStatus();
        // The Firebase collection mode follows the login status currently stored in UserInfoStore.
        FirebaseWrapper.getInstance().setFirebaseConsentMode(appContext,acc_status);
        // 添加不加密白名单
        if ("1".equals(SDKInformation.getInstance().getRiverSdkSettings(appContext).getSdkUseParamsEncrypt())) {
            // Runs only when the params-encryption setting is exactly "1".
            NetEncryptManagerV3 manager = NetEncryptManagerV3.INSTANCE;
            manager.addWhiteURL(DiagnosisConfig.getInstance().getUrl(1, "direct_login"));
            manager.addWhiteURL(DiagnosisConfig.getInstance().getUrl(1, "login/sdk_login"));
            manager.addWhiteURL(DiagnosisConfig.getInstance().getUrl(1, "add_server"));
        }
    }

    /**
     * Builds two EnumMaps keyed by SocialType: eight simple share implementations and three
     * award-share implementations. Both maps are then handed to the share manager together. The
     * maps are raw types, so the compiler won't check the value types put into them.
     */
    private void initShare() {
        // 注册社交分享平台
        EnumMap shareMap = new EnumMap<>(SocialType.class);
        shareMap.put(SocialType.FACEBOOK_TYPE, new FacebookShare());
        shareMap.put(SocialType.MESSENGER_TYPE, new MessengerShare());
        shareMap.put(SocialType.TWITTER_TYPE, new TwitterShare());
        shareMap.put(SocialType.KAKAO_TYPE, new KakaoShare());
        shareMap.put(SocialType.LINE_TYPE, new LineShare());
        shareMap.put(SocialType.VK_TYPE, new VkSimpleShare());
        shareMap.put(SocialType.Naver_TYPE, new NaverSimpleShare());
        shareMap.put(SocialType.SYSTEM_TYPE, new SystemSimpleShare());

        // Only Facebook, Twitter and Kakao get award-share entries, so other platforms have no
        // award share.
        EnumMap awardShareMap = new EnumMap<>(SocialType.class);
        awardShareMap.put(SocialType.FACEBOOK_TYPE, new FacebookAwardShare());
        awardShareMap.put(SocialType.TWITTER_TYPE, new TwitterAwardShare());
        awardShareMap.put(SocialType.KAKAO_TYPE, new KakaoAwardShare());

        SocialShareManager.getInstance().setShareMaps(shareMap, awardShareMap);
    }
}
