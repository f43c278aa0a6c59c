package com.lanrato.riversdk.router2;

import android.content.Context;

import com.lanrato.riversdk.route.Postcard;
import com.lanrato.riversdk.route2.RouteNavigator;

/**
 * River Router 的对外门面类，同时也是统一入口。
 *
 */
public class RouterFacade {

    /**
     * Holder idiom: the singleton is created lazily on first getInstance and is thread-safe
     * through class initialization.
     */
    private static class FacadeHolder {
        private static final RouterFacade INSTANCE = new RouterFacade();
    }

    public static RouterFacade getInstance() {
        return FacadeHolder.INSTANCE;
    }


    /**
     * 初始化
     *
     * @param application 应用的上下文
     */
    public void init(Context application) {
        RouterCore.getInstance().init3(application);
    }

    /**
     * 创建路由导航对象，能够使用路由跳转到对应页面
     *
     * @param path 要跳转的页面地址
     * @return Postcard 路由导航对象
     */
    public Postcard buildCard(String path) {
        return RouterCore.getInstance().buildCard(path);
    }

    /**
     * 创建路由导航对象，能够使用路由跳转到对应页面
     *
     * @param path  要跳转的页面地址
     * @param group 分组名
     * @return Postcard 路由导航对象
     */
    public Postcard buildCardWithGroup(String path, String group) {
        return RouterCore.getInstance().buildCardWithGroup(path, group);
    }

    /**
     * 根据类名获取对应的公共接口实例对象
     *
     * @param service 对应的服务类
     * @param <T>     服务类型
     * @return 服务实例
     */
    public <T> T getService(Class<? extends T> service) {
        return RouterCore.getInstance().navigation2(service);
    }


    /**
     * 根据路由导航对象实例指定的路径，跳转到对应页面（ACTIVITY）或 返回对应的服务实例（SERVICE）
     *
     * @param context     当前上下文，startActivityForResult 需要 Activity
     * @param card        提供的导航器
     * @param requestCode 请求码
     * @param callback    跳转回调
     * @return object
     */
    public Object navigate(Context context, Postcard card, int requestCode, RouteNavigator callback) {
        return RouterCore.getInstance().navigate(context, card, requestCode, callback);
    }

    /**
     * 销毁框架
     */
    public synchronized void destroy() {
        RouterCore.getInstance().destroy();
    }

}
