/*
 * Holds the shared log tag that AndroidToUnity writes its Log lines under.
 */
package com.alvelor.mysdk;

public class JavaContext {
	public static final String TAG = "JavaContext";
}
