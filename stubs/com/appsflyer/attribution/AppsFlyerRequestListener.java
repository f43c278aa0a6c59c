// Stand-in for AppsFlyer's com.appsflyer.attribution.AppsFlyerRequestListener: the outcome of one logEvent call.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String message);
}
