/*
 * Builds, in code, one rounded panel of 160 by 80 dp pinned to the top centre of this frame,
 * holding an icon above a one-line tip. The panel's pixel size is fixed at construction and
 * exposed through getters, so the drag code can test whether the float icon is inside it.
 * showBackground and hideBackground recolour the one GradientDrawable shared by the panel.
 */
package com.lanrato.riversdk.global.floatview.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 拖动悬浮图标时显示在屏幕顶部中间的隐藏区域：把图标拖入该区域即隐藏悬浮球。
 * 图标进入区域时高亮背景。界面由代码构建，图片与文字按资源名读取，缺失时不显示。
 */
public class GlobalHiddenBar extends FrameLayout {

    private static final int AREA_WIDTH_DP = 160;
    private static final int AREA_HEIGHT_DP = 80;

    private final LinearLayout mHideView;
    private final GradientDrawable mBackground;
    private final int mAreaWidth;
    private final int mAreaHeight;

    public GlobalHiddenBar(Activity activity) {
        super(activity);
        // dp converts using the activity's display density, and the int cast drops fractions, e.g.
        // 160 dp at density 2.0 gives 320 px and 80 dp at 1.5 gives 120 px.
        mAreaWidth = dp(activity, AREA_WIDTH_DP);
        mAreaHeight = dp(activity, AREA_HEIGHT_DP);

        mHideView = new LinearLayout(activity);
        mHideView.setOrientation(LinearLayout.VERTICAL);
        mHideView.setGravity(Gravity.CENTER);
        // This is kept as a field so the highlight methods can recolour this same drawable instead
        // of building a new one.
        mBackground = new GradientDrawable();
        mBackground.setCornerRadius(dp(activity, 8));
        mBackground.setColor(Color.parseColor("#66000000"));
        mHideView.setBackground(mBackground);

        ImageView ivHide = new ImageView(activity);
        int iconId = ResourceUtils.getDrawableId(activity, "g1_sdk_floatview_hidden_icon");
        // An id of 0 means the resource is absent. The ImageView then stays empty but still takes
        // its 32 dp square.
        if (iconId != 0) {
            ivHide.setImageResource(iconId);
        }
        int iconSize = dp(activity, 32);
        mHideView.addView(ivHide, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView tvHide = new TextView(activity);
        tvHide.setTextColor(Color.WHITE);
        tvHide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvHide.setGravity(Gravity.CENTER);
        tvHide.setText(ResourceUtils.getString(activity, "g1_sdk_floatview_hidden_tip"));
        mHideView.addView(tvHide);

        LayoutParams params = new LayoutParams(mAreaWidth, mAreaHeight);
        // With top-centre gravity, the area height is measured from the top edge of this frame.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(mHideView, params);
    }

    /** 隐藏区域宽度（像素） */
    public int getHiddenAreaWidth() {
        return mAreaWidth;
    }

    /** 隐藏区域高度（像素），从屏幕顶部算起 */
    public int getHiddenAreaHeight() {
        return mAreaHeight;
    }

    /** 隐藏区域视图，用于判断是否被刘海遮挡 */
    public View getHideView() {
        return mHideView;
    }

    /** 图标进入隐藏区域时高亮 */
    public void showBackground() {
        mBackground.setColor(Color.parseColor("#CCE53935"));
        mHideView.setBackground(mBackground);
    }

    public void hideBackground() {
        // Puts back the colour that the constructor set.
        mBackground.setColor(Color.parseColor("#66000000"));
        mHideView.setBackground(mBackground);
    }

    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
