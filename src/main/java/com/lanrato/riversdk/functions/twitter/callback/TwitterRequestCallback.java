package com.lanrato.riversdk.functions.twitter.callback;

/**
 * 
 * @Description The callback return information when login
 */
public interface TwitterRequestCallback<T> {
	/**
	 * Return request success information
	 * @param t
	 */
	public void onSuccess(T t);

	/**
	 * Returns error information
	 * @param msg
	 */
	public void onFailed(String msg);
}
