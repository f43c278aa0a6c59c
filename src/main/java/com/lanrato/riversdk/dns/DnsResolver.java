/*
 * Resolves host names for OkHttp by asking a fixed list of DNS services, highest priority first,
 * and taking the first activated one that returns addresses. Addresses from the system resolver
 * are also written to the cache resolver. The final list is passed through DnsManager before
 * OkHttp gets it, and an empty outcome becomes an UnknownHostException.
 */
package com.lanrato.riversdk.dns;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.cache.CacheDnsResolver;
import com.lanrato.riversdk.cache.GoogleDnsResolver;
import com.lanrato.riversdk.cache.SystemDnsResolver;
import com.lanrato.riversdk.dns2.DnsManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Dns;

/**
 * desc : DNS resolution
 */
public class DnsResolver implements Dns {
    private static final String TAG = "RiverSDKDNS";
    
    private static final List<DnsService> services = new ArrayList<>();
    
    static {
        // Add natural DNS parsing
        services.add(new SystemDnsResolver());
        
        services.add(new GoogleDnsResolver());
        
        // Add cache strategy
        services.add(new CacheDnsResolver());
    
        // Subtracting o1 from o2 sorts by descending priority, so priorities 1, 3, 2 end up as 3,
        // 2, 1. Equal priorities compare as 0 and keep the order they were added in, since
        // Collections.sort is stable.
        Collections.sort(services, new Comparator<DnsService>() {
            @Override
            public int compare(DnsService o1, DnsService o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
    
                return o2.getPriority() - o1.getPriority();
            }
        });
    }
    
    private List<InetAddress> queryServices(String hostname) throws UnknownHostException {
        for (DnsService tempService : services) {
            LogHelper.i(TAG, "DNSService:" + tempService.getName() + " Priority：" + tempService.getPriority() + " state：" + tempService.isActivated());
            if (!tempService.isActivated()) {
                continue;
            }
            
            List<InetAddress> inetAddresses = tempService.lookup(hostname);
            if (inetAddresses != null && inetAddresses.size() > 0) {
                
                // if the native analysis results to the normal, the results cached directly
                if (tempService instanceof SystemDnsResolver) {
                    // Only system results are cached, with 90 as the value passed. Answers that
                    // came from the cache or another resolver are not written again.
                    CacheDnsResolver.put(hostname, 90, inetAddresses);
                }
                
                return inetAddresses;
            }
        }
        // Null means no activated service produced any address.
        return null;
    }
    
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = queryServices(hostname);
        if (null == addresses || addresses.size() == 0) {
            throw new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
        }
        
        return DnsManager.getInstance().resolve(hostname,addresses);
    }
    
}
