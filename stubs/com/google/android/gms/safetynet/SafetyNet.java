// Stand-in for SafetyNet's com.google.android.gms.safetynet.SafetyNet: the entry point to the SafetyNetClient stand-in.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
