/*
 * Inflates an item layout once and stores the holder in the root view's tag, so a recycled row
 * gives back the same holder with its cached child views. The string tag is a separate label kept
 * on the holder itself.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder {
	private SparseArray<View> views;
	
	private String tag;
	private View rootView;
	
	
	private CommonViewHolder(Context context,ViewGroup parent, int layoutId, int position){
		views = new SparseArray<View>();
		rootView = LayoutInflater.from(context).inflate(layoutId, parent,false);
		rootView.setTag(this);
	}
	
	/**
	 * A non-null convertView must carry a holder in its tag, as set by the constructor.
	 */
	public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position){
		if(convertView == null){
			return new CommonViewHolder(context, parent, layoutId, position);
		}
		return (CommonViewHolder)convertView.getTag();
	}
	
	public String getTag(){
		return tag;
	}
	
	public <T extends View> T findViewById(int viewId){
		View view = views.get(viewId);
		if(view == null){
			view = rootView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T)view;
	}
	
	public View getRootView(){
		return rootView;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	
}
