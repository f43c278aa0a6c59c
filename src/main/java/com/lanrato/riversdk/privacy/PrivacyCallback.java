/*
 * Receives a privacy check's final outcome: accepted or refused.
 */
package com.lanrato.riversdk.privacy;

public interface PrivacyCallback {
    void onAccepted();
    void onRefused();
}
