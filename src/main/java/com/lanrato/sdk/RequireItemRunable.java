/*
 * Runnable that logs and then passes its product list and item type to SqUtil.uiRequireItemPrice
 * when run.
 */
package com.lanrato.sdk;

import android.util.Log;

import java.util.List;

public class RequireItemRunable implements Runnable
{
	private List<String> list;
	/**
	 * Stays 1 unless SetItemType is called before run, since run reads it then.
	 */
	private int itemType = 1;

	public RequireItemRunable(List<String> productList)
	{
		list = productList;
	}

	public void SetItemType(int type)
	{
		itemType = type;
	}

	@Override
	public void run() {
		Log.i(AtlasPluginDemoActivity.TAG, "RequireItemRunable run----------------");
		SqUtil.uiRequireItemPrice(list, itemType);
	}
}
