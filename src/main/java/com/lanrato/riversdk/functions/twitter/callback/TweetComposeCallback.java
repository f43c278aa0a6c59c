package com.lanrato.riversdk.functions.twitter.callback;

import com.lanrato.riversdk.callback3.ResultCallback;

/**
 * 
 * @Description The tweet compose callback return information
 */
public interface TweetComposeCallback<T> extends ResultCallback<T> {
	/**
	 * Return tweet compose success information 
	 * @param t
	 */
	public void onSuccess(T t);
	
	/**
	 * Return tweet compose cancel information
	 */
	public void onCancel();
	
	/**
	 * Return tweet compose failed information
	 * @param status
	 * @param msg
	 */
	public void onFailed(int status, String msg);
}
