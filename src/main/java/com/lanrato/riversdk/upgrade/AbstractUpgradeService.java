/*
 * Turns JSON arrays of signed domain entries into HostInfo sets for the upgrade services. Each
 * entry must carry a domain and a sign that matches a double digest of the domain with the service
 * secret key. Entries that fail this check are skipped. The hosts that pass get a level that
 * depends on which parser read them.
 */
package com.lanrato.riversdk.upgrade;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.hostupgrade.HostUpgradeService;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractUpgradeService<T> implements HostUpgradeService<T> {

    /**
     * 解析后台包含的内部域名请求地址，第一个签名有效的域名等级为9，其余为6
     */
    protected Set<HostInfo> parseInnerDomains(JSONArray innerDomainArr, String serviceSecretKey) {
        // Null or empty input gives a new empty set.
        if (innerDomainArr != null && innerDomainArr.length() != 0) {
            Set<HostInfo> hostSet = new HashSet<>();
            try {
                int length = innerDomainArr.length();
                boolean isDefaultInfo = true;
                for (int index = 0; index < length; index++) {

                    JSONObject dInfo = innerDomainArr.getJSONObject(index);
                    // Unsigned entries do not use up the level-9 slot. For entries [bad sign, A,
                    // B], A gets 9 and B gets 6.
                    if (!verifySign(dInfo, serviceSecretKey)) {
                        continue;
                    }

                    int level = 6;
                    if (isDefaultInfo) {
                        isDefaultInfo = false;
                        level = 9;
                    }

                    String host = dInfo.optString("domain");
                    HostInfo hostInfo = new HostInfo(level, host);
                    hostSet.add(hostInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return hostSet;
        } else {
            return new HashSet<>();
        }

    }

    /**
     * 解析后台包含的域名请求地址，等级均为-1
     */
    protected Set<HostInfo> parseDomains(JSONArray dArr, String serviceSecretKey) {
        if (dArr != null && dArr.length() != 0) {
            Set<HostInfo> hostSet = new HashSet<>();
            try {
                int length = dArr.length();
                for (int index = 0; index < length; index++) {

                    // As in the inner parser, a non-object element stops parsing and keeps the
                    // hosts collected so far.
                    JSONObject dInfo = dArr.getJSONObject(index);
                    if (!verifySign(dInfo, serviceSecretKey)) {
                        continue;
                    }

                    int level = -1;
                    String host = dInfo.optString("domain");
                    HostInfo hostInfo = new HostInfo(level, host);
                    hostSet.add(hostInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return hostSet;
        } else {
            return new HashSet<>();
        }
    }

    // sign 必须等于 digest(digest(domain) + secretKey)
    private boolean verifySign(JSONObject dInfo, String serviceSecretKey) {
        if (dInfo == null) {
            return false;
        }

        // optString yields an empty string for a missing key, so absent fields fail the emptiness
        // check below.
        String domain = dInfo.optString("domain");
        String sign = dInfo.optString("sign");

        if (!StringUtils.isNotEmpty(domain) || !StringUtils.isNotEmpty(sign)) {
            return false;
        }

        String validSign = DigestUtils.digest(DigestUtils.digest(domain) + serviceSecretKey);
        // The comparison is exact and case-sensitive.
        return sign.equals(validSign);
    }
}
