package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

import java.util.Map;

/**
 * The routes of one group, loaded by path.
 */
public interface IRouteGroup {
    /**
     * Puts each route of this group into the map, keyed by its full path.
     */
    void loadInto(Map<String, RouteInfo> routes);
}
