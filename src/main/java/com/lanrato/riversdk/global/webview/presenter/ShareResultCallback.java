/*
 * Turns a SocialShareManager share outcome into the page reply for shareToSocialApp, reading the
 * request state through the ShareConstructCallback it was created with.
 */
package com.lanrato.riversdk.global.webview.presenter;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.model.BindInfo;
import com.lanrato.riversdk.global.webview.model.JSParams;

import java.util.Map;

class ShareResultCallback extends SDKCallback {

    final ShareConstructCallback outer;

    ShareResultCallback(final ShareConstructCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(int statusCode, Map<String, String> params) {
        LogHelper.d(GlobalJsPresenter.TAG, "shareToSocialApp statusCode = " + statusCode);
        JSParams<BindInfo> js = new JSParams();
        String msg = params.get("msg");
        js.setMsg(msg);
        // Status 1 gives "1"; any other status gives "0".
        js.setResult(statusCode == 1 ? "1" : "0");
        BindInfo data = new BindInfo();
        // The raw request string is sent back, not the lowercased value that chose the SocialType.
        String shareType = outer.jsonObject.optString("socialType");
        data.setSocial_type(shareType);
        js.setData(data);

        // Only a successful share is tracked here, with "1".
        if (statusCode == 1) {
            RiverDataMonitor.getInstance().trackShare(outer.socialType, "1");
        }
        outer.callback.onFinished(outer.callbackMethod, GsonUtil.getGson().toJson(js));

    }
}
