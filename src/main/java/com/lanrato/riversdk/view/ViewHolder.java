/*
 * Public fields group a tag, the View it is shown with and an icon Bitmap.
 */
package com.lanrato.riversdk.view;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 视图配置Model
 */
public class ViewHolder<T extends View> {
	public String tag;
	
	/**
	 * 关联显示的view
	 */
	public View view; 
	
	/**
	 * icon的bitmap
	 */
	public Bitmap icon;
	
}
