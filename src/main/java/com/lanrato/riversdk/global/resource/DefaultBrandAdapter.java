package com.lanrato.riversdk.global.resource;

import com.lanrato.riversdk.core.model.SDKInformation;

/**
 * The brand values used when the game registers none: the channel id is the publish platform
 * from the meta-data RiverSDK.PublishPlatform, as in the init and bind results.
 */
public class DefaultBrandAdapter extends BrandAdapter {

    @Override
    public String getChannelId() {
        // Read from the data bundle on every call; a missing entry is returned as getStringData
        // gives it.
        return SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform");
    }
}
