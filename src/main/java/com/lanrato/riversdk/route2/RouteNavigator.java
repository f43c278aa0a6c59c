package com.lanrato.riversdk.route2;

import com.lanrato.riversdk.route.Postcard;

/**
 * Registers and removes interceptors, routes and services by Postcard or path, and hears how a
 * navigation went.
 */
public interface RouteNavigator {

    /**
     * The route of the Postcard was found, before it is followed.
     */
    void onFound(Postcard postcard);

    /**
     * No route matches the Postcard.
     */
    void onLost(Postcard postcard);

    /**
     * The screen of the Postcard was started.
     */
    void onArrival(Postcard postcard);

    void addInterceptor(Postcard postcard);

    void removeRoute(String path);

    void addService(Postcard postcard);

    void removeService(Postcard postcard);

}
