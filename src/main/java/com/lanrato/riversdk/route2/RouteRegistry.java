/*
 * Holds process-wide static maps: route info by string key, service instances by class, and
 * deprecated route groups and routes. Any code can read or change them directly, and clearAll
 * empties all four maps together.
 */
package com.lanrato.riversdk.route2;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IServices;

import java.util.HashMap;
import java.util.Map;

public class RouteRegistry {

    /**
     * 路由表
     */
    public static Map<String, RouteInfo> routes = new HashMap<>();

    /**
     * 服务列表表
     */
    public static Map<Class, IServices> services = new HashMap<>();

    /**
     * 废弃的路由组表
     */
    @Deprecated
    public static Map<String, Class<? extends IRouteGroup>> deprecatedGroups = new HashMap<>();

    /**
     * 废弃的路由表
     */
    @Deprecated
    public static Map<String, RouteInfo> deprecatedRoutes = new HashMap<>();

    /**
     * 清理所有资源
     */
    public static void clearAll() {
        // Clearing changes the maps in place, so references already held to them stay valid and
        // see them empty.
        routes.clear();
        deprecatedGroups.clear();
        services.clear();
        deprecatedRoutes.clear();
    }

}
