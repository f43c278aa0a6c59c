/*
 * Holds string constants for the router. SERVICES_CLASS_NAME joins TAG, SEPARATOR and
 * SERVICES_NAME, which gives RiverRouter$$Serivces.
 */
package com.lanrato.riversdk.router;

public class RouterConstants {
    public static final String TAG = "RiverRouter";
    public static final String TAG_PREFIX = TAG + "::";

    /**
     * SEPARATOR of RiverRouter
     */
    public static final String SEPARATOR = "$$";

    public static final String ROOT_NAME = "Root";
    public static final String SERVICES_NAME = "Serivces";

    public static final String DOT = ".";

    public static final String ROUTES_PACKAGE = "com.lanrato.riversdk.router.routes";
    public static final String SERVICES_CLASS_NAME = TAG + SEPARATOR + SERVICES_NAME;

}
