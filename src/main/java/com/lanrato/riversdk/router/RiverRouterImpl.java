/*
 * Routes string paths to activities and to lazily created service objects, using generated index
 * classes. init stores the application context and loads root and service indexes into
 * RouterCenter, and build turns a path into a Card. navigation fills the Card through warpCard,
 * which loads a group's routes on first use and creates and caches services. It then either
 * returns the service or starts the activity on the main thread. Every public entry point checks
 * hasInit, and destroy clears it along with RouterCenter.
 */
package com.lanrato.riversdk.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.core.NavigationCallback;
import com.lanrato.riversdk.router.core.RouterCenter;
import com.lanrato.riversdk.router.core.model.Card;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IRouteRoot;
import com.lanrato.riversdk.router.template.IServices;
import com.lanrato.riversdk.router.template.IServicesGroup;
import com.lanrato.riversdk.router.utils.ClassUtils;

import java.util.Set;

/**
 * 功能：路由实现类
 */
public final class RiverRouterImpl {

	/**
	 * Application context from init. It is the fallback when navigation gets no context, and it is
	 * passed to each new service's init.
	 */
	private static volatile Context context;
	/**
	 * Bound to the main looper, so posted navigation runs on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static volatile boolean hasInit = false;

	private static class RiverRouterImplHolder {
		private static final RiverRouterImpl routerImpl = new RiverRouterImpl();
	}

	public static RiverRouterImpl getInstance() {
		return RiverRouterImplHolder.routerImpl;
	}

	/**
	 * 加载路由表，并赋值当前context
	 *
	 * @param applicationContext ApplicationContext
	 */
	public synchronized void init(Context applicationContext) {
		Log.i("RiverRouter::", "init");
		// Must be set before loadRoutes, which returns early while hasInit is false.
		hasInit = true;
		context = applicationContext;
		loadRoutes(context);
	}

	private void loadRoutes(Context context) {
		Log.i("RiverRouter::", "loadRoutes");
		if (!hasInit) {
			Log.e("RiverRouter::", "Invoke init(context) first!");
			return;
		}
		// One exception from scanning or reflection ends the whole loop, and later index classes
		// stay unloaded.
		try {
			Set<String> routerMap = ClassUtils.getFileNameByPackageName(context, "com.lanrato.riversdk.router.routes");
			for (String className : routerMap) {
				// Only the class-name prefix decides the branch. Service index classes fill
				// servicesIndex (service class name to RouteInfo, read by findService). Root
				// classes fill groupsIndex (group name to IRouteGroup class, read by warpCard).
				if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Serivces")) {
					((IServicesGroup) (Class.forName(className).getConstructor().newInstance())).loadInto(RouterCenter.servicesIndex);
				} else if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Root")) {
					((IRouteRoot) (Class.forName(className).getConstructor().newInstance())).loadInto(RouterCenter.groupsIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Before init it logs an error and returns null; an empty path throws. The group comes from
	 * getGroup and is null when the path has no second slash.
	 */
	public Card build(String path) {
		Log.i("RiverRouter::", "build path=" + path);
		Card card = null;
		if (!hasInit) {
			Log.e("RiverRouter::", "Invoke init(context) first!");
		} else {
			if (TextUtils.isEmpty(path)) {
				throw new RuntimeException("RiverRouter::path is invalid!");
			} else {
				card = new Card(path, getGroup(path));
			}
		}
		return card;
	}

	/**
	 * 使用此方式可避免分割PATH
	 *
	 * @param path  路由PATH |必选|
	 * @param group 路由GROUP|必选|
	 * @return 路由卡片
	 */
	public Card build(String path, String group) {
		Log.i("RiverRouter::", "build path=" + path + " group=" + group);
		Card card = null;
		if (!hasInit) {
			Log.e("RiverRouter::", "Invoke init(context) first!");
		} else {
			if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
				throw new RuntimeException("RiverRouter::path or group is invalid!");
			} else {
				card = new Card(path, group);
			}
		}
		return card;
	}

	/**
	 * The group is the text between the first and second slash: for '/main/home', indexOf gives 5
	 * and substring(1, 5) is 'main'. '/main' has no second slash, so substring(1, -1) throws and
	 * null is returned. '//x' gives an empty group, which also throws and returns null. The first
	 * check only logs and does not stop the method.
	 */
	private String getGroup(String path) {
		if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
			Log.e("RiverRouter::", "RiverRouter::Get the default group failed, the path must be start with '/' and contain more than 2 '/'!");
		}

		try {
			String defaultGroup = path.substring(1, path.indexOf("/", 1));
			if (TextUtils.isEmpty(defaultGroup)) {
				throw new RuntimeException("RiverRouter::Get the default group failed! There's nothing between 2 '/'!");
			}
			return defaultGroup;
		} catch (Exception e) {
			Log.w("RiverRouter::", "Failed to Get default group! " + e.getMessage());
			return null;
		}
	}

	public <T> T navigation(Class<? extends T> service) {
		Log.i("RiverRouter::", "navigation service=" + ((service == null) ? "" : service.getName()));
		T result = null;
		if (!hasInit) {
			Log.e("RiverRouter::", "Invoke init(context) first!");
		} else {
			result = doNavigation(service);
		}
		return result;
	}

	/**
	 * Any exception, such as from a null service class or a route that fails to load, is logged
	 * and gives null instead of propagating.
	 */
	private <T> T doNavigation(Class<? extends T> service) {
		T t = null;
		try {
			Card postcard = findService(service.getName());
			if (postcard != null) {
                warpCard(postcard);
				t = (T) postcard.getServices();
			}
		} catch (Exception e) {
			Log.w("RiverRouter::", e.getMessage());
		}

		return t;
	}

	/**
	 * Looks up servicesIndex by fully qualified class name and builds a fresh Card from that
	 * entry's path and group. Unknown names give null.
	 */
	private Card findService(String serviceName) {
		if (TextUtils.isEmpty(serviceName)) {
			Log.i("RiverRouter::", "serviceName is empty!!");
		} else {
			RouteInfo routeInfoMeta = RouterCenter.servicesIndex.get(serviceName);
			if (routeInfoMeta != null) {
				return new Card(routeInfoMeta.getPath(), routeInfoMeta.getGroup());
			}
		}
		return null;
	}

	/**
	 * callback may be null. If warpCard fails, it calls notFound and returns null; otherwise it
	 * calls onFound and then navigates. For activities, onSuccess follows in startActivity.
	 */
	public Object navigation(Context context, Card card, int requestCode, NavigationCallback callback) {
		Log.i("RiverRouter::", "card=" + (card == null ? "null" : card.toString()) + "requestCode=" + requestCode);
		if (!hasInit) {
			throw new RuntimeException("Invoke init(context) first!");
		}
        try {
        	warpCard(card);
        } catch (Exception e) {
        	Log.w("RiverRouter::", e.getMessage());
        	Log.w("RiverRouter::", "There's no route matched!\n" +
                    " Path = [" + card.getPath() + "]\n" +
                    " Group = [" + card.getGroup() + "]");
            if (null != callback) {
                callback.notFound(card);
            }

            return null;
        }

        if (null != callback) {
            callback.onFound(card);
        }
        return doNavigation(context, card, requestCode, callback);
    }

    /**
     * warp当前card的destination路由表
     * @param card 卡片
     */
    private synchronized void warpCard(Card card) {
        if (null == card) {
            throw new RuntimeException("RiverRouter::card is null!");
        }

        RouteInfo routeInfo = RouterCenter.routes.get(card.getPath());
        if (null == routeInfo) {
            // 1、查找当前PATH所属的分组
            Class<? extends IRouteGroup> groupServiceInfo = RouterCenter.groupsIndex.get(card.getGroup());
            if (null == groupServiceInfo) {
                throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], in group [" + card.getGroup() + "]");
            } else {
                // Load route and cache it into memory, then delete from metas.
                try {
                    IRouteGroup iGroupInstance = groupServiceInfo.getConstructor().newInstance();
                    iGroupInstance.loadInto(RouterCenter.routes);
                    // Removing the entry marks the group as loaded, so later lookups for any path
                    // in it go straight to routes.
                    RouterCenter.groupsIndex.remove(card.getGroup());
                } catch (Exception e) {
                    throw new RuntimeException("RiverRouter::Fatal exception when loading group meta. [" + e.getMessage() + "]");
                }

                warpCard(card);    // Reload
            }
        } else {
            // 2、将当前PATH参数设到当前的Card中
            card.setDestination(routeInfo.getDestination());
            card.setType(routeInfo.getType());
            // 3、判断当前路由类型
            switch (routeInfo.getType()) {
                case CUSTOM_SERVICE:
					Class<? extends IServices> destination = (Class<? extends IServices>) routeInfo.getDestination();
                    IServices service = RouterCenter.services.get(destination);
                    // The first request creates the service with its no-arg constructor, calls
                    // init with the stored context and caches it by class. If that fails, nothing
                    // is cached and the card gets null, so the next request tries again.
                    if (null == service) {
                        try {
							IServices services = destination.getConstructor().newInstance();
							services.init(context);
							RouterCenter.services.put(destination, services); // 初始化后缓存起来
							service = services;
                        } catch (Exception e) {
                            Log.e("RiverRouter::", "Init services failed! " + e.getMessage());
                        }
                    }
                    card.setServices(service);
                    break;
                default:
                	break;
            }
        }
    }

    /**
     * Only CUSTOM_SERVICE returns a value. ACTIVITY returns null at once, and off the main thread
     * the start is posted and happens later.
     */
    private Object doNavigation(Context currentContext, final Card card, final int requestCode, final NavigationCallback callback) {
		final Context context = (currentContext == null ? RiverRouterImpl.context : currentContext);
		switch (card.getType()) {
			case CUSTOM_SERVICE:
				return card.getServices();
			case ACTIVITY:
				runInMainThread(new Runnable() {
					@Override
					public void run() {
						startActivity(context, card, warpInent(context, card), requestCode, callback);
					}
				});
				break;
			default:
				break;
		}
		return null;
	}

	private Intent warpInent(Context currentContext, Card card) {
		Intent intent = new Intent(currentContext, card.getDestination());
		int flagInCard = card.getFlags();
		// -1 means no explicit flags; explicit flags are kept, and a non-Activity context still
		// gets the NEW_TASK flag added.
		if (-1 != flagInCard) {
			intent.setFlags(flagInCard);
		}
		if (!(currentContext instanceof Activity)) {    // Non activity context needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		String action = card.getAction();
		if (!TextUtils.isEmpty(action)) {
			intent.setAction(action);
		}
		return intent;
	}

	private void startActivity(Context currentContext, Card card, Intent intent, int requestCode, NavigationCallback callback) {
		// A negative requestCode means a plain start. A start for result needs an Activity
		// context; otherwise only a warning is logged. onSuccess is called after whichever branch
		// ran.
		if (requestCode >= 0) {  // Need start for result
			if (currentContext instanceof Activity) {
				((Activity) currentContext).startActivityForResult(intent, requestCode);
			} else {
				Log.w("RiverRouter::", "Must use [navigation(activity, ...)] to support [startActivityForResult]");
			}
		} else {
			currentContext.startActivity(intent);
		}

		if (null != callback) {
			callback.onSuccess(card);
		}
	}

	private void runInMainThread(Runnable runnable) {
		// Compares the main looper's thread with the current thread, so a call made on the main
		// thread runs synchronously.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			handler.post(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * Afterwards, build returns null and card navigation throws until init runs again. The stored
	 * context is kept.
	 */
	public synchronized void destroy() {
		Log.i("RiverRouter::", "destroy");

		hasInit = false;
		RouterCenter.clear();
	}
}
