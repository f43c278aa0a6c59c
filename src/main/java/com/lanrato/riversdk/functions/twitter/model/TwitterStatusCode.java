package com.lanrato.riversdk.functions.twitter.model;

/**
 * 
 * @Description The Twitter status code
 */
public final class TwitterStatusCode {
	/** tweet compose request success */
	public final static int SUCCESS = 1;
	/** tweet compose request cancel */
	public final static int CANCEL = 0;
	/** tweet compose request failed */
	public final static int FAILED = -1;
	/** tweet compose request error */
	public final static int ERROR = -2;
}
