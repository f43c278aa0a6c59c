// Stand-in for Play Billing's com.android.billingclient.api.InAppMessageResponseListener.
package com.android.billingclient.api;

public interface InAppMessageResponseListener {

    void onInAppMessageResponse(InAppMessageResult inAppMessageResult);
}
