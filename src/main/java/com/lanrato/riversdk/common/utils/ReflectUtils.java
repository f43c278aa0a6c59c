package com.lanrato.riversdk.common.utils;

import java.lang.reflect.AccessibleObject;

/**
 * Reflection helpers for reaching members that Java access rules would otherwise refuse.
 */
public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    /** Lets a method, field or constructor be used even if it is not public. */
    public static void makeAccessible(AccessibleObject member) {
        if (member != null && !member.isAccessible()) {
            member.setAccessible(true);
        }
    }
}
