/*
 * Shared base for the resolvers here; its report hook, called after non-empty lookups, does
 * nothing.
 */
package com.lanrato.riversdk.cache;

import com.lanrato.riversdk.dns.DnsService;

public abstract class BaseDnsResolver implements DnsService {

    private static final String TAG = "BaseDNSService";

    protected void report(String dnsType, String hostname) {
    }
}
