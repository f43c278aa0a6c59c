/*
 * Supplies the router with the route entry that maps the path /vk/social to VkSocialHandler.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.vk.handler.VkSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Generated routing mapping information,do not modify it!
 */
public class RiverRouter$$Serivces$vk$social implements IRouteInfo{
    @Override
    public RouteInfo getRouteInto() {
        // Route type CUSTOM_SERVICE, group "vk", and the final argument passed as null.
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, VkSocialHandler.class, "/vk/social", "vk", null);
    }
}
