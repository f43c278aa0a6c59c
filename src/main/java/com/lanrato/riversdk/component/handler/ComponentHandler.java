package com.lanrato.riversdk.component.handler;

import com.lanrato.riversdk.router.template.IServices;

/**
 * A platform's login, share or purchase component, reached through the router as a service.
 */
public interface ComponentHandler extends IServices {
    String getName();
}
