package com.lanrato.riversdk.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * Base for managers shown on and hidden from an associated Activity; roleData is only held and
 * handed back here.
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

    //初始化数据
    public abstract void init(Context context);

    /**
     * 在关联的Activity上显示
     */
    public abstract void show(Activity activity);

    /**
     * 在关联的Activity上隐藏
     */
    public abstract void hide(Activity activity);

    public abstract void destroy();

}
