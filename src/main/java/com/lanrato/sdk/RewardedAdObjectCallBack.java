/*
 * Callback base class with empty methods for ad loading, playing, closing and errors, so
 * subclasses override only the ones they need.
 */
package com.lanrato.sdk;

public class RewardedAdObjectCallBack {
	public void CheckLoading(int lastLoadingTime){}
	public void LoadingAds(){}
	public void CloseAds(){}
	public void PlayErorr(int errCode){};
	public void PlayComplete(){};
	public void LoadError(int erCode){};
	public void Playing(){};
}
