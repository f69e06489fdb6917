/*
 * Handles the reply to a next-page request from LoadMoreScrollListener. It first clears the
 * loading flag, then filters the new items against those already shown. A zero status or an empty
 * result ends paging: the scroll listener is detached, the footer spinner stops, and the footer
 * either becomes a scroll-to-top hint or is removed. Otherwise the items are appended and a report
 * is started for them.
 */
package com.es.view;

import android.view.View;

import com.es.model.AdItem;
import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.controller.ExchangeDataRequestListener;
import com.es.controller.ReportThread;
import com.es.view.res.StringIds;

import java.util.List;

class NextPageDataListener implements ExchangeDataRequestListener {
    final ExchangeListDialog.LoadMoreScrollListener loadMoreListener;

    NextPageDataListener(ExchangeListDialog.LoadMoreScrollListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void dataReceived(int status, List<AdItem> items) {
        List<AdItem> filterItems = null;
        // Cleared even on failure; paging still stops there because the scroll listener is removed
        // below.
        loadMoreListener.loading = false;
        if (status != 0) {
            filterItems = loadMoreListener.dialog.filterItems(items);
        }

        if (filterItems == null || filterItems.size() <= 0) {
            ExchangeLogger.log(ExchangeConstants.LOG_TAG,
                    "Failed to request next page.");
            loadMoreListener.dialog.listView.setOnScrollListener(null);
            loadMoreListener.dialog.footerImage.clearAnimation();
            loadMoreListener.dialog.footerImage.setVisibility(View.GONE);

            // The hint stays only when the whole list is not in view. For example, count 30 with
            // last visible 12 keeps it, while a list showing rows 0 to 9 of a count of 10 drops
            // the footer.
            if (loadMoreListener.dialog.footerText != null
                    && (loadMoreListener.dialog.listView
                    .getFirstVisiblePosition() > 0 || loadMoreListener.dialog.listView
                    .getLastVisiblePosition() < loadMoreListener.dialog.listView
                    .getCount() - 1)) {
                loadMoreListener.dialog.footerText.setText(StringIds
                        .footerHint(loadMoreListener.dialog.context));
                loadMoreListener.dialog.footerView.setClickable(true);
                loadMoreListener.dialog.footerView
                        .setOnClickListener(new ScrollToTopClickListener(this));
            } else {
                loadMoreListener.dialog.listView
                        .removeFooterView(loadMoreListener.dialog.footerView);
            }

        } else {
            // Appending to dialog.items lets later filtering treat these items as already shown.
            loadMoreListener.dialog.items.addAll(filterItems);
            loadMoreListener.dialog.adapter.addItems(filterItems);
            // Position is the index of the first new item: 20 shown and 8 new gives 28 - 8 = 20.
            // pageIndex is pre-incremented, so from 5 the first appended page reports 6.
            ReportThread thread = new ReportThread.Builder(
                    loadMoreListener.dialog.context).setType(0).setPosition(
                    loadMoreListener.dialog.items.size() - filterItems.size())
                    .setPageIndex(
                            ++loadMoreListener.dialog.pageIndex)
                    .setStyle(7)
                    .setItems(filterItems)
                    .setSlotId(
                            loadMoreListener.dataService.slot_id)
                    .setSessionId(
                            loadMoreListener.dataService.sessionId)
                    .build();

            if (thread != null) {
                thread.start();
            }
        }
    }
}
