package com.lanrato.riversdk.global.purchase.manager.sync;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.host2.DiagnosisConfig;

/**
 * Builds the Samsung Galaxy Store's submit and deliver requests: the fields and the signing of the
 * Amazon store's requests, sent to the "samsung" paths of server 5.
 */
public class SamsungSyncPurchaseRequestUtils extends AmazonSyncPurchaseRequestUtils {

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("SamsungSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        // Only the paths differ from the Amazon parent. The platform argument is logged but does
        // not choose the URL.
        return DiagnosisConfig.getInstance().getServerUrl(5, "samsung/callback");
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("SamsungSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return DiagnosisConfig.getInstance().getServerUrl(5, "samsung/submit");
    }
}
