package com.lanrato.riversdk.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as the target of a route path. The route tables under
 * com.lanrato.riversdk.router.routes map each path to its class.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface RiverRoute {
    /**
     * Route path, starting with its group: "/group/name".
     */
    String path();
}
