package com.lanrato.riversdk.router.template;

import android.content.Context;

/**
 * A service reached through the router. It is created once with its no-argument constructor and
 * initialised with the application context.
 */
public interface IServices {
    /**
     * Implementations need a no-argument constructor, because the router creates them through it.
     */
    void init(Context context);
}
