package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the String constants a class declares, so a class of key names can be walked as a map.
 */
public class ConstantUtils {

    private static final String TAG = "ConstantUtils";

    /**
     * The public static final String fields declared by the class, as field name to value. An
     * unknown class gives an empty map.
     */
    public static Map<String, String> getConstants(String className) {
        Map<String, String> constants = new HashMap<>();
        try {
            Class<?> clazz = Class.forName(className);
            // getDeclaredFields lists only this class's own fields, not inherited ones. Non-public
            // fields are skipped, so no access override is needed.
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
                        && Modifier.isFinal(modifiers) && field.getType() == String.class) {
                    // Static fields are read with a null instance. The HashMap keeps no field
                    // order.
                    constants.put(field.getName(), (String) field.get(null));
                }
            }
        } catch (Exception e) {
            // A failure partway through returns the constants read so far.
            LogHelper.e(TAG, "getConstants " + className + " failed: " + e);
        }
        return constants;
    }
}
