package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Generated routing mapping information,do not modify it!
 */
public class RiverRouter$$Serivces$facebook$social implements IRouteInfo{
    /**
     * Maps path "/facebook/social" in group "facebook" to FacebookSocialHandler as a custom service.
     */
    @Override
    public RouteInfo getRouteInto() {
        // The group "facebook" is the path's first segment, as RiverRoute requires; null
        // paramsType leaves getParamsType returning null.
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, FacebookSocialHandler.class, "/facebook/social", "facebook", null);
    }
}
