// Stand-in for the Play licensing library's com.google.android.vending.licensing.ServerManagedPolicy: it keeps nothing, as no licence is ever granted.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
