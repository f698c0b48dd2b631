/*
 * A FrameLayout that implements Checkable by keeping a checked flag and drawing it as a border.
 * Checking sets the foreground to a new outlined drawable, and unchecking removes it. toggle flips
 * the flag through setChecked, so both paths update the border the same way.
 */
package com.zenvazo.mountain_collector.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.zenvazo.mountain_collector.R;

public class CheckableLayout extends FrameLayout implements Checkable {
    private boolean mChecked;
    /**
     * Kept so that setChecked can pass a Context to the inner drawable when it builds the accent
     * colour.
     */
    private Context mContext;
    public CheckableLayout(Context context) {
        super(context);
        mContext = context;
    }

    public CheckableLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
    }

    public CheckableLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        // A new drawable is built on every check, and passing null to setForeground clears the
        // border.
        setForeground(checked?new CheckDrawable(mContext):null);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    private class CheckDrawable extends GradientDrawable {

        public CheckDrawable(Context context) {
            // Only a stroke is set, 10 pixels wide, so the default rectangle draws as a frame over
            // the children with no fill.
            setStroke(10, ContextCompat.getColor(context,R.color.colorAccent));
        }
    }
}
