/*
 * Holds resolved addresses in a process-wide in-memory map keyed by hostname, each record carrying
 * an absolute expiry time. The static put stores results handed in by other code, and lookup reads
 * them back through getCache, which drops an expired entry when it is read. It reports priority 1,
 * the smallest number among the three resolvers shown, and is always active.
 */
package com.lanrato.riversdk.cache;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.model.DnsRecord;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CacheDnsResolver extends BaseDnsResolver {

    private static final String TAG = "CacheDNS";

    /**
     * 缓存：key：域名，value：对应的DNS解析记录
     */
    private static final ConcurrentHashMap<String, DnsRecord> cache = new ConcurrentHashMap<>();

    /**
     * Null or empty results are ignored, so any existing entry for the host is kept; otherwise the
     * new record replaces the earlier one.
     */
    public static void put(String hostname, int ttl, List<InetAddress> result) {
        if (result != null && result.size() > 0) {
            LogHelper.i(TAG, "put(" + hostname + ") dns result:" + Arrays.toString(result.toArray()));
            // ttl is in seconds: ttl 60 at time T ms gives expiry T + 60000. ttl * 1000 is int
            // arithmetic, so a ttl above about 2147483 seconds overflows before it is widened to
            // long.
            long expire = System.currentTimeMillis() + ttl * 1000;
            DnsRecord record = new DnsRecord(hostname, expire, result);
            cache.put(hostname, record);
        }
    }

    public static void clearCache() {
        if (cache != null && cache.size() > 0) {
            cache.clear();
        }
    }

    /**
     * 从缓存中获取ip域名对应的ip地址列表
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> result = getCache(hostname);
        if (result != null && result.size() > 0) {
            // Reports only on a hit; a miss returns null rather than an empty list, and nothing
            // here throws.
            report(getName(), hostname);
        }
        return result;
    }

    /**
     * 查询缓存中hostname 对应的ip地址
     */
    private List<InetAddress> getCache(String hostname) {
        LogHelper.d(TAG, "getCache host=" + hostname);
        if (StringUtils.isEmpty(hostname)) {
            return null;
        }
        DnsRecord dnsRecord = cache.get(hostname);
        if (dnsRecord == null) {
            LogHelper.d(TAG, "getCache not found in cacheMap!");
            return null;
        }
        LogHelper.i(TAG, "getCache result=" + StringUtils.describe(dnsRecord));
        boolean isExpired = dnsRecord.isExpired();
        if (isExpired) {
            LogHelper.d(TAG, "getCache memory result is expired!! currTime=" + System.currentTimeMillis() + " expired=" + dnsRecord.getExpireTime());
            // Expired records are removed only here, on read; nothing else in this class evicts
            // them.
            cache.remove(hostname);
            return null;
        }
        if (dnsRecord.getAddresses() != null && dnsRecord.getAddresses().size() > 0) {
            LogHelper.d(TAG, "getCache match in memory result=" + Arrays.toString(dnsRecord.getAddresses().toArray()));
            return dnsRecord.getAddresses();
        }
        return null;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getName() {
        // The name reported to report is the same string used as the log tag.
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return true;
    }
}
