/*
 * Maps each platform to a route path per component type (auth, social, purchase) and turns those
 * routes into ComponentHandler instances through the router on demand. Each resolved handler is
 * cached in a static per-type map shared by every instance and subclass. ComponentChecker binds
 * the route, handler and config maps for one type at construction. Its checked method first
 * requires a configured PlatformConfig and then asks checkedJar to find or resolve the handler.
 * The route tables are filled once in the static initializer, so a platform with no route for a
 * type can only get a handler of that type if one is already cached.
 */
package com.lanrato.riversdk.component;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.route.Postcard;
import com.lanrato.riversdk.router2.RouterFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * desc : 组件处理
 */
public class BaseComponentHandler {

    private static final String TAG = "RiverComponentHandler";
    /**
     * Temporary storage of {@link ComponentHandler}, which records the currently resolved handlers
     */
    protected static final Map<PlatformInfo.Platform, ComponentHandler> authHandlers = new HashMap<>();
    /**
     * Route paths keyed by platform, which resolveHandler hands to the router. The handler map
     * beside each starts empty and fills only as routes resolve successfully.
     */
    protected static final Map<PlatformInfo.Platform, String> authRoutes = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, ComponentHandler> socialHandlers = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, String> socialRoutes = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, ComponentHandler> purchaseHandlers = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, String> purchaseRoutes = new HashMap<>();

    static {
        // A platform may appear in several tables. TWITTER, for example, has both an auth and a
        // social route, and each table is looked up separately by component type.
        socialRoutes.put(PlatformInfo.Platform.NAVER, "/naver/social");
        purchaseRoutes.put(PlatformInfo.Platform.GOOGLEPLAY, "/googleplay/purchasev9");
        authRoutes.put(PlatformInfo.Platform.GOOGLEPLAY, "/googleplay/auth");
        purchaseRoutes.put(PlatformInfo.Platform.ONESTORE, "/onestore/purchase");
        purchaseRoutes.put(PlatformInfo.Platform.AMAZON, "/amazon/purchase");
        authRoutes.put(PlatformInfo.Platform.TWITTER, "/twitter/auth");
        authRoutes.put(PlatformInfo.Platform.HUAWEI, "/huawei/auth");
        purchaseRoutes.put(PlatformInfo.Platform.HUAWEI, "/huawei/purchase");
        authRoutes.put(PlatformInfo.Platform.FACEBOOK, "/facebook/auth");
        socialRoutes.put(PlatformInfo.Platform.FACEBOOK, "/facebook/social");
        socialRoutes.put(PlatformInfo.Platform.LINE, "/line/social");
        authRoutes.put(PlatformInfo.Platform.LINE, "/line/auth");
        socialRoutes.put(PlatformInfo.Platform.KAKAO, "/kakao/social");
        socialRoutes.put(PlatformInfo.Platform.TWITTER, "/twitter/social");
        purchaseRoutes.put(PlatformInfo.Platform.DMM, "/dmm/purchase");
        authRoutes.put(PlatformInfo.Platform.DMM, "/dmm/auth");

        authRoutes.put(PlatformInfo.Platform.VK, "/vk/auth");
        socialRoutes.put(PlatformInfo.Platform.VK, "/vk/social");

        purchaseRoutes.put(PlatformInfo.Platform.SAMSUNG, "/samsung/purchase");
        authRoutes.put(PlatformInfo.Platform.GOOGLE_PLAY_GAME, "/pgs/auth");
    }

    /**
     * Created by the first call to checker(type) and then reused by later calls.
     */
    protected ComponentChecker checker;

    /**
     * Returns the shared handler cache for the type, or null for any type other than PURCHASE,
     * SOCIAL or AUTH.
     */
    protected static Map<PlatformInfo.Platform, ComponentHandler> handlersFor(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return purchaseHandlers;
            case SOCIAL:
                return socialHandlers;
            case AUTH:
                return authHandlers;
            default:
                return null;
        }
    }

    /**
     * Purchase components read their settings from PlatformInfo.apiKeyConfigs. Every other type
     * falls back to PlatformInfo.platformConfigs.
     */
    protected static Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> configsFor(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return PlatformInfo.apiKeyConfigs;
            default:
                return PlatformInfo.platformConfigs;
        }
    }

    protected static Map<PlatformInfo.Platform, String> routePathsFor(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return purchaseRoutes;
            case SOCIAL:
                return socialRoutes;
            case AUTH:
                return authRoutes;
            default:
                return null;
        }
    }

    protected ComponentChecker checker(ComponentType type) {
        if (null == checker) {
            checker = new ComponentChecker(type);
        }
        return checker;
    }

    /**
     * A cached handler is returned as is. Otherwise the route is looked up, built into a Postcard
     * and navigated, and a non-null result is cast to ComponentHandler and cached, so the router
     * runs at most once per successfully resolved platform. For example, GOOGLEPLAY with the
     * purchase maps goes to "/googleplay/purchasev9". When the route is missing or empty, no card
     * is built, or navigation returns null, nothing is cached and a later call tries again.
     */
    protected static ComponentHandler resolveHandler(PlatformInfo.Platform platform,
                                                   Map<PlatformInfo.Platform, ComponentHandler> handlers,
                                                   Map<PlatformInfo.Platform, String> routes) {
        if (handlers.containsKey(platform)) {
            return handlers.get(platform);
        }
        String path = routes.get(platform);
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        Postcard postcard = RouterFacade.getInstance().buildCard(path);
        if (null == postcard) {
            return null;
        }
        Object object = postcard.navigate();
        if(null != object) {
            ComponentHandler componentHandler = (ComponentHandler) object;
            handlers.put(platform, componentHandler);
            return componentHandler;
        }
        return null;
    }

    /**
     * Because the maps it holds are the static ones, a handler resolved by one checker is visible
     * to every checker of the same type.
     */
    public static class ComponentChecker {

        private Map<PlatformInfo.Platform, String> routePaths;
        private Map<PlatformInfo.Platform, ComponentHandler> handlers;
        private Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> configs;

        public ComponentChecker(ComponentType type) {
            this.routePaths = routePathsFor(type);
            this.handlers = handlersFor(type);
            this.configs = configsFor(type);
        }

        /**
         * Checks that the platform is configured and that its handler is available
         * @return pass check
         */
        public synchronized boolean checked(PlatformInfo.Platform platform) {
            if (null == platform) {
                return false;
            }

            // 平台参数未配置
            if (null == configs.get(platform) || !configs.get(platform).isConfigured()) {
                LogHelper.e(TAG, "请配置 " + platform + " 参数!!");
                return false;
            }

            // Only a configured platform reaches the handler lookup. A platform whose config is
            // absent or reports not configured fails here even if its handler is already cached.
            return checkedJar(platform);
        }


        /**
         * Checks whether a handler for the platform is cached or can be resolved from its route
         * @return whether the handler is available
         */
        public boolean checkedJar(PlatformInfo.Platform platform) {
            // A cached handler is used directly. Otherwise resolveHandler tries the route and
            // caches the handler if it succeeds.
            ComponentHandler componentHandler = handlers.containsKey(platform) ? handlers.get(platform) : resolveHandler(platform, handlers, routePaths);
            // No route, no card and a null navigation result all end up here and are logged the
            // same way, as a missing package for the platform.
            if (null == componentHandler) {
                LogHelper.e(TAG, "未找到 " + platform + " 的JAR包！");
                return false;
            }
            return true;
        }

    }

}
