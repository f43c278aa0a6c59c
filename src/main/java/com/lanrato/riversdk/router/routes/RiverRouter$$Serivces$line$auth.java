package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.line.handler.LineAuthHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Generated routing mapping information,do not modify it!
 */
public class RiverRouter$$Serivces$line$auth implements IRouteInfo{
    /**
     * Maps path "/line/auth" in group "line" to LineAuthHandler as a custom service.
     */
    @Override
    public RouteInfo getRouteInto() {
        // The group "line" is the path's first segment, as RiverRoute requires; null paramsType
        // leaves getParamsType returning null.
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, LineAuthHandler.class, "/line/auth", "line", null);
    }
}
