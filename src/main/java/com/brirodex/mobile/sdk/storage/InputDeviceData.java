/*
 * Captures one Android InputDevice into final public fields, using null, 0 or -1 where the running
 * Android version cannot supply a value. The constructor reads the device once. It passes the raw
 * sources bitmask through getSource to get a compact code, and asks isExternal, which calls the
 * public method on Android 10 and later and uses reflection below that. The constructor does not
 * call getTool.
 */
package com.brirodex.mobile.sdk.storage;

import android.os.Build;
import android.view.InputDevice;

import java.lang.reflect.Method;

public class InputDeviceData {

    public final String name;
    public final int source;
    public final int keyboardType;
    /**
     * Boxed so that null can mean the value could not be read on this device or version.
     */
    public final Boolean isExternal;
    public final Boolean isVirtual;
    public final int vendorId;
    public final int productId;
    public final int controllerNumber;

    public InputDeviceData(InputDevice device) {
        this.name = device.getName();
        this.source = getSource(device.getSources());
        this.keyboardType = device.getKeyboardType();
        this.isExternal = isExternal(device);

        this.isVirtual = Build.VERSION.SDK_INT >= 16 ? device.isVirtual() : null;

        // Below SDK 19 the ids fall back to 0 and the controller number to -1.
        if (Build.VERSION.SDK_INT >= 19) {
            this.vendorId = device.getVendorId();
            this.productId = device.getProductId();
            this.controllerNumber = device.getControllerNumber();
        } else {
            this.vendorId = 0;
            this.productId = 0;
            controllerNumber = -1;
        }
    }


    /**
     * Matches the whole bitmask by exact equality only. A device that reports two flags together,
     * e.g. 1 | 4 = 5, matches no branch and yields 0, while an input of 0 yields 17.
     */
    public static int getSource(int i) {
        if (i == 1) {
            return 20;
        }
        if (i == 4) {
            return 14;
        }
        if (i == 8) {
            return 15;
        }
        if (i == 16) {
            return 19;
        }
        if (i == 255) {
            return 18;
        }
        if (i == 257) {
            return 9;
        }
        if (i == 513) {
            return 13;
        }
        if (i == 1025) {
            return 12;
        }
        if (i == 2) {
            return 16;
        }
        if (i == 4098) {
            return 2;
        }
        if (i == 8194) {
            return 8;
        }
        if (i == 16386) {
            return 5;
        }
        if (i != 65540) {
            return i != 131076 ? i != 1048584 ? i != 2097152 ? i != 4194304 ? i != 16777232 ? i != 33554433 ? i != 49154 ? i != -256 ? i != 0 ? 0 : 17 : 22 : 21 : 11 : 10 : 6 : 4 : 3 : 7;
        }
        return 1;
    }

    /**
     * Uses the same exact-match scheme: inputs 0 to 4 map to themselves and any other value maps
     * to 0.
     */
    public static int getTool(int i) {
        if (i == 0) {
            return 0;
        }
        if (i != 1) {
            return i != 2 ? i != 3 ? i != 4 ? 0 : 4 : 3 : 2;
        }
        return 1;
    }

    /**
     * Returns null instead of throwing when the reflective lookup or call fails, e.g. if the
     * method is absent or blocked.
     */
    public static Boolean isExternal(InputDevice inputDevice) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                return inputDevice.isExternal();
            }
            // Hidden API before Android 10
            Method method = InputDevice.class.getMethod("isExternal");
            return (Boolean) method.invoke(inputDevice);
        } catch (Exception e) {
            return null;
        }
    }
}
