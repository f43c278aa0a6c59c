/*
 * Receives the current host string whenever a host change is reported.
 */
package com.lanrato.riversdk.listener;

public interface HostChangeListener {

    void onHostChanged(String currentHost);
}
