// Stand-in for Adjust's com.adjust.sdk.OnEventTrackingSucceededListener.
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
