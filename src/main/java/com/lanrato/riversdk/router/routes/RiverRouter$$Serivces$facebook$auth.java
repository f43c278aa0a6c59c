package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Generated routing mapping information,do not modify it!
 */
public class RiverRouter$$Serivces$facebook$auth implements IRouteInfo{
    /**
     * Maps path "/facebook/auth" in group "facebook" to FacebookAuthHandler as a custom service.
     */
    @Override
    public RouteInfo getRouteInto() {
        // The class name carries the path with '/' turned into '$', so the name and the path must
        // change together.
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, FacebookAuthHandler.class, "/facebook/auth", "facebook", null);
    }
}
