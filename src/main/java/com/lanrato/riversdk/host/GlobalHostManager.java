/*
 * Supplies the fixed host setup for the "global" SDK type through HostManager: default SLD, TLD
 * and host, the API and static hosts to seed, and a two-way mapping between integer function
 * indexes and domain prefixes. useBrandHost chooses brand routing for index 3, or for any request
 * path that equals or ends with an entry in the skip list. requestUpgrade builds a signed POST to
 * "sdkInit/reserveDomain" on a given host. When the server reports result 1, it passes the
 * response's "data" object to the caller's callback.
 */
package com.lanrato.riversdk.host;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.host2.HostManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GlobalHostManager implements HostManager {
    private static final String TAG = "GlobalHostManager";
    /**
     * Paths checked by isSkippedPath. The static block below fills the set once and afterwards it
     * is only read, so every instance shares the same entries.
     */
    private static final Set<String> skipPaths = new HashSet<>();

    static {
        skipPaths.add("center/servicePrivicy/service");
        skipPaths.add("center/servicePrivicy/privicy");
        skipPaths.add("login/dirLogin");
        skipPaths.add("/center/user_info/completion_url");
        skipPaths.add("web_facebook/sdk_login");
        skipPaths.add("web_facebook/sdk_bind");
        skipPaths.add("web_twitter/sdk_bind");
        skipPaths.add("web_twitter/sdk_login");
    }

    @Override
    public String getSdkType() {
        return "global";
    }

    @Override
    public String getDefaultTld() {
        return "com";
    }


    /**
     * Writes into the caller's collections rather than returning new ones. A map entry with the
     * same host-name key is replaced, and the set ignores a host it already holds.
     */
    @Override
    public void initHosts(Map<String, HostInfo> apiHostInfos, Set<String> staticHosts) {
        apiHostInfos.put("api-primary.example", new HostInfo(9, "api-primary.example"));
        apiHostInfos.put("api-secondary.example", new HostInfo(6, "api-secondary.example"));

        staticHosts.add("static-primary.example");
        staticHosts.add("static-secondary.example");
    }

    private boolean isSkippedPath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }

        if (skipPaths.contains(path)) {
            return true;
        }

        for (String val : skipPaths) {
            if (path.endsWith(val)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getDefaultHost() {
        return "api-primary.example";
    }

    /**
     * Builds a new list on each call with the prefixes for indexes 1, 7 and 5, in that order:
     * "gpassport", "geventsapi", "gstore". getBrandPrefixes returns the same three as a separate
     * list, so each list must be edited on its own.
     */
    @Override
    public List<String> getApiPrefixes() {
        List<String> hosts = new ArrayList<String>();
        hosts.add(getDomainPrefix(1));
        hosts.add(getDomainPrefix(7));
        hosts.add(getDomainPrefix(5));

        return hosts;
    }

    @Override
    public String getUpgradeParam() {
        return "YOUR_HOST_SECRET";
    }

    @Override
    public List<String> getBrandPrefixes() {
        List<String> hosts = new ArrayList<String>();
        hosts.add(getDomainPrefix(1));
        hosts.add(getDomainPrefix(7));
        hosts.add(getDomainPrefix(5));

        return hosts;
    }

    @Override
    public String getDefaultSld() {
        return "sample-studio";
    }

    @Override
    public int getFunctionId(String domain) {
        // This is the inverse of getDomainPrefix. Indexes 6, 9 and 10 are not used, so new names
        // must be added to both switches. An unknown name gives -1. A null domain throws
        // NullPointerException, because switch on a String calls hashCode.
        switch (domain) {
            case "gpassport":
                return 1;
            case "gsupport":
                return 2;
            case "gabres":
                return 3;
            case "gfbapps":
                return 4;
            case "gstore":
                return 5;
            case "geventsapi":
                return 7;
            case "gcollectdata":
                return 8;
            case "gcollect":
                return 11;
            case "metadata":
                return 12;
            default:
                return -1;

        }
    }

    /**
     * Any index with no case, such as 0, 6 or 13, returns the empty string and never null, so
     * callers must test for "" and not for null.
     */
    @Override
    public String getDomainPrefix(int index) {
        String name = "";
        switch (index) {
            case 1:
                name = "gpassport";
                break;
            case 2:
                name = "gsupport";
                break;
            case 3:
                name = "gabres";
                break;
            case 4:
                name = "gfbapps";
                break;
            case 5:
                name = "gstore";
                break;
            case 7:
                name = "geventsapi";
                break;
            case 8:
                name = "gcollectdata";
                break;
            case 11:
                name = "gcollect";
                break;
            case 12:
                name = "metadata";
                break;
            default:
                break;

        }

        return name;
    }

    /**
     * Index 3 alone is enough for true, whatever the path. Any other index is true only when
     * isSkippedPath matches, so index 1 with a null path gives false.
     */
    @Override
    public boolean useBrandHost(int idx, String path) {

        // Index 3 is the same one getFunctionId gives for "gabres".
        if (idx == 3 || isSkippedPath(path)) {
            return true; // always return true for gabres
        }

        return false;
    }

    @Override
    public void requestUpgrade(final String hostDomain, final ResultCallback<JSONObject> callback) {

        // Function index 7 is the "geventsapi" entry in getDomainPrefix. The host comes from the
        // caller.
        final String url = DiagnosisConfig.getInstance().buildUrl(hostDomain, 7, "sdkInit/reserveDomain");

        String packageName = SDKInformation.getInstance().getPackageName();
        String packageVersion = SDKInformation.getInstance().getPackageVersion();

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String clientId = SDKInformation.getInstance().getClientId();
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        // Both the digest and the "timeStamp" parameter use the same timestamp string from a
        // single getCurrentTimestamp call. The client id and secret key go into the digest but are
        // not sent as parameters.
        String sign = DigestUtils.digest(packageName + clientId + productId + timeStamp + packageVersion + secretKey);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        // The product id is sent under the name "gameId".
        bundle.putString("gameId", productId);
        bundle.putString("packageName", packageName);
        bundle.putString("packageVersion", packageVersion);
        bundle.putString("sign", sign);

        // 网络请求
        NetRequestMessage request = NetRequestMessage.obtain();
        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        request.setUrl(url);
        // Priority 1 (low) and request method 4 (POST), as NetRequestMessage defines them.
        request.setPriority(1);
        request.setRequestMethod(4);
        request.setRequestEntity(requestEntity);
        // Errors are logged and passed on unchanged. On success, neither callback method is called
        // when the response is null or its result is not 1, so the caller gets no signal in those
        // cases.
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errMsg) {
                LogHelper.e(TAG, "hostUpgrade callbackError:" + errMsg);
                callback.callbackError(errMsg);
            }

            @Override
            public void callbackSuccess(JSONObject jsonRes) {
                LogHelper.i(TAG, "hostUpgrade callbackSuccess result:" + StringUtils.toLogString(jsonRes));
                if (null != jsonRes) {
                    // optInt gives 0 when "result" is absent, so a missing field is treated as a
                    // failure.
                    int result = jsonRes.optInt("result");
                    String msg = jsonRes.optString("msg");
                    if (1 == result) {
                        // optJSONObject gives null when "data" is missing or is not an object, so
                        // the caller can receive null on success.
                        JSONObject obj = jsonRes.optJSONObject("data");
                        LogHelper.i(TAG, "hostUpgrade callbackSuccess data:" + obj);
                        callback.callbackSuccess(obj);
                    } else {
                        LogHelper.w(TAG, "hostUpgrade callbackFailed msg:" + msg);
                    }
                }
            }
        });

        // requestUpgrade returns nothing, and the outcome reaches the caller only through the
        // callback above.
        NetRequestManager.getInstance().submit(request);
    }
}
