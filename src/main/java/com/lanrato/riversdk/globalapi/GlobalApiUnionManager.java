package com.lanrato.riversdk.globalapi;

import android.content.Context;

import com.lanrato.riversdk.businessservice.LogReportBusiness;
import com.lanrato.riversdk.businessservice.SdkInitBusiness;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.featureservice.FloatViewBusinessService;
import com.lanrato.riversdk.featureservice.PopupBusinessService;
import com.lanrato.riversdk.featureservice.ScoreBusinessService;
import com.lanrato.riversdk.service.ServiceDispatcher;

/**
 * 注册部分功能服务
 *  1.浮窗功能
 *  2.弹窗功能
 *  3.游戏评分
 *  4.SDK初始化业务
 *  5.日志上报业务
 */
public class GlobalApiUnionManager extends ServiceDispatcher {
    /**
     * 管理类名称
     */
    private static final String MANAGER_NAME = "GlobalApiUnionManager";

    static {
        // 注册 浮窗功能
        ServiceDispatcher.addService(new FloatViewBusinessService());
        // 注册 弹窗功能
        ServiceDispatcher.addService(new PopupBusinessService());
        // 注册 游戏评分功能
        ServiceDispatcher.addService(new ScoreBusinessService());
        // 注册 SDK初始化业务
        ServiceDispatcher.addService(new SdkInitBusiness());
        // 注册 日志上报业务
        ServiceDispatcher.addService(new LogReportBusiness());
    }

    @Override
    public String getTag() {
        return MANAGER_NAME;
    }

    /**
     * The holder class is loaded only on the first getInstance() call, so the single instance is
     * created lazily and the JVM's class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder{
        public static final GlobalApiUnionManager INSTANCE = new GlobalApiUnionManager();
    }

    public static GlobalApiUnionManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private GlobalApiUnionManager(){}

    /**
     * Left empty, so setting role data on this manager does nothing here; the registered services
     * do their work through ServiceDispatcher.
     */
    @Override
    public void setRoleData(Context context, RoleData roleData) {

    }

    /**
     * Left empty; the services registered in the static block need no per-manager setup at this
     * point.
     */
    @Override
    public void init(Context context) {

    }

}
