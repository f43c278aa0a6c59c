/*
 * Integer status codes for Facebook-related results: cancel, failure, success and app not
 * installed.
 */
package com.lanrato.riversdk.functions.facebook.model;

public class FBStatusCode {
		
		public static final int CANCEL = - 1;
		public static final int FAILED = 0;
		public static final int SUCCESS = 1;
		public static final int NOT_INSTALL_APP = -2;
	}
