package com.zenvazo.mountain_collector.RecyclerList;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's android:listDivider under every visible child and reserves the same height
 * below each item, so drawing and spacing stay in step.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    public DividerItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // Theme drawable for android:listDivider; its intrinsic height is both the reserved gap
        // and the drawn height.
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
    }

    /**
     * Draw dividier line between items.
     * Note: Draw them at the bottom of top items, not top of bottom items.
     * Should be called from {@link androidx.recyclerview.widget.RecyclerView.ItemDecoration#onDraw(Canvas, RecyclerView, RecyclerView.State)}.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts below the child's bottom margin, which puts it in the gap that getItemOffsets
            // reserves.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Set offsets for each item.
     * The divider height is reserved at the bottom of each item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only a bottom offset is reserved, and every item gets it, including the last one.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
