package com.lanrato.riversdk.core.eventbus

import android.os.Handler
import android.os.Looper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The SDK's in-process event bus. Subscribers listen for an event name; each posted
 * [EventMessage] is handed to every subscriber of its name on the thread that subscriber's
 * [ThreadMode] asks for. A failing subscriber is logged and does not stop the others.
 */
object RiverEventBus {

    private const val TAG = "RiverEventBus"

    /**
     * Copy-on-write lists let post iterate while subscribe adds to or a one-time delivery removes
     * from the same list.
     */
    private val subscribers = ConcurrentHashMap<String, CopyOnWriteArrayList<ISubscriber<*>>>()

    /**
     * The last event posted under each name, for sticky subscribers that come later.
     */
    private val lastEvents = ConcurrentHashMap<String, EventMessage>()

    /**
     * Created on first use, since not every delivery needs the main looper.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * One thread, so background deliveries keep the order in which they were posted.
     */
    private val background: ScheduledExecutorService by lazy {
        // A daemon thread, so pending delayed deliveries do not keep the process alive.
        Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, TAG).apply { isDaemon = true }
        }
    }

    /**
     * Adds a subscriber for its event name; adding the same subscriber twice has no effect. A
     * sticky subscriber is at once handed the last event of that name, if one was posted.
     */
    fun subscribe(subscriber: ISubscriber<*>) {
        val list = subscribers.getOrPut(subscriber.event) { CopyOnWriteArrayList() }
        // Duplicates are judged by equals, so an ISubscriber overriding equals can block a
        // distinct but equal instance.
        if (!list.addIfAbsent(subscriber)) {
            return
        }
        LogHelper.d(TAG, "subscribe event=" + subscriber.event + " threadMode=" + subscriber.threadMode)
        if (subscriber.sticky) {
            // Goes through dispatch, so a sticky one-time subscriber is removed after this single
            // delivery and honours its thread mode and delay.
            lastEvents[subscriber.event]?.let { dispatch(list, subscriber, it) }
        }
    }

    /**
     * Hands the message to every subscriber of its event name. A message without a name is
     * dropped.
     */
    fun post(message: EventMessage) {
        val event = message.event
        if (event == null) {
            LogHelper.w(TAG, "post dropped: event name is null, message=$message")
            return
        }
        LogHelper.d(TAG, "post $message")
        // Stored before the subscriber lookup, so a sticky subscriber added later still gets it
        // when nobody listens now. Only the latest message per name is kept.
        lastEvents[event] = message
        val list = subscribers[event] ?: return
        for (subscriber in list) {
            dispatch(list, subscriber, message)
        }
    }

    private fun dispatch(list: CopyOnWriteArrayList<ISubscriber<*>>, subscriber: ISubscriber<*>,
                         message: EventMessage) {
        // A one-time subscriber gets the event only if this call is the one that removed it.
        if (!subscriber.repeatable && !list.remove(subscriber)) {
            // With two concurrent posts, only the one whose remove succeeds delivers, so a
            // one-time subscriber never gets two events.
            return
        }
        val task = Runnable { deliver(subscriber, message) }
        val delay = subscriber.delayMillis
        // Decides whether running inline would already satisfy the thread mode. The safe call
        // tolerates a null main looper.
        val onMainThread = Looper.getMainLooper()?.thread == Thread.currentThread()
        when (subscriber.threadMode) {
            ThreadMode.MAIN -> when {
                delay > 0 -> mainHandler.postDelayed(task, delay)
                // Runs synchronously inside post, before post returns.
                onMainThread -> task.run()
                else -> mainHandler.post(task)
            }
            ThreadMode.BACKGROUND -> when {
                delay > 0 -> background.schedule(task, delay, TimeUnit.MILLISECONDS)
                // From a worker thread, BACKGROUND runs inline on the posting thread, outside the
                // single thread's ordering.
                onMainThread -> background.execute(task)
                else -> task.run()
            }
            else -> if (delay > 0) {
                background.schedule(task, delay, TimeUnit.MILLISECONDS)
            } else {
                // POSTING with no delay runs inline, so a slow subscriber delays post's remaining
                // subscribers.
                task.run()
            }
        }
    }

    private fun deliver(subscriber: ISubscriber<*>, message: EventMessage) {
        try {
            // Catches Exception only. Each subscriber's failure is isolated, so later subscribers
            // in the loop still run.
            subscriber.receive(message.data)
        } catch (e: Exception) {
            LogHelper.e(TAG, "subscriber of " + message.event + " failed: " + e)
            LogHelper.exception(TAG, e)
        }
    }
}
