/*
 * Loads the SDK's core state in order: SDKInformation from a config class, the time zone from the
 * language/country value, the user stores with a session reset, the language and the context
 * holder. It then refreshes DiagnosisConfig, and configures which hosts and URL paths the tracking
 * network interceptor allows or blocks, partly from cloud settings. Last, it installs the dialog
 * helper used by DialogManager.
 */
package com.lanrato.riversdk.init;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor;
import com.lanrato.riversdk.core.util.AppContextHolder;
import com.lanrato.riversdk.dialog.DialogManager;
import com.lanrato.riversdk.global.dialog.DialogHelperImpl;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.business.GlobalSDKUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitSDKParamsTask extends BaseTask {

    private Context appContext;

    private static final String TASK_NAME = "InitSDKParamsTask";

    public InitSDKParamsTask(Context appContext) {
        super(TASK_NAME, 3, true);
        this.appContext = appContext;
    }

    @Override
    public void execute() {
        // The config class is named by a string, so the compiler won't catch a rename or move of
        // that class.
        SDKInformation.getInstance().init(appContext, "com.lanrato.riversdk.core.config.SDKConfig");
        SDKInformation.getInstance().setTimeZone(GlobalSDKUtils.getLanguageCountry());
        UserInfoStore.getInstance().init(appContext);
        // The session is reset on every run of this task, after the store has been initialised.
        UserInfoStore.getInstance().resetSession(appContext);
        GlobalUserInformation.getInstance().init(appContext);
        GlobalSDKUtils.initLanguage(appContext);
        AppContextHolder.getInstance().init(appContext);

        // DiagnosisConfig is refreshed here and again at the end of configureNetworkFilters, so
        // each execute refreshes it twice.
        DiagnosisConfig.getInstance().refreshConfig();
        configureNetworkFilters(appContext);

        DialogManager.getInstance().setDialogHelper(new DialogHelperImpl());
    }

    /**
     * The host allow list is fixed. The path block and allow lists come from cloud settings and
     * are only added to the interceptor, never cleared here.
     */
    private void configureNetworkFilters(Context context) {
        // Allowed domain
        List<String> allowHosts = new ArrayList<>();
        allowHosts.add("https://gpassport");
        allowHosts.add("https://gstore");
        SDKTrackNetWorkInterceptor.addAllowHosts(allowHosts);

        // 访问云端配置
        SDKCloudSettingsMgr settings = SDKCloudSettingsMgr.INSTANCE;
        // Both settings default to an empty string, and in that case no paths are added.
        String blockUrlPaths = settings.getStringSettings(context, "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS", "");
        String allowUrlPaths = settings.getStringSettings(context, "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS", "");
        if (StringUtils.isNotEmpty(blockUrlPaths)) {
            // Entries are split on commas without trimming. "/a,/b" gives ["/a","/b"], "/a, /b"
            // keeps a leading space on " /b", and trailing empty entries are dropped by split.
            String[] urlPaths = blockUrlPaths.split(",");
            SDKTrackNetWorkInterceptor.addBlockPaths(Arrays.asList(urlPaths));
        }
        if (StringUtils.isNotEmpty(allowUrlPaths)) {
            String[] urlPaths = allowUrlPaths.split(",");
            SDKTrackNetWorkInterceptor.addAllowPaths(Arrays.asList(urlPaths));
        }

        DiagnosisConfig.getInstance().refreshConfig();
    }


}
