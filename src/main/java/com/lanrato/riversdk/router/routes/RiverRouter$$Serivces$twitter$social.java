package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.twitter.handler.TwitterSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Generated routing mapping information,do not modify it!
 */
public class RiverRouter$$Serivces$twitter$social implements IRouteInfo{
    /**
     * Maps path "/twitter/social" in group "twitter" to TwitterSocialHandler as a custom service.
     */
    @Override
    public RouteInfo getRouteInto() {
        // The group "twitter" is the path's first segment, as RiverRoute requires; null paramsType
        // leaves getParamsType returning null.
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, TwitterSocialHandler.class, "/twitter/social", "twitter", null);
    }
}
