/*
 * Holds a process-wide debug flag that starts as true, lets manifest meta-data override it, and
 * shows a tip dialog whenever the flag ends up true.
 */
package com.lanrato.riversdk.core.controler;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.core.view.DebugTipDialog;

public class DebugController {


    private static volatile boolean sDebug = true;

    public static synchronized void setDebug(boolean debug) {
        DebugController.sDebug = debug;
    }

    public static synchronized boolean isDebug() {
        return sDebug;
    }

    /**
     * Meta-data wins only when it is present; when it is absent, the flag keeps its current value.
     */
    public static void initDebugMode(Activity activity) {
        Object object = ManifestUtil.getMetaData(activity, "RiverSDK.DebugMode");
        if (object != null) {
            sDebug = (boolean) object;
        }

        if (sDebug) {
            new DebugTipDialog(activity).show();
        }
    }

}
