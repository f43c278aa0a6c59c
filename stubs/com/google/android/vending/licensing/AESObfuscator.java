// Stand-in for the Play licensing library's com.google.android.vending.licensing.AESObfuscator: it only keeps what it was made with.
package com.google.android.vending.licensing;

public class AESObfuscator {

    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt == null ? new byte[0] : salt.clone();
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
