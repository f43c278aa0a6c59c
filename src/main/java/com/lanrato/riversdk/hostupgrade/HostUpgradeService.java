/*
 * Contract for services that turn an upgrade payload of type T into host entries; UpgradeFlags
 * groups bit-flag constants 1 and 2 with source-only retention.
 */
package com.lanrato.riversdk.hostupgrade;

import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface HostUpgradeService<T> {

    List<HostInfo> upgrade(T upgradeInfo, String params);

    String getName();

    boolean isActivated();

    @Retention(RetentionPolicy.SOURCE)
    @interface UpgradeFlags {
        int FLAG_ONE = 0x01;
        int FLAG_TWO = 0x02;
    }

}
