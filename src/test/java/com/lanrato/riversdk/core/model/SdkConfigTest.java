package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    @Test
    public void configHoldsEverySdkConfigKeyThatHasAStringResource() {
        DataMap config = SDKInformation.getInstance().getConfigMap();
        assertEquals("1001", config.getStringData(SDKConfigKey.PRODUCTID));
        assertEquals("global", config.getStringData(SDKConfigKey.PTCODE));
        assertEquals("game", config.getStringData(SDKConfigKey.GAMECODE));
        assertFalse(config.containsKey(SDKConfigKey.APPFLYER_KEY));
    }
}
