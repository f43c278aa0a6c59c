package com.lanrato.riversdk.functions.line.model;

/**
 * 
 * @Description The results status codes when profile requested
 */
public class LineStatusCode {
	/** line login request success */
	public static final int SUCCESS = 1;
	/** line login request failed */
	public static final int FAILED = 0;
	/** line login request cancel */
	public static final int CANCEL = -1;
}
