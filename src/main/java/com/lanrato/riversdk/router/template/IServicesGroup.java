package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

import java.util.Map;

/**
 * Service routes, loaded by service class name.
 */
public interface IServicesGroup {
    /**
     * Keys here are service class names, not route paths.
     */
    void loadInto(Map<String, RouteInfo> services);
}
