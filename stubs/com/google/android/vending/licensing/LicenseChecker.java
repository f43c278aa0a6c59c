// Stand-in for the Play licensing library's com.google.android.vending.licensing.LicenseChecker: there is no licensing service here, so every check is refused: NOT_LICENSED, or RETRY while the device has no internet connection.
package com.google.android.vending.licensing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class LicenseChecker {

    private final Context context;

    /**
     * Unlike the library, accepts a malformed key.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.context = context.getApplicationContext();
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        boolean online = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        callback.dontAllow(online ? Policy.NOT_LICENSED : Policy.RETRY);
    }
}
