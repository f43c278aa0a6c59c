/*
 * Resolves the ComponentHandler that serves a platform for each component type: auth, social or
 * purchase. Route paths are fixed in a static table. The first lookup builds a route Card through
 * RiverRouter, takes its navigation() result as the handler and caches it in the static handler
 * map for that type. ConfigHelper picks the three maps for one type and checks that a platform is
 * both configured and has a resolvable handler. All the maps are static, so the caches are shared
 * by every instance and subclass.
 */
package com.lanrato.riversdk.component.core;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.router.RiverRouter;
import com.lanrato.riversdk.router.core.model.Card;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能： 组件处理<br>
 * 描述： 获取平台对应的 ComponentHandler<br>
 */
public class RiverComponentHandler {

    private final static String TAG = "RiverComponentHandler";

    /**
     * Caches of handlers already resolved through the router, filled lazily by getHandelr; each
     * has a matching route path table below.
     */
    protected static final Map<PlatformInfo.Platform, ComponentHandler> AUTH_HANDLER_MAP
            = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, String> AUTH_ROUTE_PATH_MAP
            = new HashMap<>();

    protected static final Map<PlatformInfo.Platform, ComponentHandler> SOCIAL_HANDLER_MAP
            = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, String> SOCIAL_ROUTE_PATH_MAP
            = new HashMap<>();

    protected static final Map<PlatformInfo.Platform, ComponentHandler> PURCHASE_HANDLER_MAP
            = new HashMap<>();
    protected static final Map<PlatformInfo.Platform, String> PURCHASE_ROUTE_PATH_MAP
            = new HashMap<>();

    static {
        // Only platforms with an entry here can be resolved; a platform missing from a type's path
        // table yields no handler for that type.
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.NAVER,
                "/naver/social");

        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.NAVER,
                "/naver/auth");

        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.GOOGLEPLAY,
                "/googleplay/purchasev9");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.GOOGLEPLAY,
                "/googleplay/auth");

        PURCHASE_ROUTE_PATH_MAP.put(PlatformInfo.Platform.ONESTORE,
                "/onestore/purchase");

        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.TWITTER,
                "/twitter/auth");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.FACEBOOK,
                "/facebook/auth");
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.FACEBOOK,
                "/facebook/social");

        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.LINE,
                "/line/social");
        AUTH_ROUTE_PATH_MAP.put(PlatformInfo.Platform.LINE,
                "/line/auth");
        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.KAKAO,
                "/kakao/social");

        SOCIAL_ROUTE_PATH_MAP.put(PlatformInfo.Platform.TWITTER,
                "/twitter/social");
    }

    protected ConfigHelper configHelper;

    /**
     * Built on the first call and reused afterwards, so the type passed on later calls is ignored.
     */
    protected ConfigHelper getConfigHelper(ComponentType type) {
        if (configHelper == null) {
            configHelper = new ConfigHelper(type);
        }
        return configHelper;
    }

    /**
     * Returns the cached handler if there is one; otherwise it looks up the route path, builds a
     * Card and caches the object that navigation() returns. A missing path, a null Card or a null
     * result returns null without caching, so the lookup is tried again next time. The navigation
     * result must be a ComponentHandler, or the cast throws ClassCastException.
     */
    protected static ComponentHandler getHandelr(PlatformInfo.Platform platform,
                                                 Map<PlatformInfo.Platform, ComponentHandler> handlerMap,
                                                 Map<PlatformInfo.Platform, String> routePathMap) {
        ComponentHandler componentHandler = null;
        if (handlerMap.containsKey(platform)) {
            componentHandler = handlerMap.get(platform);
        } else {
            String path = routePathMap.get(platform);
            if (StringVerifyUtil.isEmpty(path)) {
                return componentHandler;
            }

            Card card = RiverRouter.getInstance().build(path);
            if (card == null) {
                return componentHandler;
            }

            Object object = card.navigation();
            if (object != null) {
                componentHandler = (ComponentHandler) object;
                handlerMap.put(platform, componentHandler);
            }
        }

        return componentHandler;
    }

    /**
     * Purchase components read PlatformInfo.apiKeyConfigs; social, auth and any other type read
     * PlatformInfo.platformConfigs.
     */
    protected static Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> getPlatformConfig(ComponentType type) {
        Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> configs;
        switch (type) {
            case PURCHASE:
                configs = PlatformInfo.apiKeyConfigs;
                break;
            case SOCIAL:
            case AUTH:
            default:
                configs = PlatformInfo.platformConfigs;
        }

        return configs;
    }

    /**
     * Returns null for any type other than the three listed; switching on a null type throws
     * NullPointerException.
     */
    protected static Map<PlatformInfo.Platform, ComponentHandler> getHandlerMap(ComponentType type) {
        Map<PlatformInfo.Platform, ComponentHandler> componentHandlerMaps = null;
        switch (type) {
            case PURCHASE:
                componentHandlerMaps = PURCHASE_HANDLER_MAP;
                break;
            case SOCIAL:
                componentHandlerMaps = SOCIAL_HANDLER_MAP;
                break;
            case AUTH:
                componentHandlerMaps = AUTH_HANDLER_MAP;
                break;
        }

        return componentHandlerMaps;
    }

    protected static Map<PlatformInfo.Platform, String> getRoutePathMap(ComponentType type) {
        Map<PlatformInfo.Platform, String> routePathMaps = null;
        switch (type) {
            case PURCHASE:
                routePathMaps = PURCHASE_ROUTE_PATH_MAP;
                break;
            case SOCIAL:
                routePathMaps = SOCIAL_ROUTE_PATH_MAP;
                break;
            case AUTH:
                routePathMaps = AUTH_ROUTE_PATH_MAP;
                break;
        }

        return routePathMaps;
    }

    /**
     * 校验配置函数
     **/
    public static class ConfigHelper {

        /**
         * Bound once in the constructor to the shared static tables for one component type.
         */
        private Map<PlatformInfo.Platform, PlatformInfo.PlatformConfig> configs = null;
        private Map<PlatformInfo.Platform, ComponentHandler> handlerMap = null;
        private Map<PlatformInfo.Platform, String> routePathMap = null;

        public ConfigHelper(ComponentType type) {
            routePathMap = getRoutePathMap(type);
            handlerMap = getHandlerMap(type);
            configs = getPlatformConfig(type);
        }

        /**
         * Returns false, with a log entry, when the platform's config reports that it is not
         * configured; it also returns false for a null platform. Otherwise the result depends on
         * whether a handler can be resolved. The platform is expected to have an entry in configs,
         * since the config it gets is used directly.
         */
        public boolean checked(PlatformInfo.Platform platform) {
            if (platform == null) {
                return false;
            }

            PlatformInfo.PlatformConfig config = configs.get(platform);

            if (!config.isConfigured()) {
                LogHelper.e(TAG, "请配置 " + platform + " 参数!!");
                return false;
            }

            return checkedJar(platform);
        }

        /**
         * Resolves the handler through getHandelr, which also caches it. Returns false with an
         * error log when none is found, for example when the platform has no route path for this
         * type.
         */
        public boolean checkedJar(PlatformInfo.Platform platform) {
            boolean jarFlag = true;
            ComponentHandler handler = null;

            if (handlerMap.containsKey(platform)) {
                handler = handlerMap.get(platform);
            } else {
                handler = getHandelr(platform, handlerMap, routePathMap);
            }

            if (handler == null) {
                jarFlag = false;
                LogHelper.e(TAG, "未找到 " + platform + " 的JAR包！");
            }

            return jarFlag;
        }
    }
}
