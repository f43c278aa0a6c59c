// Stand-in for Adjust's com.adjust.sdk.AdjustEventSuccess: the response data of a tracked event.
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventSuccess {
    public String message;
    public String adid;
    public String callbackId;
    public JSONObject jsonResponse;
}
