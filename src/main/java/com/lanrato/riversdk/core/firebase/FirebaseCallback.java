package com.lanrato.riversdk.core.firebase;

/**
 * ResultCallback under the name the device report uses; any FirebaseCallback can be passed where a
 * ResultCallback is expected.
 */
public interface FirebaseCallback<T> extends ResultCallback<T> {
}
