/*
 * Converts a server-supplied JSON object into HostInfo entries with the inherited signed-entry
 * parsers; upgrade just delegates to fetchDomains.
 */
package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HostInfoUpgradeService extends AbstractUpgradeService<JSONObject> {
    private static final String TAG = "ServerUpgradeService";

    @Override
    public List<HostInfo> upgrade(JSONObject obj, String serviceSecretKey) {
        LogHelper.d(TAG, "upgrade obj=" + obj);
        return fetchDomains(obj, serviceSecretKey);
    }

    /**
     * 解析Server信息，为Json对象。(domain与innerDomain均会解析)
     */
    public List<HostInfo> fetchDomains(JSONObject unionInfo, String serviceSecretKey) {
        LogHelper.d(TAG, "upgrade obj=" + unionInfo);
        // Null input gives an empty list, and a missing innerDomain or domain array adds nothing.
        if (unionInfo == null) {
            return new ArrayList<>();
        }
        List<HostInfo> hostInfos = new ArrayList<>();
        // Inner domains are added first, so they come before ordinary domains. The order within
        // each group follows set iteration, not the JSON order.
        hostInfos.addAll(parseInnerDomains(unionInfo.optJSONArray("innerDomain"), serviceSecretKey));
        hostInfos.addAll(parseDomains(unionInfo.optJSONArray("domain"), serviceSecretKey));

        return hostInfos;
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
