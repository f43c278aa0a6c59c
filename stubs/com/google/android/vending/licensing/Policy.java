// Stand-in for the Play licensing library's com.google.android.vending.licensing.Policy: the licence response codes.
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
