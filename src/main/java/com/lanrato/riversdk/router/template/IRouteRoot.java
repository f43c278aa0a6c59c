package com.lanrato.riversdk.router.template;

import java.util.Map;

/**
 * The route groups, loaded by group name.
 */
public interface IRouteRoot {
    /**
     * Adds each group name with the IRouteGroup class that holds its routes.
     */
    void loadInto(Map<String, Class<? extends IRouteGroup>> groups);
}
