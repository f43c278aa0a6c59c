package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the taps that land outside the target view (for example around the login dialog), with
 * their position, pressure, size and time, so that taps sent by click tools can be told from a
 * player's. reportTapPoints sends the recorded taps as one loginview_outside_click event.
 */
public class AutoClickDetector {

    public static final String TAG = "AutoClickDetector";

    /**
     * Only the latest taps are kept.
     */
    private static final int MAX_TAP_POINTS = 50;

    private final String mPageName;
    private View mTargetView;
    private final List<Map<String, Object>> mTapPoints = new ArrayList<>();

    public AutoClickDetector(Activity activity) {
        mPageName = activity == null ? "" : activity.getClass().getSimpleName();
    }

    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }

    /**
     * Records a tap when the finger goes down outside the target view. The event is never
     * consumed, so the touch goes on as before.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (isInTargetView(event.getRawX(), event.getRawY())) {
            return false;
        }
        Map<String, Object> point = new HashMap<>();
        point.put("x", String.valueOf(event.getRawX()));
        point.put("y", String.valueOf(event.getRawY()));
        point.put("pressure", String.valueOf(event.getPressure()));
        point.put("range", String.valueOf(event.getSize()));
        point.put("timestamp", String.valueOf(System.currentTimeMillis()));
        synchronized (mTapPoints) {
            if (mTapPoints.size() >= MAX_TAP_POINTS) {
                mTapPoints.remove(0);
            }
            mTapPoints.add(point);
        }
        return false;
    }

    private boolean isInTargetView(float rawX, float rawY) {
        View target = mTargetView;
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + target.getWidth()
                && rawY >= location[1] && rawY < location[1] + target.getHeight();
    }

    /**
     * Sends the recorded taps and forgets them. Nothing is sent when there are none.
     */
    public void reportTapPoints() {
        List<Map<String, Object>> points;
        synchronized (mTapPoints) {
            if (mTapPoints.isEmpty()) {
                return;
            }
            points = new ArrayList<>(mTapPoints);
            mTapPoints.clear();
        }
        LogHelper.i(TAG, "reportTapPoints count=" + points.size());
        Map<String, Object> props = new HashMap<>();
        props.put("tag", mPageName);
        props.put("points", points);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "loginview_outside_click", props);
    }
}
