package com.lanrato.riversdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * Base for managers driven by the lifecycle events of an associated Activity; roleData is only
 * held and handed back here.
 */
public abstract class BaseManager {
    public static final String TAG = "IManager";

    protected RoleData roleData;

    /**
     * 透传数据
     */
    public void setRoleData(RoleData data) {
        this.roleData = data;
    }

    /** 透传数据
     * @return RoleData
     */
    public RoleData getRoleData() {
        return roleData;
    }

    /**
     * 关联的Activity、Fragment执行onActivityResumed时分发事件
     */
    public abstract void onActivityResumed(Activity activity);

    /**
     * 关联的Activity执行onActivityPaused事件分发
     */
    public abstract void onActivityPaused(Activity activity);

    public abstract void onAttach(Context context);

    public abstract void onDestroy();

}
