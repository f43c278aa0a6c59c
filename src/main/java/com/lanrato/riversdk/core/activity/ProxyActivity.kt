/*
 * Hosts a generic Android screen whose behaviour comes from a ProxyPresenter subclass named in the
 * launching Intent. startActivity packs the class name and a Bundle into the Intent. onCreate
 * reads them back and builds the presenter by reflection, passing it that Bundle. Each lifecycle
 * callback then calls the superclass first and forwards to the presenter. If the class name is
 * missing, unknown or not a ProxyPresenter, presenter stays null and nothing is forwarded.
 */
package com.lanrato.riversdk.core.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.util.ReflectUtils
import com.lanrato.riversdk.lifecycle.ActivityLifecycleListener

/**
 * 代理Activity，将生命周期转发给由Intent指定的ProxyPresenter处理
 */
class ProxyActivity: Activity() {
    /**
     * 代理界面生命周期变化处置接口
     */
    open class ProxyPresenter(private val bundle: Bundle): ActivityLifecycleListener {

        /**
         * All hooks are empty, so a subclass overrides only the callbacks it needs. It must keep a
         * constructor taking a single Bundle, because init looks up exactly that signature.
         */
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        }

        open fun onBackPressed(activity: Activity) {
        }

        override fun onCreate(activity: Activity) {
        }

        override fun onDestroy(activity: Activity) {
        }

        open fun onNewIntent(activity: Activity, intent: Intent?) {
        }

        override fun onPause(activity: Activity) {
        }

        override fun onRestart(activity: Activity) {
        }

        override fun onResume(activity: Activity) {
        }

        override fun onStart(activity: Activity) {
        }

        override fun onStop(activity: Activity) {
        }
    }


    // 代理界面的presenter，由代理界面接管生命周期触发后进行转发
    private var presenter: ProxyPresenter? = null

    /**
     * The bundle may be null when the Intent carries no presenter extra, and it is still passed to
     * the constructor. The as? cast leaves presenter null instead of throwing if the created
     * object is not a ProxyPresenter.
     */
    private fun init(bundle: Bundle?) {
        val classPath = intent.getStringExtra(ACTIVITY_PRESENTER_CLASS_PATH)
        if (StringUtils.isNotEmpty(classPath) && isPresenterClass(classPath)) {
            // 通过反射以Bundle为构造参数创建presenter实例
            presenter =
                ReflectUtils.newInstance(classPath, arrayOf(Bundle::class.java), arrayOf(bundle)) as? ProxyPresenter
        }
    }

    private fun isPresenterClass(classPath: String?): Boolean {
        if (classPath == null) return false
        return try {
            // Passing false for initialize means static initializers of the named class do not run
            // just for this type check.
            val clazz = Class.forName(classPath, false, ProxyActivity::class.java.classLoader)
            ProxyPresenter::class.java.isAssignableFrom(clazz)
        } catch (e: Throwable) {
            // Any Throwable, such as an unknown class or a linkage error, is treated as "not a
            // presenter" rather than crashing onCreate.
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The default back handling runs first, so the presenter is told only after the activity
        // has been asked to finish.
        presenter?.onBackPressed(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created only here, so it exists only after the activity has been
        // created.
        init(intent.getBundleExtra(EXTRA_PRESENTER_BUNDLE))
        presenter?.onCreate(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        presenter?.onNewIntent(this, intent)
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume(this)
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        presenter?.onStop(this)
    }

    companion object {
        // 代理界面的deep link标识
        const val RIVERSDK_PROXY_DEEP_LINK = "riversdkproxy"
        
        // Intent传递的实例类名
        private const val ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH"
        // 传递代理Presenter参数
        private const val EXTRA_PRESENTER_BUNDLE = "EXTRA_PRESENTER_BUNDLE"

        /**
         * 启动代理界面
         * @param activity 用于启动代理界面的Activity
         * @param presenterClassPath 代理界面的presenter实现类
         * @param presenterBundle 代理界面的参数，传给presenter的构造方法
         */
        fun startActivity(activity: Activity, presenterClassPath: String, presenterBundle: Bundle) {
            val intent = Intent(activity, ProxyActivity::class.java)
            intent.putExtra(ACTIVITY_PRESENTER_CLASS_PATH, presenterClassPath)
            // This Bundle is read back in onCreate under the same key and handed to the
            // presenter's constructor.
            intent.putExtra(EXTRA_PRESENTER_BUNDLE, presenterBundle)
            activity.startActivity(intent)
        }
    }
}
