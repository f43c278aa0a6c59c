package com.lanrato.riversdk.core.eventbus.model;

/**
 * One event on the bus: its name, which picks the subscribers, and the data handed to them.
 */
public class EventMessage {

    /**
     * A null name makes RiverEventBus.post drop the message.
     */
    private final String event;
    private final Object data;

    public EventMessage(String event, Object data) {
        this.event = event;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // Used in the bus's log lines, so data's own toString appears there.
        return "EventMessage{event=" + event + ", data=" + data + "}";
    }
}
