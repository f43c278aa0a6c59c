/*
 * Data access contract for a DNS store of connection statistics keyed by hostname, IP and date,
 * alongside deprecated address-record operations.
 */
package com.lanrato.riversdk.db;

import com.lanrato.riversdk.core.net.dns.model.AddressRecord;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.List;

interface DnsDao {

    @Deprecated
    void insertAddressRecord(AddressRecord addressRecord);

    ConnectInfo queryConnectInfo(String hostname, String ip, String date);

    @Deprecated
    List<AddressRecord> queryAllAddressRecords();

    @Deprecated
    void updateAddressRecord(AddressRecord addressRecord);

    void updateConnectInfo(ConnectInfo ipConnectInfo);

    void insertConnectInfo(ConnectInfo ipConnectInfo);

    /**
     * startDate is a lower bound on the DATE column; the implementation returns every row when it
     * is empty.
     */
    List<ConnectInfo> queryConnectInfos(String startDate);

    void deleteAllConnectInfos();

    void deleteConnectInfosBefore(String date);
}
