// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerConversionListener: the attribution callbacks AppsFlyerLib.init takes.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
