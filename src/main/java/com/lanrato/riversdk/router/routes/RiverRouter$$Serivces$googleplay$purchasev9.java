package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Generated routing mapping information,do not modify it!
 */
public class RiverRouter$$Serivces$googleplay$purchasev9 implements IRouteInfo{
    /**
     * Maps path "/googleplay/purchasev9" in group "googleplay" to GooglePlayPurchaseHandler as a custom service.
     */
    @Override
    public RouteInfo getRouteInto() {
        // The last path segment "purchasev9" matches the class name's suffix; null paramsType
        // leaves getParamsType returning null.
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, GooglePlayPurchaseHandler.class, "/googleplay/purchasev9", "googleplay", null);
    }
}
