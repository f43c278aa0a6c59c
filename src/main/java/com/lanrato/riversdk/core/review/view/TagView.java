/*
 * A TextView with fixed padding and 13sp text. Its look is rebuilt by applyStyle from the stored
 * colours whenever the selected state or the colours change. The nested listener interface is what
 * TagContainerLayout calls back through, with the tag's position and text.
 */
package com.lanrato.riversdk.core.review.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One selectable tag of a TagContainerLayout: a rounded, bordered label whose colours follow its
 * selected state.
 */
public class TagView extends TextView {

    /**
     * Changed only through setViewSelected. TagContainerLayout flips it through
     * toggleSelectTagView.
     */
    private boolean isViewSelected = false;

    private int tagTextColor = Color.BLACK;
    private int tagBackgroundColor = Color.WHITE;
    private int tagBorderColor = Color.LTGRAY;
    private int selectedTagTextColor = Color.WHITE;
    private int selectedTagBackgroundColor = Color.GRAY;

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int horizontal = dp(10);
        int vertical = dp(5);
        setPadding(horizontal, vertical, horizontal, vertical);
        // Run here as well so the tag has its default background and text colour before any
        // setColors call.
        applyStyle();
    }

    /**
     * Converts dp to pixels and truncates the result. For example, 10dp at density 2.75 is 27.5,
     * giving 27px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public boolean getIsViewSelected() {
        return isViewSelected;
    }

    public void setViewSelected(boolean selected) {
        this.isViewSelected = selected;
        applyStyle();
    }

    public void setColors(int textColor, int backgroundColor, int borderColor, int selectedTextColor,
                          int selectedBackgroundColor) {
        this.tagTextColor = textColor;
        this.tagBackgroundColor = backgroundColor;
        this.tagBorderColor = borderColor;
        this.selectedTagTextColor = selectedTextColor;
        this.selectedTagBackgroundColor = selectedBackgroundColor;
        applyStyle();
    }

    private void applyStyle() {
        // A new drawable is made on each call, so no background is shared between tags.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(14));
        if (isViewSelected) {
            background.setColor(selectedTagBackgroundColor);
            // The stroke uses the fill colour, so a selected tag shows no separate border and
            // tagBorderColor applies only when unselected.
            background.setStroke(dp(1), selectedTagBackgroundColor);
            setTextColor(selectedTagTextColor);
        } else {
            background.setColor(tagBackgroundColor);
            background.setStroke(dp(1), tagBorderColor);
            setTextColor(tagTextColor);
        }
        setBackground(background);
    }

    /**
     * Taps on a tag of the layout, with the tag's position and text.
     */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }
}
