/*
 * Callback interface reporting whether the user accepted or refused privacy.
 */
package com.lanrato.riversdk.agegate;

public interface PrivacyListener {
    void onAcceptPrivacy();
    void onRefusePrivacy();
}
