/*
 * Keeps deprecated static reporting entry points for host switches, the available host set and
 * upgraded hosts, so existing callers still compile and run. Each call accepts its arguments and
 * returns at once.
 */
package com.lanrato.riversdk.hostdr;

import java.util.Collection;

/**
 * Every report method is empty, so calls have no effect.
 */
@Deprecated
public class HostReporter {

    private static final String MAIN_HOST = "main";

    private static final String SPARE_HOST = "spare";

    private static final String OPEN_HOST = "open";

    private static final String UPDATE_HOST = "updateHost";

    private static final String PING_THEN_SWITCH_HOST = "pingThenSwitchHost";

    private static final String REQUEST_FAILED_THEN_SWITCH_HOST = "requestFailedThenSwitchHost";

    @Deprecated
    public static void reportHostSwitch(String mainHost, String availableHost, int times){

    }

    @Deprecated
    public static void reportAvailableHost(String mainHost, Collection<String> spareHosts){

    }

    @Deprecated
    public static void reportUpgradedHost(int type, String availableHost){

    }
}
