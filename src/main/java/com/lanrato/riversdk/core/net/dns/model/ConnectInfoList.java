package com.lanrato.riversdk.core.net.dns.model;

import com.lanrato.riversdk.dns2.DnsConfig;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection records of one host, oldest first, at most DnsConfig.keepRecordCount of them.
 * Safe to read while another thread enqueues.
 */
public class ConnectInfoList extends CopyOnWriteArrayList<ConnectInfo> {

    /**
     * Puts the record at the tail (moving it there if it is already held) and drops the oldest
     * records beyond DnsConfig.keepRecordCount.
     */
    public synchronized void enqueueInfo(ConnectInfo info) {
        if (info == null) {
            return;
        }
        // ConnectInfo does not override equals, so only this same object is removed. A copy with
        // equal fields stays as a second entry.
        remove(info);
        add(info);
        // Synchronized with the add, so concurrent enqueues cannot exceed the limit. With
        // keepRecordCount 3 and four held, index 0, the oldest, goes.
        while (size() > DnsConfig.keepRecordCount) {
            remove(0);
        }
    }
}
