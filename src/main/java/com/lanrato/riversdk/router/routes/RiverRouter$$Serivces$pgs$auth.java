package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.pgs.handler.PlayGamesAuthHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Generated routing mapping information,do not modify it!
 */
public class RiverRouter$$Serivces$pgs$auth implements IRouteInfo{
    /**
     * Maps path "/pgs/auth" in group "pgs" to PlayGamesAuthHandler as a custom service.
     */
    @Override
    public RouteInfo getRouteInto() {
        // The group "pgs" is the path's first segment, as RiverRoute requires; null paramsType
        // leaves getParamsType returning null.
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, PlayGamesAuthHandler.class, "/pgs/auth", "pgs", null);
    }
}
