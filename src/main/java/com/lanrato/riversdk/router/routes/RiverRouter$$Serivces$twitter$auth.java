package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.twitter.handler.TwitterAuthHandlder;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Generated routing mapping information,do not modify it!
 */
public class RiverRouter$$Serivces$twitter$auth implements IRouteInfo{
    /**
     * Maps path "/twitter/auth" in group "twitter" to TwitterAuthHandlder as a custom service.
     */
    @Override
    public RouteInfo getRouteInto() {
        // The class name keeps TwitterAuthHandlder's spelling, and the path "/twitter/auth" must
        // match the name's '$' segments.
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, TwitterAuthHandlder.class, "/twitter/auth", "twitter", null);
    }
}
