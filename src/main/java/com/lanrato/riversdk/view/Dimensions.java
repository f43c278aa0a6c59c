package com.lanrato.riversdk.view;

/**
 * 视图大小
 */
public class Dimensions {
	
	/**
	 * Plain public fields with no checks, so any int value, including zero or negative, is
	 * accepted as a size.
	 */
	public int width; // 视图宽度
	public int height; // 视图高度
}
