package com.lanrato.riversdk.core.net;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Thread-safe queue of request messages ordered by priority: a higher
 * {@link NetRequestMessage.Priority} comes out first, and messages of equal priority come out in
 * the order they were added. The priority is read when a message is added.
 */
public class NetRequestMessageQueue {

    private final LinkedList<NetRequestMessage> messages = new LinkedList<>();

    public synchronized void add(NetRequestMessage message) {
        if (message == null) {
            return;
        }
        // Goes behind every message of the same or a higher priority.
        ListIterator<NetRequestMessage> iterator = messages.listIterator(messages.size());
        // Walks back from the tail to the last message whose priority is not lower. e.g.
        // priorities [3, 2, 2, 1] with a new 2 put it after the second 2. If there is none, the
        // cursor ends at the head.
        while (iterator.hasPrevious()) {
            if (iterator.previous().getPriority() >= message.getPriority()) {
                // previous() put the cursor before that message; next() moves it back after it,
                // where the new one goes.
                iterator.next();
                break;
            }
        }
        iterator.add(message);
    }

    /**
     * Removes and returns the head, or null when the queue is empty.
     */
    public synchronized NetRequestMessage poll() {
        return messages.poll();
    }

    public synchronized boolean isEmpty() {
        return messages.isEmpty();
    }

    /**
     * Uses NetRequestMessage.equals, which compares request ids.
     */
    public synchronized boolean contains(NetRequestMessage message) {
        return messages.contains(message);
    }
}
