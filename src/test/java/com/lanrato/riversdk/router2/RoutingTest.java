/*
 * Checks RouterFacade path routing after init with the application: each known path's card
 * navigates to an instance of its handler class, and an unknown path gives no handler.
 */
package com.lanrato.riversdk.router2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler;
import com.lanrato.riversdk.functions.vk.handler.VkSocialHandler;
import com.lanrato.riversdk.route.Postcard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    @Test
    public void pathsResolveToTheirHandlersThroughTheRouteTablesAndUnknownOnesToNothing() {
        RouterFacade.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(RouterFacade.getInstance().buildCard("/facebook/auth").navigate() instanceof FacebookAuthHandler);
        assertTrue(RouterFacade.getInstance().buildCard("/vk/social").navigate() instanceof VkSocialHandler);
        Postcard unknown = RouterFacade.getInstance().buildCard("/naver/auth");
        // Passes whether the unknown path yields a null card or a card whose navigate returns
        // null.
        assertNull(unknown == null ? null : unknown.navigate());
    }
}
