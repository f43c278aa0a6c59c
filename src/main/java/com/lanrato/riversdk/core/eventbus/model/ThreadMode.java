package com.lanrato.riversdk.core.eventbus.model;

/**
 * The thread on which {@link com.lanrato.riversdk.core.eventbus.RiverEventBus} hands an event to a
 * subscriber.
 */
public enum ThreadMode {
    /**
     * The thread that called post, synchronously.
     */
    POSTING,
    /**
     * The main (UI) thread: directly when posted from it, otherwise queued to its looper.
     */
    MAIN,
    /**
     * Off the main thread: directly when posted from a worker thread, otherwise queued, in order,
     * to the bus's single background thread.
     */
    BACKGROUND
}
