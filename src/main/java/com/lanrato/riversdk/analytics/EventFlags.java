package com.lanrato.riversdk.analytics;

/**
 * Bits of the flag passed with each event. A flag of 0 means: add the common parameters for
 * every target.
 */
public final class EventFlags {

    /**
     * The common parameters are not added to the AppsFlyer data.
     */
    public static final int SKIP_COMMON = 1;

    /**
     * Together with SKIP_COMMON, the AppsFlyer data gets the player's fields (account, role,
     * server, level) instead of the common parameters.
     */
    public static final int PLAYER = 8;

    private EventFlags() {
    }

    public static boolean isSkipCommon(int flag) {
        // Any flag with bit 0 set counts, for example 1 or 9.
        return (flag & SKIP_COMMON) != 0;
    }

    /**
     * Checks the PLAYER bit alone; flag 9 (1 | 8) sets both SKIP_COMMON and PLAYER.
     */
    public static boolean isPlayerFlag(int flag) {
        return (flag & PLAYER) != 0;
    }
}
