package com.lanrato.riversdk.global.callback;

/**
 * 
 * @Description The callback return information when check privacy
 */
public interface PrivacyCallback {
    /**
     * Exactly one of these is called for each privacy check, depending on the user's choice.
     */
    public void onAcceptPrivacy();
    public void onRefusePrivacy();
}
