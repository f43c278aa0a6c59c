/*
 * Keeps one shared instance that starts the igniter service and hands out a lazily created
 * IgniterManager. init stores the application context in a static field and passes it to
 * IgniterManager.init; getIgniterManager is independent of init.
 */
package com.lanrato.riversdk.core.init;

import android.content.Context;

import com.lanrato.riversdk.core.igniter.IgniterManager;

/**
 * 初始化点火服务
 * 
 */
@SuppressWarnings("all")
public class InitIgniterManager {
	private static Context context;

	private static volatile InitIgniterManager instance;

	private IgniterManager igniterManager;

	// 通过双检锁获取InitIgniterManager实例
	public static InitIgniterManager getInstance() {
		if (instance == null) {
			synchronized (InitIgniterManager.class) {
				if (instance == null) {
					instance = new InitIgniterManager();
				}
			}
		}

		return instance;
	}

	public void init(Context applicationContext) {
		context = applicationContext;
		IgniterManager.init(context);
	}

	//禁止实例化
	private InitIgniterManager() {
	}



	/**
	 * The IgniterManager is created on the first call and kept in the field, so later calls on the
	 * singleton return that same object.
	 */
	public IgniterManager getIgniterManager(){
		if (this.igniterManager == null){
			this.igniterManager =  IgniterManager.createInstance();
		}

		return igniterManager;
	}

	
}
