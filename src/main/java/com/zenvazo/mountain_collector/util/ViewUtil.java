package com.zenvazo.mountain_collector.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    public interface RecursionAction {
        void run(View childView);
    }

    /**
     * Runs the action on the view and on every view below it.
     */
    public static void recursion(View view, RecursionAction action) {
        action.run(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursion(group.getChildAt(i), action);
            }
        }
    }
}
