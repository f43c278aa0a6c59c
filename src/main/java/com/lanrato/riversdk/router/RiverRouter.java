package com.lanrato.riversdk.router;

import android.content.Context;

import com.lanrato.riversdk.router.core.NavigationCallback;
import com.lanrato.riversdk.router.core.model.Card;

/**
 * 功能：RiverRouter对接门面类，所有的业务均交由RiverRouterImpl处理
 */
public class RiverRouter {

	/**
	 * Holder class, so the instance is created lazily and thread-safely on first getInstance().
	 */
	private static class RiverRouterHolder {
		private static final RiverRouter router = new RiverRouter();
	}

	public static RiverRouter getInstance() {
		return RiverRouterHolder.router;
	}

	/**
	 * 初始化并加载路由表，需要传入ApplicationContext
	 *
	 * @param application ApplicationContext
	 */
	public void init(Context application) {
		// Must run before build or navigation; otherwise those log an error and return null, or
		// throw in the Activity navigation.
		RiverRouterImpl.getInstance().init(application);
	}

	/**
	 * build the roadmap, draw a postcard
	 *
	 * @param path 页面
	 * @return {@link Card}
	 */
	public Card build(String path) {
		return RiverRouterImpl.getInstance().build(path);
	}

	/**
	 * 使用此方式可避免分割PATH
	 *
	 * build the roadmap, draw a postcard
	 *
	 * @param path  页面
	 * @param group 组
	 * @return {@link Card}
	 */
	public Card build(String path, String group) {
		return RiverRouterImpl.getInstance().build(path, group);
	}

	/**
	 * Help you discover various services
	 *
	 * @param service 接口Service.class
	 * @return T
	 */
	public <T> T navigation(Class<? extends T> service) {
		// Returns null when the service is unknown, when init has not run, or when the service
		// fails to load.
		return RiverRouterImpl.getInstance().navigation(service);
	}

	/**
	 * 导航至一个路由
	 *
	 * @param context     activity
	 * @param card        {@link Card}
	 * @param requestCode requestCode
	 * @param callback    导航回调
	 * @return 对象service
	 */
	public Object navigation(Context context, Card card, int requestCode, NavigationCallback callback) {
		// A requestCode of 0 or more starts the Activity for a result, which only works when
		// context is an Activity.
		return RiverRouterImpl.getInstance().navigation(context, card, requestCode, callback);
	}

	/**
	 * Destroy RiverRouter framework
	 */
	public synchronized void destroy() {
		// After destroy, init must be called again before any routing works.
		RiverRouterImpl.getInstance().destroy();
	}
}
