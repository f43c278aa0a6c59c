package com.lanrato.riversdk.router.annotation.model;

/**
 * What a route leads to: a screen that is started, or a service object that is handed back.
 */
public enum RouteType {
    /**
     * The route tables refer to these constants by name, so renaming one breaks them.
     */
    ACTIVITY,
    CUSTOM_SERVICE
}
