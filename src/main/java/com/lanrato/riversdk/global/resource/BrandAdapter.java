package com.lanrato.riversdk.global.resource;

/**
 * Brand-specific values that a game can replace: a game registers its own subclass at the router
 * path {@code AdapterProvider.BRAND_PATH}; {@link DefaultBrandAdapter} is used otherwise.
 */
public abstract class BrandAdapter {

    /**
     * The channel id reported for this build.
     */
    public abstract String getChannelId();
}
