/*
 * Base for managers that show and hide a view on an activity, with subclass-defined init and
 * destroy, holding the RoleData the caller sets, which is null until setRoleData is called.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

public abstract class IManager {

    public static final String TAG = "IManager";
    protected RoleData mRoleData;

    //初始化数据
    public abstract void init(Context context);

    public abstract void destroy();

    //设置角色信息
    public void setRoleData(RoleData roleData) {
        mRoleData = roleData;

    }

    public RoleData getRoleData() {
        return mRoleData;
    }

    public abstract void show(Activity atv);

    public abstract void hide(Activity atv);

}
