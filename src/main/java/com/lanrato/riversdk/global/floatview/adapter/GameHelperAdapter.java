/*
 * Renders a list of menu function entries as RecyclerView tiles, each showing a localized name, an
 * optional red dot and a Glide-loaded icon, and forwards tile clicks to an optional listener. The
 * layout and view ids are resolved by name through ResourceUtils at runtime. The click handler is
 * attached only while binding and only when a listener is set, so setOnItemClickListener must be
 * called before rows are bound.
 */
package com.lanrato.riversdk.global.floatview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.agegate.ItemClickListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.List;
import java.util.Map;

public class GameHelperAdapter extends RecyclerView.Adapter<GameHelperAdapter.GameHelperHolder> {

    /**
     * Kept by reference as passed in; item count and binding read it directly.
     */
    private List<MenuFunctionInfo> mData;
    private Context mContext;
    private ItemClickListener<MenuFunctionInfo> mListener;

    public GameHelperAdapter(Context context, List<MenuFunctionInfo> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Rows already bound get the handler only when they are rebound.
     */
    public void setOnItemClickListener(ItemClickListener<MenuFunctionInfo> listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final GameHelperHolder viewHolder, int position) {
        // Reads the holder's adapter position rather than the position argument.
        final MenuFunctionInfo functionInfo = mData.get(viewHolder.getAdapterPosition());
        // Default text, replaced below when the map has a non-empty entry for the app language;
        // e.g. map {"en": "Help"} with language "en" shows "Help", while a missing "fr" key keeps
        // this default.
        viewHolder.tvFunctionName.setText(functionInfo.getFUNCTION_LANG_NAME_CHOOSE());
        Map<String, String> function_lang_name = functionInfo.getFUNCTION_LANG_NAME();
        if (function_lang_name != null) {
            String lang_name = function_lang_name.get(UserInfoStore.getInstance().getAppLanguage());
            if (!TextUtils.isEmpty(lang_name)) {
                viewHolder.tvFunctionName.setText(lang_name);
            }
        }
        // Only the exact string "1" shows the dot; both branches set visibility so a recycled row
        // never carries the previous item's state.
        if ("1".equals(functionInfo.getHAS_RED_POINT())) {
            viewHolder.ivRedPoint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivRedPoint.setVisibility(View.GONE);
        }
        final String function_icon = functionInfo.getFUNCTION_ICON();
        // With an empty icon URL no load is started and the ImageView is left as it was.
        if (!TextUtils.isEmpty(function_icon)) {
            // The placeholder drawable is looked up by resource name on every bind.
            Drawable placeholder = mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext, "g1_sdk_game_helper_item_bg"));
            Glide.with(mContext).load(function_icon)
                    .apply(new RequestOptions().placeholder(placeholder))
                    .into(viewHolder.ivFunctionLogo);
        }
        if (mListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported to the monitor before the listener runs.
                    RiverDataMonitor.getInstance().trackViewClick(this,v);
                    // Passes the position at click time, which can differ from the one at bind if
                    // items have moved.
                    mListener.onItemClick(viewHolder.itemView, functionInfo, viewHolder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public GameHelperHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Parent is given for layout params but not attached, since RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_game_helper_item"), viewGroup, false);
        return new GameHelperHolder(mContext, view);
    }

    /**
     * Caches the three tile views, found by resource name so no generated R ids are needed.
     */
    public static class GameHelperHolder extends RecyclerView.ViewHolder {
        ImageView ivFunctionLogo;
        TextView tvFunctionName;
        ImageView ivRedPoint;

        public GameHelperHolder(Context context, View view) {
            super(view);
            tvFunctionName = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_funciton_name"));
            ivFunctionLogo = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "iv_function_logo"));
            ivRedPoint = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));
        }
    }
}
