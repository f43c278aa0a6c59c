/*
 * Callback interface reporting whether the user meets the required age.
 */
package com.lanrato.riversdk.agegate;

public interface AgeGateListener {
    void satifyRequiredAge();
    void underRequiredAge();
}
