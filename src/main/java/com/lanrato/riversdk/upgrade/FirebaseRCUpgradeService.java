/*
 * Reads a JSON domain configuration from Firebase Remote Config and converts it into HostInfo
 * entries through the inherited signed-entry parsers. Inner domains come ahead of ordinary domains
 * in the returned list.
 */
package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRCUpgradeService extends AbstractUpgradeService<FirebaseRemoteConfig> {

    private static final String TAG = "FirebaseRCUpgradeServic";
    private static final String RESERVE_DOMAIN_KEY = "reserveDomain";

    @Override
    public List<HostInfo> upgrade(FirebaseRemoteConfig config, String serviceSecretKey) {
        LogHelper.d("FirebaseRCUpgradeService", "upgrade config=" + config);
        return fetchDomains(config, serviceSecretKey);
    }

    /**
     * 从firebase remote config获取Json字符串形式的服务端域名配置，为空时使用reserveDomain(domain与innerDomain均会解析)
     */
    public List<HostInfo> fetchDomains(FirebaseRemoteConfig config, String serviceSecretKey) {
        LogHelper.d("FirebaseRCUpgradeService", "upgrade config=" + config);
        // A null config makes both values empty, which leads to an empty list.
        String domains = config == null ? "" : config.getString(getConfigKey());
        String reserveDomains = config == null ? "" : config.getString(RESERVE_DOMAIN_KEY);

        // The service-specific value wins. The shared reserveDomain value is used only when that
        // value is empty.
        domains = StringUtils.isNotEmpty(domains) ? domains : reserveDomains;
        if (StringUtils.isEmpty(domains)) {
            return new ArrayList<>();
        }
        List<HostInfo> hostInfos = new ArrayList<>();
        try {
            // Only this parse can reach the catch below, because the two parsers handle their own
            // JSONException. Invalid JSON therefore returns an empty list.
            JSONObject info = new JSONObject(domains);

            // A missing key gives null here, and the parser turns that into an empty set.
            JSONArray innerDomains = info.optJSONArray("innerDomain");
            hostInfos.addAll(parseInnerDomains(innerDomains, serviceSecretKey));

            JSONArray domainArr = info.optJSONArray("domain");
            hostInfos.addAll(parseDomains(domainArr, serviceSecretKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hostInfos;
    }

    private String getConfigKey() {
        // Dots are removed from the service id, so a service id "a.b.c" reads the key
        // "reserveDomain_abc".
        return "reserveDomain_" + SDKInformation.getInstance().getServiceId().replace(".", "");
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return true;
    }
}
