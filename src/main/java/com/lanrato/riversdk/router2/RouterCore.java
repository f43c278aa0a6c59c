/*
 * Routes path strings either to Activity screens or to lazily created service singletons. Static
 * state is shared by every caller: init3 sets the initialized flag and the app context, and
 * destroy clears the flag and RouteRegistry. Until init3 runs, the card builders return an empty
 * Postcard, and navigate and navigation2 return null. navigate resolves a card through
 * loadServiceRoute, which instantiates a generated route class per path and caches its RouteInfo
 * and any service instance in RouteRegistry. dispatchCard then either starts the Activity on the
 * main thread or returns the service.
 */
package com.lanrato.riversdk.router2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ClassUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.route.Postcard;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IRouteInfo;
import com.lanrato.riversdk.router.template.IRouteRoot;
import com.lanrato.riversdk.router.template.IServices;
import com.lanrato.riversdk.router.template.IServicesGroup;
import com.lanrato.riversdk.routersupport.ClassFinder;
import com.lanrato.riversdk.router.RouterLog;
import com.lanrato.riversdk.route2.RouteNavigator;
import com.lanrato.riversdk.route2.RouteRegistry;

/**
 * Router 路由框架的核心类
 */
public final class RouterCore {

    /**
     * Volatile so that a flag set by init3 or cleared by destroy is seen by builders running on
     * other threads.
     */
    private static volatile boolean initialized = false;//初始化标记

    /**
     * Used to initialize new services and as the fallback context in dispatchCard. destroy does
     * not clear it.
     */
    private static volatile Context appContext;//应用上下文

    /**
     * Bound to the main looper when the class loads. runOnMain posts Activity starts through it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());// 主线程 handler

    /**
     * Holder idiom: the singleton is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class RouterCoreHolder {
        private static final RouterCore INSTANCE = new RouterCore();
    }

    public static RouterCore getInstance() {
        return RouterCoreHolder.INSTANCE;
    }


    /**
     * 提取分组名
     *
     * @param path 原始路径
     * @return 分组名
     */
    private String extractGroup(String path) {
        // This only logs and does not return; malformed paths are handled by the try below.
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            RouterLog.logWarn("RiverRouter::", "RiverRouter::Get the default group failed, " +
                    "the path must be start with '/' and contain more than 2 '/'!");
        }

        try {
            // For "/user/login", indexOf("/", 1) is 5, giving "user". "/user" has no second slash,
            // so substring(1, -1) throws and null is returned. "//x" gives an empty group and also
            // returns null. A null path throws here and returns null.
            String group = path.substring(1, path.indexOf("/", 1));
            if (TextUtils.isEmpty(group)) {
                throw new RuntimeException("RiverRouter::Get the default group failed! There's nothing between 2 '/'!");
            } else {
                return group;
            }
        } catch (Exception e) {
            RouterLog.logInfo("RiverRouter::", "Failed to Get default group! " + e.getMessage());
            // The resulting Postcard can therefore carry a null group.
            return null;
        }
    }


    /**
     * 已废弃。
     * <p>
     * 根据包名加载实现了的类
     *
     * @param context 应用上下文
     */
    @Deprecated
    private void loadRoutes(Context context) {
        RouterLog.logDebug("RiverRouter::", "loadRoutes");
        // Works only after init3. Classes with the Serivces prefix load into deprecatedRoutes and
        // classes with the Root prefix load into deprecatedGroups. The first exception stops the
        // scan and is printed.
        if (!initialized) {
            RouterLog.logWarn("RiverRouter::", "Invoke init(context) first!");
        } else {
            try {
                // 遍历 com.lanrato.riversdk.router.routes 包下的所有类，逐个查找
                for (String className : ClassFinder.findClassNames(context, "com.lanrato.riversdk.router.routes")) {
                    if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Serivces")) {
                        // services 实现类注册
                        IServicesGroup proxy0 = ((Class<? extends IServicesGroup>) Class.forName(className)).getConstructor().newInstance();
                        proxy0.loadInto(RouteRegistry.deprecatedRoutes);
                    } else if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Root")) {
                        // 注册到分组
                        IRouteRoot proxy = ((Class<? extends IRouteRoot>) Class.forName(className)).getConstructor().newInstance();
                        proxy.loadInto(RouteRegistry.deprecatedGroups);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化，如果未初始化，那么核心功能无法使用
     *
     * @param application 应用上下文
     */
    public synchronized void init3(Context application) {
        RouterLog.logDebug("RiverRouter::", "init");
        // No routes are loaded here; they load lazily on the first lookup. Calling again replaces
        // the stored context.
        initialized = true;
        appContext = application;
    }


    /**
     * 创建路由导航对象，能够使用路由跳转到对应页面
     *
     * @param path 要跳转的页面地址
     * @return Postcard 路由导航对象
     */
    public Postcard buildCard(String path) {
        RouterLog.logDebug("RiverRouter::", "build path=" + path);

        if (!initialized) {
            RouterLog.logWarn("RiverRouter::", "Invoke init(context) first!");
            // Uninitialized use yields an empty card, whereas after init an empty path throws.
            return new Postcard();
        }

        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("RiverRouter::path is invalid!");
        } else {
            // The group is extracted from the path and may be null; see extractGroup.
            return new Postcard(path, extractGroup(path));
        }
    }

    /**
     * 创建路由导航对象，能够使用路由跳转到对应页面
     *
     * @param path  要跳转的页面地址
     * @param group 分组名
     * @return Postcard 路由导航对象
     */
    public Postcard buildCardWithGroup(String path, String group) {
        RouterLog.logDebug("RiverRouter::", "build path=" + path + " group=" + group);

        if (!initialized) {
            RouterLog.logWarn("RiverRouter::", "Invoke init(context) first!");
            return new Postcard();
        }

        // Both values are required here, because no group is derived from the path.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new RuntimeException("RiverRouter::path or group is invalid!");
        } else {
            return new Postcard(path, group);
        }
    }

    /**
     * 根据类名获取对应的公共接口实例对象
     *
     * @param service 对应的服务类
     * @param <T>     服务类型
     * @return 服务实例
     */
    public <T> T navigation2(Class<? extends T> service) {
        // A null service is logged as an empty name. The getName call in navigateService then
        // throws, which is caught, so null is returned.
        RouterLog.logDebug("RiverRouter::", "navigation service=" + ((service == null) ? "" : service.getName()));

        if (!initialized) {
            RouterLog.logWarn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }

        return navigateService(service);
    }


    /**
     * 创建 Service 的 Postcard
     *
     * @param serviceName 服务名对应的类名
     * @return Postcard
     */
    private Postcard createServiceCard(String serviceName) {
        // 服务名不能为空
        if (TextUtils.isEmpty(serviceName)) {
            RouterLog.logDebug("RiverRouter::", "serviceName is empty!!");
            return null;
        }

        // 从已注册的服务表中查找路由信息
        RouteInfo routeInfo = RouteRegistry.deprecatedRoutes.get(serviceName);
        if (routeInfo == null) {
            return null;
        }
        return new Postcard(routeInfo.getPath(), routeInfo.getGroup());
    }


    /**
     * 根据 Service 类型直接生成的，是为便捷调用而设计的
     *
     * @param service building service
     * @param <T>     classType
     * @return service instance, maybe null
     */
    private <T> T navigateService(Class<? extends T> service) {
        try {
            // Any exception from the lookup, the route loading or the cast is logged and turned
            // into null.
            Postcard card = createServiceCard(service.getName());
            if (card == null) {
                return null;
            }
            loadServiceRoute(card);
            return (T) card.getServices();
        } catch (Exception ex) {
            RouterLog.logInfo("RiverRouter::", ex.getMessage());
            return null;
        }
    }


    /**
     * 已废弃。
     * <p>
     * 加载 路由Group
     *
     * @param postcard card
     */
    @Deprecated
    private synchronized void loadRouteGroup(Postcard postcard) {
        if (postcard == null) {
            throw new RuntimeException("RiverRouter::card is null!");
        }

        // For a path not yet in routes, the group's class registers all of its routes, its group
        // entry is removed so it loads only once, and the method recurses. If the group did not
        // register this path, the second pass finds no group and throws.
        RouteInfo info = RouteRegistry.routes.get(postcard.getPath());
        if (info == null) {
            Class groupMeta = RouteRegistry.deprecatedGroups.get(postcard.getGroup());
            if (groupMeta == null) {
                throw new RuntimeException("RiverRouter::There is no route match the path [" + postcard.getPath() + "]," +
                        " in group [" + postcard.getGroup() + "]");
            } else {
                try {
                    ((IRouteGroup) (groupMeta.getConstructor().newInstance())).loadInto(RouteRegistry.routes);
                    // 避免重复加载一个 group 的 meta
                    RouteRegistry.deprecatedGroups.remove(postcard.getGroup());
                } catch (Exception e) {
                    throw new RuntimeException("RiverRouter::Fatal exception when loading group meta. [" + e.getMessage() + "]");
                }
                loadRouteGroup(postcard);
            }
        } else {
            postcard.setDestination(info.getDestination());
            postcard.setType(info.getType());

            switch (info.getType()) {
                case ACTIVITY:
                    break;
                case CUSTOM_SERVICE:
                    Class<?> serviceMeta = info.getDestination();
                    // Services are cached per destination class, so every card for that class gets
                    // the same instance.
                    IServices service = RouteRegistry.services.get(serviceMeta);
                    if (service == null) {
                        try {
                            IServices newService = (IServices) serviceMeta.getConstructor().newInstance();
                            newService.init(appContext);
                            RouteRegistry.services.put(serviceMeta, newService);
                            service = newService;
                        } catch (Exception e) {
                            e.printStackTrace();
                            RouterLog.logWarn("RiverRouter::", "Init services failed! " + e.getMessage());
                        }
                    }

                    postcard.setServices(service);
                    break;
            }
        }
    }


    /**
     * 使用路由框架跳转到其他页面 或者 获取到想要的服务
     *
     * @param context     当前上下文，startActivityForResult 需要 Activity
     * @param postcard    提供的导航器
     * @param requestCode 请求码
     * @param callback    跳转回调
     * @return object
     */
    public Object navigate(final Context context, final Postcard postcard, final int requestCode, final RouteNavigator callback) {
        RouterLog.logDebug("RiverRouter::", "card=" + StringUtils.stringify(postcard) + "requestCode=" + requestCode);

        if (!initialized) {
            RouterLog.logWarn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }

        // A card without a path is rejected before any loading takes place.
        if (postcard == null || !postcard.hasPath()) {
            RouterLog.logWarn("RiverRouter::", "card is null or invalid!");
            return null;
        }

        try {
            // A failed lookup calls onLost and returns null. On success, onFound fires before
            // dispatch.
            loadServiceRoute(postcard);
        } catch (Exception ex) {
            RouterLog.logInfo("RiverRouter::", ex.getMessage());
            RouterLog.logInfo("RiverRouter::", "There's no route matched!\n Path = [" + postcard.getPath() + "]\n Group = [" + postcard.getGroup() + "]");
            if (callback != null) {
                callback.onLost(postcard);
            }
            return null;
        }

        if (callback != null) {
            callback.onFound(postcard);
        }

        // 消息分发
        return dispatchCard(context, postcard, requestCode, callback);
    }


    /**
     * 加载路由
     *
     * @param postcard 标志类
     */

    private synchronized void loadServiceRoute(Postcard postcard) {
        // Synchronized on the singleton so that only one thread fills routes and services at a
        // time and a service is not created twice.
        if (postcard == null) {
            throw new RuntimeException("RiverRouter::card is null!");
        }

        RouteInfo info = RouteRegistry.routes.get(postcard.getPath());
        if (info == null) {
            // The path is mapped to a generated class name. For example, "/user/login" becomes
            // "com.lanrato.riversdk.router.routes.RiverRouter$$Serivces$user$login".
            String groupDestClass = "RiverRouter$$Serivces" + postcard.getPath().replace('/', '$');
            String className = "com.lanrato.riversdk.router.routes." + groupDestClass;
            try {
                // A result that is not an IRouteInfo, including null, throws inside the try. The
                // catch below rewraps that exception as a "Fatal exception" RuntimeException.
                Object obj = ClassUtils.createInstance(className);
                if (obj instanceof IRouteInfo) {
                    IRouteInfo custom = (IRouteInfo) obj;
                    RouteRegistry.routes.put(postcard.getPath(), custom.getRouteInto());
                } else {
                    throw new RuntimeException("RiverRouter::There is no route match the path [" + postcard.getPath() + "]," +
                            " in group [" + postcard.getGroup() + "]");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException("RiverRouter::Fatal exception when loading services. [" + ex.getMessage() + "]");
            }
            // The route is now cached, so this second pass takes the branch below and fills in the
            // card.
            loadServiceRoute(postcard);
            return;
        }

        postcard.setDestination(info.getDestination());
        postcard.setType(info.getType());

        switch (info.getType()) {
            case ACTIVITY:
                // Activity routes need nothing beyond the destination and type set above.
                break;

            case CUSTOM_SERVICE:
                Class<?> serviceMeta = info.getDestination();
                IServices service = RouteRegistry.services.get(serviceMeta);
                // On first use, the service is created with its no-arg constructor,
                // init(appContext) is called, and the instance is cached. If that fails, the
                // failure is only logged, the card gets null services, and the next lookup tries
                // again.
                if (service == null) {
                    try {
                        IServices newService = (IServices) serviceMeta.getConstructor().newInstance();
                        newService.init(appContext);
                        RouteRegistry.services.put(serviceMeta, newService);
                        service = newService;
                    } catch (Exception e) {
                        e.printStackTrace();
                        RouterLog.logWarn("RiverRouter::", "Init services failed! " + e.getMessage());
                    }
                }

                postcard.setServices(service);
                break;
        }
    }

    /**
     * 分发请求
     */
    private Object dispatchCard(Context currentContext, final Postcard card, final int requestCode, final RouteNavigator callback) {
        // A null context falls back to appContext. buildIntent then adds NEW_TASK because that
        // context is not an Activity.
        final Context resolvedContext = currentContext == null ? appContext : currentContext;
        switch (card.getType()) {
            case ACTIVITY:
                // For Activities this method returns null immediately, and the start happens on
                // the main thread.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        startTarget(resolvedContext, card, buildIntent(resolvedContext, card), requestCode, callback);
                    }
                });
                break;

            case CUSTOM_SERVICE:
                // Services are returned synchronously to the navigate caller.
                return card.getServices();// 当前限制为同步
        }
        return null;
    }


    /**
     * 生成意图
     *
     * @param context 上下文
     * @return 跳转意图
     */
    private Intent buildIntent(Context context, Postcard card) {
        Intent intent = new Intent(context, card.getDestination());

        int flags = card.getFlags();
        // A value of -1 means no flags were set. A non-Activity context also gets the NEW_TASK
        // flag, with or without explicit flags.
        if (-1 != flags) {
            intent.setFlags(flags);
        }
        if (!(context instanceof Activity)) {    // 非 Activity 上下文需要新任务标记
            // This is added on top of any flags already set by setFlags above.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Set Actions
        String action = card.getAction();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }

        return intent;
    }


    /**
     * 跳转 Activity
     *
     * @param curContext  上下文
     * @param card        标志类
     * @param intent      启动意图
     * @param requestCode 请求码
     * @param callback    回调
     */
    private void startTarget(Context curContext, Postcard card, Intent intent, int requestCode, RouteNavigator callback) {
        // A non-negative requestCode with a non-Activity context only logs and starts nothing. A
        // negative requestCode uses plain startActivity. onArrival fires in every case.
        if (requestCode >= 0) {
            if (curContext instanceof Activity) {
                ((Activity) curContext).startActivityForResult(intent, requestCode);
            } else {
                RouterLog.logInfo("RiverRouter::", "Must use [navigation(activity, ...)] to support [startActivityForResult]");
            }
        } else {
            curContext.startActivity(intent);
        }

        if (callback != null) {
            callback.onArrival(card);
        }
    }


    /**
     * 如果当前线程不是主线程，设置到主线程上运行
     */
    private void runOnMain(Runnable runnable) {
        // The current thread is compared with the main looper's thread, so calls made on the main
        // thread run inline.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }


    /**
     * 销毁框架
     */
    public synchronized void destroy() {
        RouterLog.logDebug("RiverRouter::", "destroy");
        // After destroy, init3 must be called again. The registries are emptied, so routes and
        // services are rebuilt on their next lookup.
        initialized = false;
        RouteRegistry.clearAll();
    }
}
