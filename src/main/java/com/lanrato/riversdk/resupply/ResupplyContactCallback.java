package com.lanrato.riversdk.resupply;

/**
 * Adds a fourth outcome, onContactService, to the resupply callback.
 */
public interface ResupplyContactCallback<T> extends ResupplyCallback<T> {

    void onContactService();

}
