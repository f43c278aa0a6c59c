/*
 * Sets LogHelper's tag, then initialises logging as enabled when either the log flag LoginDao
 * reads for the context or DebugController's debug mode is true, and as disabled otherwise;
 * onCreate does nothing.
 */
package com.lanrato.riversdk.core.api;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.controler.DebugController;
import com.lanrato.riversdk.core.login.dao.LoginDao;

public class BaseApplication {

    public void onCreate(Context context) {
    }

    protected void initLogParams(Context context, String logTag){
        LogHelper.LOG_TAG = logTag;
        boolean isLogOpen = new LoginDao().getLogOpen(context);
        boolean isDebugModel = DebugController.isDebug();

        if(isLogOpen || isDebugModel){
            LogHelper.init(logTag, true);
        }else {
            LogHelper.init(logTag, false);
        }
    }

}
