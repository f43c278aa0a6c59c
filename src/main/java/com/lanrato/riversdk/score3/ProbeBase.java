/*
 * Base for speed probes that expose a name and an activation switch.
 */
package com.lanrato.riversdk.score3;

public abstract class ProbeBase implements SpeedTestProvider {
    public abstract String getName();

    public abstract boolean isActivated();
}
