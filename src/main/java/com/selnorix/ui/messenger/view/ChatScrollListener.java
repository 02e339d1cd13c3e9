/*
 * Reports the list's scroll position after every onScrolled callback, reading positions from the
 * LinearLayoutManager given to the constructor rather than from the RecyclerView passed in. The
 * layout manager must be the one attached to the list. Exactly one Listener method fires per
 * scroll event.
 */
package com.selnorix.ui.messenger.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

// Tells the listener whether the chat list is scrolled to its top, its bottom or in between.
public class ChatScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private Listener listener;

    public ChatScrollListener(LinearLayoutManager layoutManager, Listener listener) {
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The first fully visible position is -1 when no item is fully visible, for example on an
        // empty list, so "<= 0" treats that as the top too. When the whole list fits on screen,
        // top wins over bottom.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
            listener.onTopOffListMessage();
        } else if (layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            listener.onBottomOffListMessage();
        } else {
            listener.onMiddleOffListMessage();
        }
    }

    public interface Listener {
        void onTopOffListMessage();

        void onMiddleOffListMessage();

        void onBottomOffListMessage();
    }
}
