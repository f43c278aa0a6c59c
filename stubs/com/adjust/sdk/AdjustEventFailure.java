// Stand-in for Adjust's com.adjust.sdk.AdjustEventFailure: the response data of an event that was not tracked.
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventFailure {
    public String message;
    public String adid;
    public String callbackId;
    public boolean willRetry;
    public JSONObject jsonResponse;
}
