/*
 * Records raw touch events from the game's rendering view and reports them in batches of ten
 * through RiverDataMonitor, with a daily cap per uid. startCollect runs shouldCollect, which
 * resets or reloads the persisted batch count. Only if the cap is not reached does it search the
 * window's view tree for an engine view and install a touch listener. Each touch becomes a map
 * queued by a background task, and once more than ten are waiting, ten are drained into one JSON
 * array, reported, and the uid's saved count goes up by one.
 */
package com.lanrato.riversdk.touch;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchBehaviorTracker {

    private static final String TAG = "PPAction";

    /**
     * Counts batches reported today for the current uid, not single touches. enqueue increments it
     * once per report, and canRecord compares it with MAX_COUNT.
     */
    private AtomicInteger dailyClickCount = null;
    private AtomicInteger reportCount = null;

    /**
     * The preference file stores the batch count under the uid itself as key, plus the LAST_DAY
     * entry shared by all uids.
     */
    private static final String PREF_NAME = "RIVERSDK_BEHAVIOR_SP_STORAGE";

    private static final String KEY_LAST_DAY = "LAST_DAY";

    /*
     * 数据上报条数
     */
    private static final int MAX_COUNT = 500;

    /**
     * Bounded to 40 entries; events wait here until a background task drains them in groups of
     * ten.
     */
    private LinkedBlockingQueue<Map<String, Object>> eventQueue = new LinkedBlockingQueue<>(40);

    private TouchBehaviorTracker() {
        dailyClickCount = new AtomicInteger(0);
        reportCount = new AtomicInteger(0);
    }

    /**
     * Only an Activity has a window to search, so any other context is ignored. The first view
     * whose class name fully matches one of four patterns, tried in order, gets the listener. If
     * none matches, nothing is collected.
     */
    private void attachTouchListener(final Context context, final String uid) {
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        if (!(window.getDecorView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup rootView = (ViewGroup) window.getDecorView();

        //find target view to attach
        View targetView = findView(rootView, "com\\.alvelor\\.mysdk\\.UnityPlayer1");   //UnityPlayer1
        if (null == targetView) {
            targetView = findView(rootView, "com\\.alvelor\\.kylin\\.mysdk\\.UnityPlayerNew");   //UnityPlayerNew
        }
        if (null == targetView) {
            targetView = findView(rootView, "org\\.cocos2d\\.opengl\\.CCGLSurfaceView");    //CCGLSurfaceView
        }
        if (null == targetView) {
            targetView = findView(rootView, "layaair\\.game\\.browser\\.\\S+");
        }
        if (null == targetView) {
            return;
        }
        // recordTouch always returns false, so the touch is never consumed and the view still
        // handles it normally.
        targetView.setOnTouchListener((v, event) -> recordTouch(uid, v, event));
    }

    public static TouchBehaviorTracker getInstance() {
        if (instance == null) {
            synchronized (TouchBehaviorTracker.class) {
                if (instance == null) {
                    instance = new TouchBehaviorTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Example: on first run the stored LAST_DAY reads as the default 0 while DAY_OF_YEAR is 1 to
     * 366, so the day-change branch runs, zeroes the count and returns true. Later the same day, a
     * stored count of 500 makes canRecord false, and collection is skipped.
     */
    private boolean shouldCollect(Context context, String uid) {
        int newDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (newDay != this.getLastDay(context)) {
            //day change, clear count before
            dailyClickCount.set(0);
            saveLastDay(context, newDay);
            saveCount(context, uid, 0);
            return true;
        } else {
            //same day, check count
            dailyClickCount.set(getCount(context, uid));
            return canRecord();
        }
    }

    private static volatile TouchBehaviorTracker instance;

    /**
     * Builds one flat map per event holding view-relative and raw screen coordinates, pressure,
     * contact size, and the event and down times. Actions other than down, up and move get no
     * click_event_type.
     */
    private boolean recordTouch(final String uid, View v, MotionEvent event) {
        // 点击坐标(x,y) --> 世界坐标(rawx,rawy) -> 屏幕坐标

        Map<String, Object> touchInfo = new HashMap<>();
        //point
        touchInfo.put("timestamp", CommonUtils.getCurrentTimestamp());
        touchInfo.put("coordinate_view", event.getX() + "," + event.getY());     //点(x,y)
        touchInfo.put("coordinate_screen", event.getRawX() + "," + event.getRawY());//点(x,y) -> (rawx,rawy)手机屏幕坐标
        //运行于 pointerId 的指针的当前压强。P 值的范围是 0（无压强）至 1（最大压强）,Pressure 是一个标量值，表示将手指按在设备屏幕所引起的压强的总量。
        touchInfo.put("pressure", String.valueOf(event.getPressure()));
        //这是一个代表 pointerId 的指针的当前近似大小（相对于可用的最大大小）的标量。当接触面尽可能大时，大小值范围从 0（无信号）到 1（完全接触）
        touchInfo.put("range", String.valueOf(event.getSize()));
        // 返回该事件的时间（以毫秒为单位，或更往前）
        touchInfo.put("machine_time", String.valueOf(event.getEventTime()));
        // 返回起始动作的时间（以毫秒计），该值保存在向下的事件中
        touchInfo.put("machine_press_time", String.valueOf(event.getDownTime()));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:   // 按下操作(0)
                touchInfo.put("click_event_type", "press_event");   //按下：press_event
                break;
            case MotionEvent.ACTION_UP:     // 抬起操作(1)
                touchInfo.put("click_event_type", "lift_event");        //抬起：lift_event
                break;
            case MotionEvent.ACTION_MOVE:   // 移动操作(2)
                touchInfo.put("click_event_type", "move_event");  //移动:move_event(有移动的触点，才会触发，否则不会触发)
                break;
        }
        Context applicationContext = v.getContext().getApplicationContext();
        this.enqueue(applicationContext, uid, touchInfo);
        return false;
    }

    /**
     * be called for attach onTouchListener
     */

    public void startCollect(Context context, final String uid) {
        // A null context or empty uid stops here, since the uid is the preference key for the
        // count.
        if (null == context || !StringUtils.isNotEmpty(uid)) {
            return;
        }
        if (this.shouldCollect(context, uid)) {
            LogHelper.i(TAG, "today always need collect uid:" + uid + " operation");
            this.attachTouchListener(context, uid);
        }
    }

    private boolean canRecord() {
        // True while fewer than 500 batches have been reported today, which is about 5,000 touch
        // events per uid.
        return MAX_COUNT > this.dailyClickCount.get();
    }

    /**
     * Polls exactly ten maps regardless of queue size, so it relies on the caller having seen more
     * than ten queued inside the synchronized block in enqueue.
     */
    private JSONArray drainEvents() {
        JSONArray array = new JSONArray();
        final int MAX_REPORT_LENGTH = 10;
        for (int i = 0; i < MAX_REPORT_LENGTH; i++) {
            Map<String, Object> event = eventQueue.poll();
            JSONObject obj = new JSONObject();
            // return a Set view of the mappings contained in this map
            for (Map.Entry<String, Object> entry : event.entrySet()) {
                try {
                    obj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            array.put(obj);
        }
        return array;
    }

    private View findView(ViewGroup rootView, String clazzRegexName) {
        return findViewRecursive(rootView, clazzRegexName, 0);
    }

    /**
     * Depth-first search: the group itself is tested first, then each child in order, descending
     * into a child group before moving to the next sibling. Pattern.matches needs the whole class
     * name to match. Each visited child is logged, indented with one tab per level of depth.
     */
    private View findViewRecursive(ViewGroup rootView, String clazzRegexName, int hierarchy) {
        Class clazz = rootView.getClass();
        //match root class
        if (Pattern.matches(clazzRegexName, clazz.getName())) {
            return rootView;
        }
        int count = rootView.getChildCount();

        for (int i = 0; i < count; ++i) {
            View childView = rootView.getChildAt(i);
            StringBuilder indent = new StringBuilder();
            for (int j = 0; j < hierarchy; j++) {
                indent.append("\t");
            }
            LogHelper.i(TAG, "View " + indent + childView.getClass() + "@" + childView.hashCode());
            if (Pattern.matches(clazzRegexName, childView.getClass().getName())) {
                return childView;
            }
            if (childView instanceof ViewGroup) {
                View view = findViewRecursive((ViewGroup) childView, clazzRegexName, hierarchy + 1);
                if (null != view) {
                    return view;
                }
            }
        }
        return null;
    }

    private void logReportLimit() {
        LogHelper.i(TAG, "report reach max count,need dispose");
    }

    /**
     * The cap is checked on the caller's thread before scheduling. Once it is reached, new events
     * are dropped and only logged.
     */
    private void enqueue(final Context context, final String uid, final Map<String, Object> eventData) {
        if (this.canRecord()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    eventQueue.add(eventData);
                    // Example: the eleventh queued event passes both checks (size 11 > 10), so ten
                    // are drained and reported as TouchMapList, one stays queued, and the saved
                    // count rises by one. A queue of exactly ten waits for the next event.
                    if (eventQueue.size() < 10) {
                        return;
                    }
                    // The lock lets only one task drain at a time. Other tasks only add, so the
                    // size seen here cannot shrink before drainEvents polls.
                    synchronized (eventQueue) {
                        if (eventQueue.size() > 10) {
                            Map<String, Object> dataToReport = new HashMap<>();
                            dataToReport.put("TouchMapList", drainEvents());
                            report(dataToReport);
                            saveCount(context, uid, dailyClickCount.incrementAndGet());
                        }
                    }
                }
            });
        } else {
            this.logReportLimit();
        }
    }

    private void report(Map<String, Object> behaviors) {
        RiverDataMonitor.getInstance().trackOperationEvent("game_record", behaviors);
    }

    private int getCount(Context context, final String uid) {
        return PreferenceUtils.getInt(context, PREF_NAME, uid, 0);
    }

    private void saveCount(Context context, final String uid, int count) {
        PreferenceUtils.putInt(context, PREF_NAME, uid, count);
    }

    private int getLastDay(Context context) {
        return PreferenceUtils.getInt(context, PREF_NAME, KEY_LAST_DAY, 0);
    }

    private void saveLastDay(Context context, int lastDay) {
        PreferenceUtils.putInt(context, PREF_NAME, KEY_LAST_DAY, lastDay);
    }
}
