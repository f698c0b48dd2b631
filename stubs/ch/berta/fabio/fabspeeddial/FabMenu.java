/*
 * Stand-in for a speed-dial button library (not served): a column of the child buttons it holds
 * in the layout, under one main button that opens and closes it. See README, "Stand-ins".
 */
package ch.berta.fabio.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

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
