/*
 * Turns a list of strings into a row-wrapping group of TagView children and passes taps on them to
 * one listener, with the tag's position and text. setTags builds the tags and gives each one the
 * colours held at that moment. Each tag keeps its own selected state, and toggleSelectTagView
 * flips it by position. onMeasure and onLayout wrap rows by the same rule and leave an 8dp gap
 * between tags and between rows, so a change to one must be made in the other too.
 */
package com.lanrato.riversdk.core.review.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays tags out in rows, wrapping to a new row when one is full, and reports taps on them. Used as
 * a layout tag (complain_tag_group of the complaint dialog).
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Kept in step with the children: an index here is the position given to the listener. Only
     * setTags changes the list and the children, and it changes them together.
     */
    private final List<TagView> tagViews = new ArrayList<>();

    /**
     * Read when the tap happens, not when the tag is built, so a listener set after setTags still
     * gets the taps.
     */
    private TagView.OnTagClickListener onTagClickListener;

    private int tagTextColor = Color.BLACK;
    private int tagBackgroundColor = Color.WHITE;
    private int tagBorderColor = Color.LTGRAY;
    private int selectedTagTextColor = Color.WHITE;
    private int selectedTagBackgroundColor = Color.GRAY;

    /**
     * One gap in pixels, used both between tags in a row and between rows. For example, 8dp at
     * density 2.0 gives 16px.
     */
    private int spacing;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Replaces the tags with these texts, none selected.
     */
    public void setTags(List<String> tags) {
        // Both the children and the list are cleared, so positions start again at 0. A null list
        // leaves the layout empty.
        removeAllViews();
        tagViews.clear();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            // Copied per tag so that each click listener reports the index and text the tag had
            // when it was built.
            final int position = i;
            final String text = tags.get(i);
            TagView tagView = new TagView(getContext(), text);
            tagView.setColors(tagTextColor, tagBackgroundColor, tagBorderColor, selectedTagTextColor,
                    selectedTagBackgroundColor);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(position, text);
                    }
                }
            });
            tagView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagLongClick(position, text);
                    }
                    // Returning true consumes the long press, so the same touch does not also fire
                    // onTagClick.
                    return true;
                }
            });
            tagViews.add(tagView);
            addView(tagView);
        }
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public TagView getTagView(int position) {
        // Throws IndexOutOfBoundsException for a position out of range, while toggleSelectTagView
        // ignores one.
        return tagViews.get(position);
    }

    /**
     * Flips the selected state of the tag at the position.
     */
    public void toggleSelectTagView(int position) {
        if (position >= 0 && position < tagViews.size()) {
            TagView tagView = tagViews.get(position);
            tagView.setViewSelected(!tagView.getIsViewSelected());
        }
    }

    /**
     * The colour setters only store the value. Call them before setTags, or call updateTagStyle
     * afterwards, for existing tags to change.
     */
    public void setTagTextColor(int color) {
        this.tagTextColor = color;
    }

    public void setTagBackgroundColor(int color) {
        this.tagBackgroundColor = color;
    }

    public void setTagBorderColor(int color) {
        this.tagBorderColor = color;
    }

    public void setSelectedTagTextColor(int color) {
        this.selectedTagTextColor = color;
    }

    public void setSelectedTagBackgroundColor(int color) {
        this.selectedTagBackgroundColor = color;
    }

    /**
     * Applies the colours set since the tags were made to every tag.
     */
    public void updateTagStyle() {
        for (TagView tagView : tagViews) {
            tagView.setColors(tagTextColor, tagBackgroundColor, tagBorderColor, selectedTagTextColor,
                    selectedTagBackgroundColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every tag goes on a single row.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int maxLineWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Worked example: available 300, spacing 16, tag widths 120, 120, 80. The second tag
            // needs 256 and fits; the third needs 352 and starts a new row. maxLineWidth becomes
            // 256. A tag wider than the whole row still sits alone on its own row.
            int needed = lineWidth == 0 ? childWidth : lineWidth + spacing + childWidth;
            if (lineWidth > 0 && needed > available) {
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                totalHeight += lineHeight + spacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // Closes the last row, which the loop never adds. With no visible children, both width and
        // height are only the padding.
        maxLineWidth = Math.max(maxLineWidth, lineWidth);
        totalHeight += lineHeight;
        // EXACTLY takes the parent's width; otherwise the widest row plus padding is used, capped
        // by AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : maxLineWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge in the layout's own coordinates. It comes from the width actually given,
        // which can differ from the width measured.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Mirrors the wrap test in onMeasure. Because x already includes the gap after the
            // previous tag, x + childWidth matches lineWidth + spacing + childWidth there. The x >
            // paddingLeft check keeps an oversized tag from leaving an empty row.
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // Adds the gap after every tag. On a wrap, x is reset, so the gap never carries over
            // to a new row.
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
