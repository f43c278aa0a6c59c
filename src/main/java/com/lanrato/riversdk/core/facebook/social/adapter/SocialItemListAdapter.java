/*
 * Binds a list of menu item descriptors to rows of an adapter-backed list. Each row shows an icon
 * and a label looked up by resource name, a highlighted background and selector when checked, and
 * a dot when flagged. The adapter keeps the caller's list itself rather than a copy, so edits to
 * it appear once the list view is told to refresh.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemViewParams;

import java.util.List;

public class SocialItemListAdapter extends BaseAdapter {
	public static final String TAG = "SocialItemListAdapter";
	private Context mContext;
	private List<SocialItemViewParams> mItemViewParamsList;
	
	public SocialItemListAdapter(Context mContext, List<SocialItemViewParams> mItemViewParamsList) {
		this.mContext = mContext;
		this.mItemViewParamsList = mItemViewParamsList;
	}

	@Override
	public int getCount() {
		return mItemViewParamsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemViewParamsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes whenever items are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SocialItemViewParams item = (SocialItemViewParams)getItem(position);
		
		if(convertView==null)
		{
			// Only a missing row is inflated. A reused row keeps its views, which are looked up
			// again below on every call.
			convertView = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_item_view"), null);
		}
		
		FrameLayout frameLayout = (FrameLayout)(convertView.findViewById(ResourceUtils.getResourceId(mContext, "fl_item")));
		ImageView imageView = (ImageView)(convertView.findViewById(ResourceUtils.getResourceId(mContext, "iv_icon")));
		TextView textView = (TextView)(convertView.findViewById(ResourceUtils.getResourceId(mContext, "tv_item_text")));
		ImageView imageViewSelector = (ImageView)(convertView.findViewById(ResourceUtils.getResourceId(mContext, "iv_item_selector")));
		ImageView imageViewPoint = (ImageView)(convertView.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point")));
		
		imageView.setImageResource(ResourceUtils.getDrawableId(mContext, item.getItemIconRes()));
		textView.setText(ResourceUtils.getString(mContext, item.getItemNameRes()));
		
		// Both branches set every styled property, so a recycled row never keeps the look of the
		// item it showed before.
		if(item.isChecked())
		{
			frameLayout.setBackgroundColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_fl_fb_content_area_bg")));
			textView.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_item_text_checked")));
			imageViewSelector.setVisibility(View.VISIBLE);
		}
		else
		{
			frameLayout.setBackgroundColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_white")));
			textView.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "i1_sdk_fb_social_item_text_normal")));
			imageViewSelector.setVisibility(View.INVISIBLE);
		}
		// INVISIBLE rather than GONE keeps the dot's space, so rows lay out the same whether or
		// not it shows.
		if(item.isShowRedpoint())
		{
			imageViewPoint.setVisibility(View.VISIBLE);
		}
		else
		{
			imageViewPoint.setVisibility(View.INVISIBLE);
		}
		// The row's tag is replaced with the item's view-tag string, so this tag never holds a
		// view holder.
		convertView.setTag(item.getViewTag());
		
		return convertView;
	}
	
	
}
