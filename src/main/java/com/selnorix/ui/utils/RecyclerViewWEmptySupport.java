/*
 * setAdapter moves one data observer from the old adapter to the new one. Later full changes,
 * inserts and removes trigger a recheck of the item count, and so do setting the adapter and
 * setting the empty view.
 */
package com.selnorix.ui.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

// A RecyclerView that shows its empty view while its adapter has no items.
public class RecyclerViewWEmptySupport extends RecyclerView {

    private View emptyView;

    /**
     * Moves and in-place range changes keep the count, so these three callbacks cover every change
     * that can empty or fill the list.
     */
    private AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewWEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewWEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering stops the old adapter's later changes from toggling this list's empty
        // view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Registering fires no callback for items already there, so the count is checked now.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            // Needs both the empty view and an adapter. With 0 items the empty view shows; with 3
            // items it turns GONE and takes no layout space.
            emptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
