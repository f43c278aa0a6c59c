package com.lanrato.riversdk.hostdr;

import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * Splits request host names into the prefix and the registered domain that host selection works
 * with, e.g. "gpassport.api-primary.example" -> "api-primary.example". Nothing is looked up.
 */
public class HostParser {

    private HostParser() {
    }

    /**
     * 获取域名的二级域名（最后两段）
     *
     * @param host 完整域名，如 gpassport.sample-studio.com
     * @return 二级域名，如 sample-studio.com；IP 地址、不足三段的域名原样返回，null 返回 null
     */
    public static String parseSld(String host) {
        if (StringUtils.isEmpty(host) || NetworkUtil.isIpv4(host) || NetworkUtil.isIpv6(host)) {
            return host;
        }
        int last = host.lastIndexOf('.');
        // last <= 0 covers a host with no dot or a leading dot only, e.g. "com" or ".com".
        if (last <= 0) {
            return host;
        }
        // Searching from last - 1 finds the dot before the final one; "a.b.c" gives secondLast 1
        // and returns "b.c".
        int secondLast = host.lastIndexOf('.', last - 1);
        // A two-label host such as "example.com" is already the registered domain.
        if (secondLast < 0) {
            return host;
        }
        return host.substring(secondLast + 1);
    }

    /**
     * The API host a request went to, as DiagnosisConfig keys its host table: the registered
     * domain of the request host. A request addressed by IP, or to the bare domain, gives the host
     * itself back, which DiagnosisConfig then ignores.
     */
    public static String resolveIp(String host) {
        return parseSld(host);
    }
}
