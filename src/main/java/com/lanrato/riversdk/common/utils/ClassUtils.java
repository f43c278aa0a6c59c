package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Loads a class by its name at run time and makes an instance of it, as the router does for its
 * generated route tables.
 */
public class ClassUtils {

    private static final String TAG = "ClassUtils";

    /**
     * A new instance of the named class made with its no-argument constructor. Throws when the
     * class is missing or cannot be made, so the caller can report which route failed.
     */
    public static Object createInstance(String className) throws ReflectiveOperationException {
        LogHelper.d(TAG, "createInstance " + className);
        // Class.forName also runs the class's static initializers. If one fails it throws an
        // Error, not a ReflectiveOperationException.
        Class<?> clazz = Class.forName(className);
        // A class without a no-argument constructor throws NoSuchMethodException.
        return clazz.getDeclaredConstructor().newInstance();
    }
}
