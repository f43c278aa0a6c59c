package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.core.eventbus.model.ThreadMode

/**
 * A listener for one named event on [RiverEventBus]. The bus hands it each posted event's data
 * on the thread its [threadMode] names.
 *
 * @param threadMode where [onReceive] runs
 * @param event the event name to listen for
 * @param repeatable false to receive only the first event, after which the subscriber is removed
 * @param sticky true to receive, at subscribe time, the last event of this name posted before it
 * @param delayMillis a delay before each delivery; a delayed POSTING delivery runs on the bus's
 * background thread, since the posting thread cannot wait for it
 * @param distinct true to skip an event whose data equals that of the previous one received
 */
abstract class ISubscriber<T>(
    val threadMode: ThreadMode = ThreadMode.POSTING,
    val event: String,
    val repeatable: Boolean = true,
    val sticky: Boolean = false,
    val delayMillis: Long = 0L,
    val distinct: Boolean = false
) {

    @Volatile
    private var received = false

    @Volatile
    private var lastData: Any? = null

    /**
     * Called with the data of each event delivered to this subscriber.
     */
    abstract fun onReceive(t: T)

    /**
     * Applies the [distinct] filter, then hands the data on. Data of another type than T ends in a
     * ClassCastException, which the bus catches and logs.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun receive(data: Any?) {
        // Check and update under one lock, so two concurrent deliveries of equal data cannot both
        // pass the distinct filter.
        synchronized(this) {
            // equals comparison, with null equal to null. The received flag lets the first event
            // through even when its data is null, which matches the initial lastData.
            if (distinct && received && data == lastData) {
                return
            }
            received = true
            lastData = data
        }
        // Runs outside the lock, so a slow or re-entrant onReceive does not block other
        // deliveries' filter check.
        onReceive(data as T)
    }
}
