/*
 * Stand-in for a speed-dial button library (not served): a column of the child buttons it holds
 * in the layout, each with its label (its content description) beside it, under one main button
 * that opens and closes it. See README, "Stand-ins".
 */
package ch.berta.fabio.fabspeeddial;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabMenu extends LinearLayout {
    private final FloatingActionButton mainButton;
    private boolean open;

    public FabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        mainButton = new FloatingActionButton(context);
        mainButton.setImageResource(android.R.drawable.ic_input_add);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (open) close(); else open();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View button = getChildAt(i);
            removeViewAt(i);
            TextView label = new TextView(getContext());
            label.setText(button.getContentDescription());
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(0xE6FFFFFF);
            label.setPadding(12, 4, 12, 4);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            row.addView(label);
            row.addView(button, button.getLayoutParams());
            addView(row, i);
        }
        addView(mainButton);
        close();
    }

    public void open() {
        setChildrenVisibility(View.VISIBLE);
        open = true;
    }

    public void close() {
        setChildrenVisibility(View.GONE);
        open = false;
    }

    private void setChildrenVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mainButton) getChildAt(i).setVisibility(visibility);
        }
    }
}
