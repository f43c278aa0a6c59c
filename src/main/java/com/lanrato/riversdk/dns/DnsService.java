package com.lanrato.riversdk.dns;

import okhttp3.Dns;

/**
 * An okhttp3 Dns that the resolver chain orders by priority and skips while inactive.
 */
public interface DnsService extends Dns {
    
    /**
     * 优先级，返回值越大，优先级越高，访问host优先使用该IP
     *
     * @return priority
     */
    int getPriority();
    
    /**
     * IP name of service
     * @return  The name of the DNS resolver.
     */
    String getName();
    
    /**
     * Whether this service is activated; inactive services are skipped during lookup.
     *
     * @return the activate state
     */
    boolean isActivated();
}
