/*
 * Routes each tracking call first to the parent TrackEventHandler (while forwardEvents is true)
 * and then to GlobalTcaManager, passing this object as the TriggerListener. Each trackEvent
 * overload reduces its arguments to a type, name and string value before dispatching. When
 * GlobalTcaManager reports through onTriggerFailed, the review dialog, web popup and in-app
 * purchase message checks run on the main thread against the current Activity.
 */
package com.lanrato.riversdk.trackevent;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.tca2.GlobalTcaManager;
import com.lanrato.riversdk.trigger.TriggerListener;
import com.lanrato.riversdk.webpopup.WebPopupManager;

import java.util.Map;

/**
 * GameEventTracker 继承TrackEventHandler，负责触发分发TCA和TrackEvent
 */
public class GameEventTracker extends TrackEventHandler implements TriggerListener {

    //控制是否将Event传递给父类处理
    private boolean forwardEvents = true;

    @Override
    public void onTriggerStart(Trigger trigger) {
        //GlobalTcaManager中的TCA监听回调
    }

    @Override
    public void onTriggerEnd(Trigger trigger) {
        //GlobalTcaManager中的TCA监听回调
    }

    /**
     * GlobalTcaManager中关于TCA不满足的回调
     *
     * @param eventType
     * @param eventName
     * @param eventValue
     */
    @Override
    public void onTriggerFailed(final String eventType, final String eventName, final String eventValue) {
        // The three checks are posted together to the main thread, so they run in this order and
        // share the one Activity read at run time.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                //评论、WEB网页弹窗以及应用内推送相关的判断
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                // The renamed value feeds only the review and popup checks; showInAppMessages
                // below still receives the original eventName.
                String pushEvent = eventName;
                if ("finish_add_server".equals(pushEvent)) {
                    //finish_add_server 按 add_server 处理
                    pushEvent = "add_server";
                }
                GameReviewManager.getInstance().checkShowReviewDialog(activity, pushEvent, eventValue);
                WebPopupManager.getInstance().checkShowPopup(activity, pushEvent);
                ShowPurchaseMsgsAction.INSTANCE.showInAppMessages(activity, eventType, eventName);

            }
        });
    }

    @Override
    public void trackEvent(String eventType, String eventName, Map<String, Object> data) {
        if (forwardEvents) {
            super.trackEvent(eventType, eventName, data);
        }

        // Only the "eventValue" entry of data is used. A null map or missing entry gives "", and
        // any other object is stringified, e.g. Integer 5 becomes "5".
        String eventValue = "";
        if (data != null) {
            Object valueObject = data.get("eventValue");
            if (valueObject != null) {
                eventValue = String.valueOf(valueObject);
            }
        }
        dispatchEvent(eventType, eventName, eventValue);
    }

    @Override
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        if (forwardEvents) {
            super.trackGameEvent(eventType, eventName, eventValue);
        }
        dispatchEvent(eventType, eventName, eventValue);
    }

    @Override
    public void trackEvent(String eventName) {
        if (forwardEvents) {
            super.trackEvent(eventName);
        }
        // Calls without a type dispatch "" as the type and "" as the value.
        dispatchEvent("", eventName, "");
    }

    @Override
    public void trackEvent(String eventType, String eventName) {
        if (forwardEvents) {
            // The parent passes this on to the three-argument trackEvent above, which dispatches it.
            super.trackEvent(eventType, eventName);
        } else {
            // Dispatch happens here only when the parent is skipped. Dispatching after the super
            // call as well would send the event twice.
            dispatchEvent(eventType, eventName, "");
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        if (forwardEvents) {
            super.trackEvent(eventName, data);
        }

        String eventValue = "";
        if (data != null) {
            Object valueObject = data.get("eventValue");
            if (valueObject != null) {
                eventValue = String.valueOf(valueObject);
            }
        }
        dispatchEvent("", eventName, eventValue);
    }

    /**
     * 将事件分发给GlobalTcaManager
     *
     * @param eventType
     * @param eventName
     * @param eventValue
     */
    private void dispatchEvent(final String eventType, final String eventName, final String eventValue) {
        // Passing this registers the tracker as the listener whose onTriggerFailed receives the
        // outcome.
        GlobalTcaManager.getInstance().dispatchEvent(eventType, eventName, eventValue, this);
    }


}
