/*
 * A grid that puts itself in multi-choice modal mode in each constructor and attaches its own
 * listener for the contextual action mode. The listener stores the current ActionMode in the outer
 * field mMode from its callbacks, and finishActionMode later closes the stored mode. When the mode
 * is destroyed, the listener clears the grid's checked items. An OnActionItemClickListener can be
 * stored through its setter; it takes a list of photo id strings.
 */
package com.zenvazo.mountain_collector.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailGridView extends GridView {

    private Context mContext;

    public ThumbnailGridView(Context context) {
        super(context);
        mContext = context;
        setChoiceMode(CHOICE_MODE_MULTIPLE_MODAL);

        setMultiChoiceModeListener(new ThumbnailMultiChoiceModeListener());
    }

    public ThumbnailGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setChoiceMode(CHOICE_MODE_MULTIPLE_MODAL);

        setMultiChoiceModeListener(new ThumbnailMultiChoiceModeListener());
    }

    public ThumbnailGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setChoiceMode(CHOICE_MODE_MULTIPLE_MODAL);

        setMultiChoiceModeListener(new ThumbnailMultiChoiceModeListener());
    }


    /**
     * Shared by the inner listener, which assigns it, and finishActionMode, which ends it.
     */
    private ActionMode mMode;

    private class ThumbnailMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

        private List<String> mPhotoIDList;

        /**
         *
         * @param mode The ActionMode representing the mode
         * @param menu The menu from which ActionItems can be added
         * @return {@code true} if the mode should be created, {@code false} if entering this
         *         mode should be aborted.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
            Log.d("__DEBUG__", "onPrepareActionMode actionMode: " + actionMode);
            Log.d("__DEBUG__", "onPrepareActionMode menu: " + menu);
            // Records the mode so finishActionMode can close it later.
            mMode = actionMode;
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode,
                final MenuItem menuItem) {
            Log.d("__DEBUG__", "onActionItemClicked actionMode: " + actionMode);
            Log.d("__DEBUG__", "onActionItemClicked menuItem: " + menuItem);
            mMode = actionMode;
            menuItem.getItemId();
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode actionMode) {
            Log.d("__DEBUG__", "onDestroyActionMode actionMode: " + actionMode);
            mMode = actionMode;
            // Unchecks every item, so the next action mode starts with nothing selected.
            clearChoices();
        }

        @Override
        public void onItemCheckedStateChanged(
                final ActionMode actionMode, final int position, final long id,
                final boolean checked) {
        }

        private void setSubTitle(final ActionMode actionMode) {
        }

    }

    /**
     * Needs a mode to have been recorded in mMode by one of the listener callbacks first.
     */
    public void finishActionMode() {
        mMode.finish();
    }

    public interface OnActionItemClickListener {
        public void onAddAlbumClick(final ArrayList<String> photoIDList);
    }

    private OnActionItemClickListener mOnActionItemClickListener;

    public void setOnActionItemClickListener(
            final OnActionItemClickListener onActionItemClickListener) {
        mOnActionItemClickListener = onActionItemClickListener;
    }

}
