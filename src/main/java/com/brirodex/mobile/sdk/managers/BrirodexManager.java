/*
 * Collects touch, key, input-device and context calls from the host app and runs almost all of the
 * resulting work on one background HandlerThread. init stores the configuration, starts the thread
 * and posts ON_INIT, which builds the EventManager, the sensor support and the input-device
 * listener. After that, each public entry point checks shouldDrop and packs its arguments into a
 * Message; the inner Handler reads the what, obj, arg1 and arg2 fields back out. The flags
 * dropEvents, isReleased and isSessionEnded are written on the handler thread, and the public
 * methods read them to decide whether to enqueue anything. init must come first, because calls
 * made before it are dropped. release leads through ON_RELEASE to a delayed ON_POST_RELEASE that
 * tears everything down and quits the thread.
 */
package com.brirodex.mobile.sdk.managers;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brirodex.mobile.sdk.contexts.CircularContext;
import com.brirodex.mobile.sdk.contexts.BrirodexContext;
import com.brirodex.mobile.sdk.events.KeyUnEvent;
import com.brirodex.mobile.sdk.events.UnEvent;
import com.brirodex.mobile.sdk.events.UnMetaData;
import com.brirodex.mobile.sdk.model.EventType;
import com.brirodex.mobile.sdk.model.SensorType;
import com.brirodex.mobile.sdk.storage.InputDeviceData;
import com.brirodex.mobile.sdk.storage.BrirodexConfig;
import com.brirodex.mobile.sdk.utils.Logger;
import com.brirodex.mobile.sdk.utils.MetaDataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Apart from init and dispatchTouchEvent, the public methods only enqueue messages, so their
 * effects happen later on the handler thread, in the order they were sent.
 */
public class BrirodexManager {

    public final Logger LOG = new Logger(getClass());
    /**
     * Only init holds this lock, so two threads calling init together cannot both pass the wasInit
     * check and start two handler threads.
     */
    public final Object lock = new Object();
    /* ------------------------------------ */
    public BrirodexConfig config;
    /* ------------------------------------ */
    public InputManager.InputDeviceListener inputDeviceListener;
    /**
     * The platform sensor service is fetched in ON_INIT and passed to MetaDataUtils and
     * SensorManager.init; if it is missing, ON_INIT stops early.
     */
    public android.hardware.SensorManager androidSensorManager;
    /**
     * Replaced on each init that gets past the wasInit guard, and quit and nulled by
     * ON_POST_RELEASE.
     */
    public HandlerThread thread;
    /**
     * Bound to the looper of thread; the public methods dereference it without a null check and
     * rely on shouldDrop to skip them while it is null.
     */
    public Handler handler;
    /* ------------------------------------ */
    public String sessionId;
    /**
     * Kept until post-release because ON_INIT needs it for system services and sensor registration
     * needs it later.
     */
    public Context context;
    public EventManager eventManager;
    /**
     * An unqualified SensorManager resolves to this package's class, which differs from the
     * android.hardware.SensorManager field above.
     */
    public SensorManager sensorManager;

    /**
     * onSessionEndListener is the wrapper built in ON_INIT and handed to EventManager.
     * onSessionEndListenerHost is the app's listener from setSessionEndListener; the wrapper calls
     * it after requesting release.
     */
    public OnSessionEnd onSessionEndListener, onSessionEndListenerHost;
    public OnNetworkReportListener onNetworkReportListener;
    /**
     * Set by ON_RELEASE. From then on shouldDrop returns true and checkReleased discards queued
     * work.
     */
    public boolean isReleased;
    /**
     * Set at the end of init while the lock is held. While it is true, a repeated init returns
     * without changing anything.
     */
    public boolean wasInit;
    public String apiKey;
    /* ------------------------------------ */
    public long initTimestamp;
    /**
     * Stays zero until the first context starts, and checkSessionMaxCap ignores the event cap
     * while it is zero.
     */
    public long startTimestamp;
    /**
     * Boot-clock time taken in ON_INIT. Together with initTimestamp, it is copied into every
     * context that buildBrirodexContext creates.
     */
    public long initBootTimestamp;
    /**
     * While true, ON_EVENT messages are ignored and touch and key dispatch return early. Ending,
     * stopping or timing out a context sets it; starting or resuming one clears it.
     */
    public boolean dropEvents;
    /**
     * Set once, by the session timeout or when the event cap is reached. After that,
     * onSessionTimeout and checkSessionMaxCap do nothing.
     */
    public boolean isSessionEnded;
    /**
     * Released at the start of init and again at post-release, when it is also nulled.
     */
    public MultiTouchManager touchManager = new MultiTouchManager();
    /**
     * Obtained in ON_INIT on API 16 and above; it stays null if registration fails, so
     * post-release only touches it together with a non-null listener.
     */
    public InputManager inputManager;

    /* ================================================== */

    // Handler message keys:

    public final int ON_INIT = 1;
    /**
     * Each value goes into Message.what and has its own branch in Handler.handleMessage.
     * ON_POST_RELEASE and ON_SESSION_END_TIMER are tested before the release and cap guards, and
     * all other values are tested after them.
     */
    public final int ON_SESSION_END_LISTENER = 2;
    public final int ON_EVENT = 3;
    public final int ON_CORRELATION_ID = 4;
    public final int ON_USER_ID = 5;
    public final int ON_KEY_VALUE = 6;
    public final int ON_CIRCULAR_CONTEXT = 7;
    public final int ON_MONITORING_CONTEXT = 8;
    public final int ON_END_CONTEXT = 9;
    public final int ON_HANDLE_SENSORS = 10;
    public final int ON_RELEASE = 11;
    public final int ON_POST_RELEASE = 12;
    public final int ON_RESUME = 13;
    public final int ON_STOP = 14;
    /**
     * A delayed message scheduled for a context's track duration. Starting or ending a context
     * removes any copy still pending.
     */
    public final int ON_RELEASE_TIMER = 15;
    /**
     * Scheduled once in ON_INIT, and only when the configured session timeout is positive.
     */
    public final int ON_SESSION_END_TIMER = 16;
    public final int ON_INPUT_DEVICE = 17;

    /* ================================================== */

    public void init(
            OnNetworkReportListener onNetworkReportListener,
            Context context, String apiKey, String sessionId,
            BrirodexConfig config) {

        /* Init Helpers */
        synchronized ( lock ) {


            // A second call is ignored whatever it passes, so the session id, key and config from
            // the first successful call stay in force.
            if (wasInit) {
                return;
            }

            /* ------------------------------------ */

            if (touchManager != null) {
                // Clears touch state left from dispatches before this init.
                touchManager.release();
            }

            /* ------------------------------------ */

            this.onNetworkReportListener = onNetworkReportListener;

            this.apiKey = apiKey;
            this.config = config;

            this.context = context;

            /* ------------------------------------ */

            HandlerThread oldThread = thread;
            // The previous thread and handler, if any, are kept so they can be cleared and stopped
            // once the replacement is running.
            final android.os.Handler oldHandler = handler;

            // The priority is read from config, so a null config throws here, before wasInit is
            // set and before any message is sent.
            this.thread = new HandlerThread("BrirodexManagerThread", this.config.getThreadPriority());
            // handleMessage catches every Exception, so only other throwables reach this handler.
            // It logs them with the thread name, but the thread still ends and later messages are
            // not processed.
            this.thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    if (Logger.shouldCreateLog(Log.ERROR)) {
                        LOG.e("start", "Thread = " + t.getName(), e);
                    }
                }
            });
            // The thread must be started before getLooper, which returns null for an unstarted
            // thread and otherwise waits until the looper exists.
            this.thread.start();
            this.handler = createHandler(
                    this.thread.getLooper()
            );

            // The old handler's queue is emptied and its thread quit, so only the new thread
            // processes work from here on.
            if (oldHandler != null) {
                oldHandler.removeCallbacksAndMessages(null);
            }

            if (oldThread != null) {
                oldThread.quit();
            }

            if (Logger.shouldCreateLog(Log.DEBUG)) {
                LOG.d("start", "Starting");
            }

            /* ------------------------------------ */

            this.sessionId = sessionId == null ? UUID.randomUUID().toString() : sessionId;

            // wasInit is set before ON_INIT is posted. Calls made right after init returns
            // therefore pass shouldDrop and queue up behind ON_INIT, which finds the managers
            // already built when they run.
            this.wasInit = true;

            this.handler.sendEmptyMessage(ON_INIT);
        }

    }

    /* ================================================== */

    public CircularContext buildBrirodexContext(String contextName, long initTimeStamp, long bootTimestamp) {
        // Each call gets a new random context id and the current wall-clock and boot-clock times.
        // The two ON_INIT times passed in are stored alongside them.
        return new CircularContext.Builder(config)
                .setContextId(UUID.randomUUID().toString())
                .setTimestamp(System.currentTimeMillis())
                .setBootTimestamp(SystemClock.elapsedRealtime())
                .setInitTimestamp(initTimeStamp)
                .setInitBootTimestamp(bootTimestamp)
                .setContextName(contextName)
                .build();
    }

    /**
     * The Handler runs handleMessage on the thread that owns the given looper, here the manager
     * thread.
     */
    public Handler createHandler(Looper looper) {
        return new Handler(looper, this);
    }

    /**
     * Unlike the other entry points, this passes the event to touchManager on the caller's thread
     * instead of posting a message. dropEvents is checked here so no touch work is done while
     * events are dropped.
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return;
        }

        if (dropEvents) {
            return;
        }

        if (shouldDrop()) {
            return;
        }

        touchManager.dispatchTouchEvent(this, ev);
    }

    public void onStop() {
        if (shouldDrop()) {
            return;
        }

        // ON_STOP discards queued events and unregisters the configured sensors. ON_RESUME can
        // undo this if a context is still current.
        handler.sendEmptyMessage(ON_STOP);
    }

    public void onResume() {
        if (shouldDrop()) {
            return;
        }

        // Whether events resume depends on ON_RESUME finding a current context and, if a track
        // duration is set, on that duration not having run out.
        handler.sendEmptyMessage(ON_RESUME);
    }

    /* ================================================== */

    public void release() {
        if (shouldDrop()) {
            return;
        }

        // Only requests the release. Teardown starts on the handler thread and completes one
        // second later in ON_POST_RELEASE.
        handler.sendEmptyMessage(ON_RELEASE);
    }

    public void setUserId(String userId) {
        if (shouldDrop()) {
            return;
        }

        // Null, empty and over-long ids are checked and trimmed in ON_USER_ID, so the value is
        // passed through unchanged here.
        Message msg = new Message();
        msg.what = ON_USER_ID;
        msg.obj = userId;

        handler.sendMessage(msg);
    }

    public void setCorrelationId(String correlationId) {
        // Correlation type 0 is used when no type is given.
        setCorrelationId(correlationId, 0);
    }

    public void setCorrelationId(String correlationId, int correlationType) {
        if (shouldDrop()) {
            return;
        }

        Message msg = new Message();
        msg.what = ON_CORRELATION_ID;
        msg.obj = correlationId;
        msg.arg1 = correlationType;    // type

        handler.sendMessage(msg);
    }

    public void setKeyValue(UnMetaData metaData) {
        if (shouldDrop()) {
            return;
        }

        Message msg = new Message();
        msg.what = ON_KEY_VALUE;
        msg.obj = metaData;

        handler.sendMessage(msg);
    }

    /**
     * The listener is stored on the handler thread, so a session end that fires before this
     * message is processed will not call it.
     */
    public void setSessionEndListener(OnSessionEnd onSessionEnd) {
        if (shouldDrop()) {
            return;
        }

        Message msg = new Message();
        // ON_SESSION_END_LISTENER replaces any earlier host listener; only the latest one is
        // called.
        msg.what = ON_SESSION_END_LISTENER;
        msg.obj = onSessionEnd;

        handler.sendMessage(msg);
    }

    public void dispatchKeyEvent(KeyEvent event) {

        if (event == null) {
            return;
        }

        if (dropEvents) {
            return;
        }

        if (shouldDrop()) {
            return;
        }

        final int action = event.getAction();

        final int sources = event.getSource();
        // The device id is stored in the event as is, while the source bit mask is reduced by
        // InputDeviceData.getSource first.
        final int devices = event.getDeviceId();

        KeyUnEvent keyUnEvent;

        final int eventSrc = InputDeviceData.getSource(sources);

        // Only ACTION_DOWN and ACTION_UP produce a KeyUnEvent. Any other action, such as
        // ACTION_MULTIPLE, returns without posting.
        switch (action) {
            case android.view.KeyEvent.ACTION_DOWN: {
                keyUnEvent = new KeyUnEvent(
                        EventType.ON_KEY_DOWN,
                        eventSrc,
                        devices
                );
                break;
            }

            case KeyEvent.ACTION_UP: {
                keyUnEvent = new KeyUnEvent(
                        EventType.ON_KEY_UP,
                        eventSrc,
                        devices
                );
                break;
            }

            default: {
                return;
            }
        }

        onEvent(keyUnEvent);
    }

    /* ================================================== */

    public void onEvent(UnEvent unEvent) {

        // The event is only queued here. ON_EVENT later checks dropEvents again and also checks
        // whether the EventManager has started before posting it.
        if (shouldDrop()) {
            return;
        }

        final Message msg = new Message();
        msg.what = ON_EVENT;
        msg.obj = unEvent;

        handler.sendMessage(msg);

    }

    /**
     * A null device description is ignored, so nothing is queued for devices whose data could not
     * be read.
     */
    public void onInputDeviceAdded(int deviceId, final InputDeviceData data, boolean front) {
        if (data == null) {
            return;
        }

        if (shouldDrop()) {
            return;
        }

        final Message msg = new Message();
        msg.what = ON_INPUT_DEVICE;
        msg.obj = data;
        msg.arg1 = deviceId;

        // With front set, the message goes ahead of everything already queued; the input-device
        // listener built in ON_INIT always passes true.
        if (front) {
            handler.sendMessageAtFrontOfQueue(msg);
        } else {
            handler.sendMessage(msg);
        }

    }

    /* ================================================== */

    public void startContext(String contextName, int label) {
        if (shouldDrop()) {
            return;
        }

        Message msg = new Message();
        msg.what = ON_CIRCULAR_CONTEXT;
        msg.obj = contextName;
        msg.arg1 = label;
        // Code 3 marks a plain, untimed context. handleStartContext compares the timed or untimed
        // kind of the code with the configured monitoring mode and rejects a mismatch.
        msg.arg2 = 3;

        handler.sendMessage(msg);
    }

    public void startMonitoring(String contextName, int label) {
        // Without an explicit code, monitoring uses 6, which handleStartContext and ON_END_CONTEXT
        // both treat as timed.
        startMonitoring(contextName, null, label, 6);
    }

    public void startMonitoring(String contextName, int label, int contextCode) {
        startMonitoring(contextName, null, label, contextCode);
    }

    public void startMonitoring(String contextName, String correlationId, int label, int contextCode) {
        if (shouldDrop()) {
            return;
        }

        Message msg = new Message();
        msg.what = ON_MONITORING_CONTEXT;

        // With a correlation id, the name and id travel together as a two-element String array.
        // ON_MONITORING_CONTEXT tells the two forms apart with instanceof.
        if (correlationId == null) {
            msg.obj = contextName;
        } else {
            msg.obj = new String[] { contextName, correlationId };
        }

        msg.arg1 = label;
        msg.arg2 = contextCode;

        handler.sendMessage(msg);
    }

    public void stopMonitoring(int type) {
        if (shouldDrop()) {
            return;
        }

        Message msg = new Message();
        msg.what = ON_END_CONTEXT;
        msg.arg1 = type;
        // Code 6 makes ON_END_CONTEXT check this call against monitoring mode and report it as a
        // startMonitoring misuse.
        msg.arg2 = 6;

        handler.sendMessage(msg);
    }

    public void endContext(int type) {
        // Ends a plain context with code 3, the code startContext uses.
        endContext(type, 3);
    }

    public void endContext(int type, int contextCode) {
        if (shouldDrop()) {
            return;
        }

        Message msg = new Message();
        msg.what = ON_END_CONTEXT;
        msg.arg1 = type;    // type
        msg.arg2 = contextCode;

        handler.sendMessage(msg);
    }

    /* ================================================== */

    public void handleSensors(boolean register, SensorType... types) {
        if (shouldDrop()) {
            return;
        }

        Message msg = new Message();
        msg.what = ON_HANDLE_SENSORS;
        // Varargs always arrive as an array, possibly empty, and ON_HANDLE_SENSORS passes it on
        // without checking its length.
        msg.obj = types;
        msg.arg1 = register ? 1 : 0; // 1 -> register sensors

        handler.sendMessage(msg);
    }

    /* ================================================== */

    public boolean shouldDrop() {
        // True before init has set wasInit and after ON_RELEASE has set isReleased. This keeps
        // public calls away from a handler that is not yet created or is being torn down.
        return !wasInit || isReleased;
    }

    /* ================================================== */

    public class Handler extends android.os.Handler {
        /**
         * Passed to EventManager in ON_INIT as its owner.
         */
        public BrirodexManager brirodexManager;
        /**
         * Remaining starts per context name, filled in by handleStartContext only for names that
         * have a configured track amount.
         */
        public Map<String, Integer> contextTrackAmount;


        public Handler(Looper looper, BrirodexManager brirodexManager) {
            super(looper);
            this.brirodexManager = brirodexManager;

            this.contextTrackAmount = new HashMap<>();
        }

        /* ================================================== */

        public int getContextTrackAmount(String contextName) {
            // Returns -1 for names not yet started; handleStartContext replaces that with the
            // configured amount.
            if (contextTrackAmount.containsKey(contextName)) {
                return contextTrackAmount.get(contextName);
            }

            return -1;
        }

        /* ================================================== */

        @Override
        public void handleMessage(Message msg) {
            try {
                // A message that arrives before wasInit is set is ignored, whatever kind it is.
                if (!wasInit) {
                    return;
                }

                // Post-release is handled before checkReleased below, because isReleased is
                // already true when it arrives and the check would otherwise throw it away.
                if (msg.what == ON_POST_RELEASE) { // execute last @post-Release
                    if (Logger.shouldCreateLog(Log.DEBUG)) {
                        LOG.d("handleMessage", "ON_POST_RELEASE");
                    }

                    // Clears anything posted after ON_RELEASE, such as input-device messages,
                    // before the managers are released.
                    handler.removeCallbacksAndMessages(null);

                    /* ------------------------------------ */

                    if (eventManager != null) {
                        eventManager.release();
                    }

                    if (sensorManager != null) {
                        sensorManager.release();
                    }

                    if (touchManager != null) {
                        touchManager.release();
                    }

                    /* ------------------------------------ */

                    if ( inputDeviceListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                        inputManager.unregisterInputDeviceListener(inputDeviceListener);
                    }

                    /* ------------------------------------ */

                    sessionId = null;
                    context = null;

                    eventManager = null;
                    sensorManager = null;
                    touchManager = null;

                    androidSensorManager = null;
                    config = null;

                    onSessionEndListener = null;
                    onSessionEndListenerHost = null;

                    // The field becomes null while this Handler keeps running until the quit
                    // below. isReleased stays true, so shouldDrop stops callers from using the
                    // null field.
                    handler = null;

                    /* ------------------------------------ */

                    thread.quit();
                    thread = null;

                    return;
                }

                // Handled ahead of the release and cap checks. Afterwards, everything posted
                // before the timeout fired is removed from the queue.
                if (msg.what == ON_SESSION_END_TIMER) {
                    if (Logger.shouldCreateLog(Log.DEBUG)) {
                        LOG.d("handleMessage", "ON_SESSION_END_TIMER");
                    }

                    onSessionTimeout();

                    removeCallbacksAndMessages(null);

                    return;
                }

                // Once released, or when the event count has reached the cap, this message and
                // every queued one are discarded.
                if (checkReleased() || checkSessionMaxCap()) {
                    removeCallbacksAndMessages(null);

                    return;
                }

                switch (msg.what) {

                    /* ================================================== */

                    case ON_EVENT: {
                        /* Check SDK integrity */

                        if (dropEvents) {
                            return;
                        }

                        if (checkError()) {
                            return;
                        }

                        /* ============================== */

                        UnEvent unEvent = (UnEvent) msg.obj;

                        if (unEvent == null) {
                            return;
                        }

                        /* ============================== */

                        eventManager.postEvent(unEvent);

                        break;
                    }

                    /* ================================================== */

                    case ON_INPUT_DEVICE: {
                        // The device id travels in arg1 and the description in obj.
                        final InputDeviceData data = (InputDeviceData) msg.obj;

                        if (data == null) {
                            return;
                        }

                        /* ============================== */

                        eventManager.postInputDeviceAdded(msg.arg1, data);

                        break;
                    }

                    /* ================================================== */

                    case ON_END_CONTEXT: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_END_CONTEXT");
                        }

                        final int type = msg.arg1;
                        // Only code 6 counts as timed here. The code in arg2 is also passed to
                        // EventManager.endContext.
                        final boolean isTimed = (msg.arg2 == 6);

                        if (config == null) {
                            if (Logger.shouldCreateLog(Log.ERROR)) {
                                if (!isTimed) {
                                    LOG.e(
                                            null,
                                            "[!] ERROR: startContext() was called without initialising the SDK!"
                                    );
                                }
                                else {
                                    LOG.e(
                                            null,
                                            "[!] ERROR: startMonitoring() was called without initialising the SDK!"
                                    );
                                }
                            }
                            return;
                        }

                        // An end call whose kind does not match the configured mode is logged and
                        // ignored, and the context stays open.
                        if (isTimed != config.isMonitoringMode()) {
                            if (Logger.shouldCreateLog(Log.ERROR)) {
                                if (!isTimed) {
                                    LOG.e(
                                            null,
                                            "[!] ERROR: startContext() was called while Monitoring Mode is "
                                                    + (config.isMonitoringMode() ? "activated" : "deactivated")
                                                    + ", call is ignored."
                                    );
                                } else {
                                    LOG.e(
                                            null,
                                            "[!] ERROR: startMonitoring() was called while Monitoring Mode is "
                                                    + (config.isMonitoringMode() ? "activated" : "deactivated")
                                                    + ", call is ignored."
                                    );
                                }
                            }
                            return;
                        }

                        // The pending track-duration timer is cancelled so it cannot fire after
                        // the context has ended.
                        removeMessages(ON_RELEASE_TIMER);

                        /* ============================== */

                        if (eventManager.hasStarted()) {
                            eventManager.endContext(type, msg.arg2);
                        }

                        // Events are dropped and the configured sensors unregistered even when no
                        // context had been started.
                        dropEvents = true;
                        handleSensors(false);

                        break;
                    }

                    /* ================================================== */

                    case ON_HANDLE_SENSORS: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_HANDLE_SENSORS");
                        }

                        // The caller's array is used as given. Unlike the helper
                        // handleSensors(boolean), this branch does not read the config's
                        // acceptable sensor list.
                        SensorType[] types = (SensorType[]) msg.obj;

                        /* ============================== */

                        boolean register = msg.arg1 != 0; // arg1 != 0 -> is "register"

                        if (register) {
                            sensorManager.registerSensor(context, types);
                        } else {
                            sensorManager.unregisterSensor(types);
                        }


                        break;
                    }

                    /* ================================================== */

                    case ON_KEY_VALUE: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_KEY_VALUE");
                        }

                        if (checkError()) {
                            return;
                        }

                        /* ============================== */

                        UnMetaData data = (UnMetaData) msg.obj;

                        // An entry with a missing or empty key or value is dropped without an
                        // error log.
                        if (
                                (data == null) ||
                                        (data.getKey() == null) ||
                                        (data.getValue() == null) ||
                                        (data.getKey().isEmpty()) ||
                                        (data.getValue().isEmpty())
                                ) {
                            // Empty / not valid

                            return;
                        }

                        /* ============================== */

                        eventManager.postMetaData(data);

                        break;
                    }

                    /* ================================================== */

                    case ON_CORRELATION_ID: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_CORRELATION_ID");
                        }

                        if (checkError()) {
                            return;
                        }

                        /* ============================== */

                        final int type = msg.arg1;
                        String correlationId = (String) msg.obj;

                        /* ============================== */

                        if (correlationId == null || correlationId.isEmpty()) {
                            if (Logger.shouldCreateLog(Log.ERROR)) {
                                LOG.e(
                                        null,
                                        "[!] ERROR: setCorrelationId() was called using null or empty String!"
                                );
                            }

                            return;
                        }

                        // Worked example: a 70-character id logs this warning and is then cut to
                        // its first 65 characters, while a 65-character id logs the warning and
                        // passes unchanged.
                        if (correlationId.length() > 64) {
                            if (Logger.shouldCreateLog(Log.ERROR)) {
                                LOG.e(
                                        null,
                                        "[!] ERROR: setCorrelationId() String's length exceed 64 letters, String will be trimmed!"
                                );
                            }
                        }

                        /* ============================== */

                        correlationId = correlationId.length() > 65 ?
                                correlationId.substring(0, 65) :
                                correlationId;

                        /* ============================== */

                        eventManager.postCorrelationId(correlationId, type, false);

                        break;
                    }

                    /* ================================================== */

                    case ON_USER_ID: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_USER_ID");
                        }

                        if (checkError()) {
                            return;
                        }

                        /* ============================== */

                        String userId = (String) msg.obj;

                        /* ============================== */

                        if (userId == null || userId.isEmpty()) {
                            if (Logger.shouldCreateLog(Log.ERROR)) {
                                LOG.e(
                                        null,
                                        "[!] ERROR: setUserId() was called using null or empty String!"
                                );
                            }

                            return;
                        }

                        // The limits match the correlation id: the warning appears above 64
                        // characters, and trimming keeps at most 65.
                        if (userId.length() > 64) {
                            if (Logger.shouldCreateLog(Log.ERROR)) {
                                LOG.e(
                                        null,
                                        "[!] ERROR: setUserId() String's length exceed 64 letters, String will be trimmed!"
                                );
                            }
                        }

                        userId = userId.length() > 65 ?
                                userId.substring(0, 65) :
                                userId;

                        /* ============================== */

                        eventManager.postUserId(userId, false);

                        break;
                    }

                    /* ================================================== */

                    case ON_STOP: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_STOP");
                        }

                        if (Logger.shouldCreateLog(Log.INFO)) {
                            // The current context is read only to name it in the info log.
                            BrirodexContext brirodexContext = eventManager.getUnContext();

                            if (brirodexContext == null) {
                                LOG.i(null, "\tonStop()");
                            } else {
                                LOG.i(null, "\t ContextName = \"" + brirodexContext.contextName + "\" -> onStop()");
                            }
                        }

                        // Events still queued are removed, so those captured before the stop are
                        // lost rather than posted.
                        removeMessages(ON_EVENT);

                        /* ============================== */

                        dropEvents = true;
                        handleSensors(false);

                        break;
                    }

                    /* ================================================== */

                    case ON_RELEASE_TIMER: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_RELEASE_TIMER");
                        }

                        // Fires when the track duration set in handleStartContext runs out. No
                        // endContext call is made; events and sensors stop, but the context itself
                        // is not ended.
                        dropEvents = true;
                        handleSensors(false);

                        break;
                    }

                    /* ================================================== */

                    case ON_RESUME: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_RESUME");
                        }

                        // With no current context, the manager stays in whatever drop state it was
                        // in, so resuming before any context starts re-enables nothing.
                        final BrirodexContext brirodexContext = eventManager.getUnContext();

                        if (brirodexContext == null) {
                            if (Logger.shouldCreateLog(Log.INFO)) {
                                LOG.i(null, "\tonResume()");
                            }
                            return;
                        } else {
                            if (Logger.shouldCreateLog(Log.INFO)) {
                                LOG.i(null, "\t ContextName = \"" + brirodexContext.contextName + "\" -> onResume()");
                            }
                        }

                        // The EventManager is told about the resume only in monitoring mode, but
                        // the drop and sensor logic below runs in both modes.
                        if (config.isMonitoringMode()) {
                            eventManager.onResume();
                        }

                        /* ============================== */

                        final long trackDuration = config.getContextTrackDuration(brirodexContext.contextName);

                        // Worked example: with a track duration of 30000 ms and a context started
                        // 45000 ms ago, elapsed exceeds the duration, so events stay dropped and
                        // sensors stay off.
                        if (trackDuration > 0) {
                            final long startTimestamp = brirodexContext.timestamp;
                            final long endTimestamp = System.currentTimeMillis();

                            final long elapsed = endTimestamp - startTimestamp;

                            if (elapsed > trackDuration) {
                                return;
                            }
                        }

                        /* ============================== */

                        dropEvents = false;
                        handleSensors(true);

                        break;
                    }

                    /* ================================================== */

                    case ON_INIT: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_INIT");
                        }

                        // The wall-clock and boot-clock times taken here become the init times of
                        // every context built later.
                        initTimestamp = System.currentTimeMillis();
                        initBootTimestamp = SystemClock.elapsedRealtime();

                        /* ============================== */

                        sensorManager = new SensorManager();

                        androidSensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

                        if (androidSensorManager == null) {
                            // The exception is caught at the end of handleMessage, so ON_INIT
                            // stops here and eventManager stays null.
                            throw new RuntimeException("init() -> cannot get SensorManager from context!");
                        }

                        /* ============================== */

                        onSessionEndListener = new OnSessionEnd() {
                            @Override
                            public void onEnd() {
                                // The host listener is read before release. release only enqueues
                                // ON_RELEASE, so the host callback runs before teardown takes
                                // place.
                                final OnSessionEnd mine = onSessionEndListenerHost;

                                BrirodexManager.this.release();

                                if (mine != null) {
                                    mine.onEnd();
                                }
                            }
                        };

                        /* ============================== */

                        eventManager = new EventManager(
                                apiKey,
                                sessionId,
                                brirodexManager,
                                new ReportManager(
                                        onNetworkReportListener,
                                        config
                                ),
                                config.getExtraTestMode() ? new ReportManager(
                                        onNetworkReportListener,
                                        config
                                ) : null,
                                config,
                                onSessionEndListener
                        );

                        // MetaDataUtils gets the same context and sensor service before the
                        // EventManager starts and writes its init report.
                        MetaDataUtils.init(context, androidSensorManager);

                        // Start, the init report and sensor setup all depend on the newly built
                        // EventManager reporting that it has not started yet.
                        if (!eventManager.hasStarted()) {
                            eventManager.start();
                            eventManager.createInitReport();

                            sensorManager.init(context, androidSensorManager, config);
                        }

                        try {
                            // The listener API needs API 16. Any previous listener is unregistered
                            // before a new one replaces it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                if (inputManager != null && inputDeviceListener != null) {
                                    inputManager.unregisterInputDeviceListener(inputDeviceListener);
                                }

                                inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);

                                inputDeviceListener = new InputManager.InputDeviceListener() {
                                    @Override
                                    public void onInputDeviceAdded(int deviceId) {
                                        // Callbacks arrive on this thread because the listener is
                                        // registered with this Handler. They are sent back through
                                        // onInputDeviceAdded to the front of the queue.
                                        final InputDeviceData data = InputDeviceManager.getInputDeviceData(deviceId);

                                        BrirodexManager.this.onInputDeviceAdded(deviceId, data, true);
                                    }

                                    @Override
                                    public void onInputDeviceRemoved(int deviceId) {}

                                    @Override
                                    public void onInputDeviceChanged(int deviceId) {}
                                };

                                // Passing this Handler makes the platform deliver listener
                                // callbacks on the manager thread.
                                inputManager.registerInputDeviceListener(inputDeviceListener, this); // register

                            } else {
                                inputManager = null;
                                inputDeviceListener = null;
                            }
                        } catch (Exception e) {
                            // Any failure, such as a missing input service, leaves both fields
                            // null, so post-release skips unregistering.
                            inputManager = null;
                            inputDeviceListener = null;

                            if (Logger.shouldCreateLog(Log.ERROR)) {
                                LOG.e("init", e);
                            }
                        }

                        /* ============================== */

                        final long sessionTimeoutMillis = config.getSessionTimeoutDurationMillis();
                        // A zero or negative timeout schedules nothing, and the session then ends
                        // only through the event cap or release.
                        if (sessionTimeoutMillis > 0) {
                            sendEmptyMessageDelayed(ON_SESSION_END_TIMER, sessionTimeoutMillis);
                        }

                        /* ============================== */

                        boolean error = false;
                        // Example: label 1 with profile 10 logs "Brirodex-initialised (label =
                        // HUMAN, profile = LOW TOUCH)".
                        String logInit = "\tBrirodex-initialised";

                        // Builds the info line one part at a time; values the switches do not
                        // recognise switch to an error log instead.
                        switch (config.getLabel()) {
                            case -1: {
                                logInit += " (label = BOTS";
                                break;
                            }

                            case 0: {
                                logInit += " (label = UNKNOWN";
                                break;
                            }

                            case 1: {
                                logInit += " (label = HUMAN";
                                break;
                            }

                            case 2: {
                                logInit += " (label = CLICK WORKER";
                                break;
                            }

                            default: {
                                error = true;
                                break;
                            }
                        }

                        // logInit still holds only the prefix at this point, so the log shows that
                        // prefix rather than the label number. The break leaves ON_INIT, skipping
                        // the profile check and the info line.
                        if (error) { // incorrect label was set
                            LOG.e(null, "ERROR: incorrect label was set! label: " + logInit + " is not support!");
                            break;
                        }


                        switch (config.getProfile()) {

                            case -1: {
                                logInit += ", profile = CUSTOM)";
                                break;
                            }

                            case 10: {
                                logInit += ", profile = LOW TOUCH)";
                                break;
                            }

                            case 2: {
                                logInit += ", profile = A)";
                                break;
                            }

                            case 1: {
                                logInit += ", profile = DEFAULT)";
                                break;
                            }

                            default: {
                                error = true;
                                break;
                            }
                        }

                        // The profile error log shows the raw number from config, and no info line
                        // is written.
                        if (error) { // incorrect profile was set
                            LOG.e(null, "ERROR: incorrect profile was set! profile: " + config.getProfile() + " is not support!");
                        } else {
                            LOG.i(null, logInit);
                        }


                        break;
                    }

                    /* ================================================== */

                    case ON_RELEASE: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_RELEASE");
                        }

                        // Set first, so shouldDrop turns true and new calls stop being queued
                        // while teardown is pending.
                        isReleased = true;

                        handler.removeCallbacksAndMessages(null);

                        // Post-release runs one second later and bypasses the release check
                        // because it is tested before it.
                        sendEmptyMessageDelayed(ON_POST_RELEASE, 1000L);

                        break;
                    }

                    /* ================================================== */

                    case ON_CIRCULAR_CONTEXT: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_CIRCULAR_CONTEXT");
                        }

                        final String contextName = (String) msg.obj;
                        final int type = msg.arg1;

                        // arg2 carries code 3 from startContext, so the check in
                        // handleStartContext treats this start as untimed.
                        handleStartContext(contextName, null, type, msg.arg2);
                        break;
                    }

                    /* ================================================== */

                    case ON_MONITORING_CONTEXT: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_MONITORING_CONTEXT");
                        }

                        final int type = msg.arg1;
                        final int contextCode = msg.arg2;

                        /* ============================== */

                        String contextName;
                        String correlationId = null;

                        Object msgObj = msg.obj;

                        // The array form is used only when startMonitoring received a correlation
                        // id; element 0 is the name and element 1 the id.
                        if (msgObj instanceof String[]) {
                            String[] infos = (String[]) msgObj;

                            contextName = infos[0];
                            correlationId = infos[1];
                        } else {
                            contextName = (String) msgObj;
                        }

                        handleStartContext(contextName, correlationId, type, contextCode);

                        break;
                    }

                    /* ================================================== */

                    case ON_SESSION_END_LISTENER: {
                        if (Logger.shouldCreateLog(Log.DEBUG)) {
                            LOG.d("handleMessage", "ON_SESSION_END_LISTENER");
                        }

                        // Stored for the wrapper built in ON_INIT, which reads it when the session
                        // ends.
                        onSessionEndListenerHost = (OnSessionEnd) msg.obj;

                        break;
                    }
                }
            } catch ( Exception e ) {
                LOG.e("handleMessage", e);
            }
        }

        public void handleSensors(boolean register) {
            // The configured acceptable sensors are used. A null or empty list means nothing is
            // registered or unregistered.
            SensorType[] types = config.getAcceptableSensors();

            if (types == null || types.length == 0) {
                return;
            }

            if (register) {
                sensorManager.registerSensor(context, types);
            }
            else {
                sensorManager.unregisterSensor(types);
            }
        }

        /* Ends the running context and the session once the session timeout fires */

        public void onSessionTimeout()
        {
            // Runs at most once; a cap-triggered end before this also makes it return immediately.
            if (isSessionEnded) {
                return;
            }

            if ( eventManager != null && eventManager.hasStarted() ) {
                // Code -2 marks an end caused by timeout, in contrast to the -1 used when the
                // event cap is reached.
                eventManager.endContext(0, -2);

                eventManager.sessionEnd();
            }

            isSessionEnded = true;
        }

        public void handleStartContext(final String contextName, final String correlationId, final int type, final int contextCode) {
            /* Check SDK integrity */

            boolean isTimed = (contextCode == 6 || contextCode == 11 || contextCode == 12 || contextCode == 13);

            // isTimed is true for codes 6, 11, 12 and 13. A missing config or a mismatch with
            // monitoring mode is logged and the start is ignored.
            if (config == null) {
                if ( Logger.shouldCreateLog(Log.ERROR) ) {
                    if (!isTimed) {
                        LOG.e(
                                null,
                                "[!] ERROR: startContext() was called without initialising the SDK!"
                        );
                    } else {
                        LOG.e(
                                null,
                                "[!] ERROR: startMonitoring() was called without initialising the SDK!"
                        );
                    }
                }
                return;
            }

            if (isTimed != config.isMonitoringMode()) {
                if (Logger.shouldCreateLog(Log.ERROR)) {
                    if (!isTimed) {
                        LOG.e(
                                null,
                                "[!] ERROR: startContext() was called while Monitoring Mode is "
                                        + (config.isMonitoringMode() ? "activated" : "deactivated")
                                        + ", call is ignored."
                        );
                    } else {
                        LOG.e(
                                null,
                                "[!] ERROR: startMonitoring() was called while Monitoring Mode is "
                                        + (config.isMonitoringMode() ? "activated" : "deactivated")
                                        + ", call is ignored."
                        );
                    }
                }
                return;
            }

            // Any timer left from the previous context is cancelled and rescheduled below if this
            // context has a duration.
            removeMessages(ON_RELEASE_TIMER); // restart timer

            /* ============================== */

            int trackAmount = config.getContextTrackAmount(contextName);

            // A configured amount of -1 means no limit. Worked example with amount 2: the first
            // start stores 1, the second stores 0, and the third finds 0 and ends instead of
            // starting.
            if (trackAmount != -1) {
                int attempts = getContextTrackAmount(contextName);

                if (attempts == -1) {
                    attempts = trackAmount;
                }

                if (attempts == 0) {
                    // This resolves to the outer endContext, which posts an ON_END_CONTEXT message
                    // rather than ending immediately, using code 6 or 3 to match the mode.
                    endContext(type, isTimed ? 6 : 3);
                    return;
                }

                contextTrackAmount.put(contextName, attempts - 1);
            }

            // Else: If value is not set in Context-Track-Amount, we capture every
            // Time that the user goes into this context

            dropEvents = false; // open drop
            // The inner handleSensors shadows the outer overload, so the config's acceptable
            // sensors are registered.
            handleSensors(true);

            /* ============================== */

            CircularContext brirodexContext
                    =
                    buildBrirodexContext(contextName, initTimestamp, initBootTimestamp);

            // Null for plain contexts and for monitoring without an id.
            brirodexContext.correlationId = correlationId;

            /* ============================== */

            eventManager.newContext(brirodexContext, type, contextCode);

            // Set only once per manager. It switches on the event-cap check and is never moved by
            // later contexts.
            if (startTimestamp == 0) { // = true only on 1st run!
                startTimestamp = System.currentTimeMillis(); // set start
            }

            /* ============================== */

            long trackDuration = config.getContextTrackDuration(contextName);

            /* ============================== */

            if (trackDuration > 0) {
                // A positive duration schedules ON_RELEASE_TIMER, which stops events and sensors
                // when it fires unless another start or end cancels it first.
                sendEmptyMessageDelayed(ON_RELEASE_TIMER, trackDuration);
            }
        }

        public boolean checkError() {
            // Events, metadata and ids are refused until the EventManager has started.
            if (!eventManager.hasStarted()) {
                if (Logger.shouldCreateLog(Log.DEBUG)) {
                    LOG.d(
                            "checkError",
                            "Call Brirodex.newContext(...) before capturing events!"
                    );
                }

                return true;
            }

            return false;
        }

        public boolean checkReleased() {
            return isReleased;
        }

        /**
         * Returns true only on the call that finds the cap reached. After isSessionEnded is set,
         * later calls return false at the first check and messages are processed again.
         */
        public boolean checkSessionMaxCap() {
            if (isSessionEnded) { // session was ended earlier
                return false;
            }

            if (startTimestamp <= 0) { // no start
                return false;
            }

            final long sessionMaxCap = config.getSessionMaxCapacity();

            if (sessionMaxCap <= 0) { // no limit
                return false;
            }

            if (eventManager == null) {
                return false;
            }

            final long eventCount = eventManager.getEventCount();

            // Worked example: with a cap of 500, a count of 499 keeps going, and a count of 500
            // ends the session and discards the queue.
            if (eventCount < sessionMaxCap) { // lower than cap
                return false;
            }

            // ======================================================

            // Cap reached: end the context and the session; messages
            // arriving afterwards are dropped.

            if ( eventManager.hasStarted() ) {
                // Code -1 marks an end caused by the event cap.
                eventManager.endContext(0, -1);

                eventManager.sessionEnd();
            }

            // Set even when the EventManager had not started, so the cap can end the session only
            // once.
            isSessionEnded = true;

            return true;
        }
    }
}
