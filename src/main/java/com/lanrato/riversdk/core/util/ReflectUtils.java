package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.common.utils.ReflectUtil;

/**
 * Creates objects from a class name, for the classes the SDK loads by name (platform APIs, content
 * views, presenters). Failures are logged and give null.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /**
     * Creates an instance through the public no-argument constructor.
     *
     * @return the new object, or null if the class cannot be found or created
     */
    public static Object newInstance(String classPath) {
        // Failures come back as null, not as an exception, so callers must check the result.
        return ReflectUtil.getObject(classPath);
    }

    /**
     * Creates an instance through the public constructor with exactly these parameter types.
     *
     * @return the new object, or null if the class or constructor is missing or the constructor
     * throws
     */
    public static Object newInstance(String classPath, Class<?>[] parameterTypes, Object[] args) {
        // args must fit parameterTypes position by position, as for a constructor call.
        return ReflectUtil.getObject(classPath, parameterTypes, args);
    }
}
