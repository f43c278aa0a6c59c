package com.lanrato.riversdk.route2;

import com.lanrato.riversdk.route.Postcard;

/**
 * Registers and removes interceptors, routes and services by Postcard or path.
 */
public interface RouteNavigator {

    void addInterceptor(Postcard postcard);

    void removeRoute(String path);

    void addService(Postcard postcard);

    void removeService(Postcard postcard);

}
