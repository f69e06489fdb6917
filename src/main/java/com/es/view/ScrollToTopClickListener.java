/*
 * Scrolls the list dialog back to its first row when the end-of-list footer hint is clicked.
 */
package com.es.view;

import android.view.View;

class ScrollToTopClickListener implements View.OnClickListener {
    final NextPageDataListener nextPageListener;

    ScrollToTopClickListener(NextPageDataListener nextPageListener) {
        this.nextPageListener = nextPageListener;
    }

    @Override
    public void onClick(View v) {
        nextPageListener.loadMoreListener.dialog.listView
                .setSelectionAfterHeaderView();
    }
}
