package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.line.handler.LineSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Generated routing mapping information,do not modify it!
 */
public class RiverRouter$$Serivces$line$social implements IRouteInfo{
    /**
     * Maps path "/line/social" in group "line" to LineSocialHandler as a custom service.
     */
    @Override
    public RouteInfo getRouteInto() {
        // The class name carries the path with '/' turned into '$', so the name and the path must
        // change together.
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, LineSocialHandler.class, "/line/social", "line", null);
    }
}
