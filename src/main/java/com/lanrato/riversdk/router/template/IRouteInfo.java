package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

/**
 * A route table for one path, found by the class name built from that path.
 */
public interface IRouteInfo {
    /**
     * Every route table overrides this by the name getRouteInto, so renaming it breaks all of
     * them.
     */
    RouteInfo getRouteInto();
}
