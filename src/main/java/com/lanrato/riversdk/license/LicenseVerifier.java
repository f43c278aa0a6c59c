package com.lanrato.riversdk.license;

import android.content.Context;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseVerifier {
    private LicenseChecker checker;

    public LicenseVerifier(Context ctx, byte[] salt, String publicKey) {
        String deviceId = SDKInformation.getInstance().getEncryptedDeviceId();
        String serviceId = SDKInformation.getInstance().getServiceId();

        ServerManagedPolicy policy = new ServerManagedPolicy(ctx, new AESObfuscator(salt, serviceId, deviceId));
        checker = new LicenseChecker(ctx, policy, publicKey);
    }

    public void checkLicense(final LicenseResultListener listener) {
        // Without a listener no check is started, because its outcome would have nowhere to go.
        if (listener == null) {
            return;
        }
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int i) {
                listener.allow(i);
            }

            @Override
            public void applicationError(int i) {
                listener.applicationError(i);
            }

            @Override
            public void dontAllow(int i) {
                listener.dontAllow(i);
            }
        });
    }
}
