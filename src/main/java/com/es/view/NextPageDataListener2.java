/*
 * Handles the reply to a next-page request from EmbededContainer's pagination scroll listener,
 * reaching the container through its outer field. New items that survive filtering are appended
 * both to the container's item list and to its adapter, and a view report is sent for them. When
 * nothing new survives, the scroll listener is removed, the loading icon is hidden, and the footer
 * either becomes a back-to-top control or is dropped.
 */
package com.es.view;

import android.view.View;

import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.controller.ExchangeDataRequestListener;
import com.es.controller.ReportThread;
import com.es.model.AdItem;
import com.es.view.res.StringIds;

import java.util.List;

/**
 * Listener to receive new page data and add them in to container adapter.
 * When data is received, it needs to be determined if there is new page data.
 * If no, player should be allowed to scroll back to the top.
 *
 */
class NextPageDataListener2 implements ExchangeDataRequestListener {
  final EmbededContainer.PaginationScrollListener container;

  NextPageDataListener2(com.es.view.EmbededContainer.PaginationScrollListener paginationScrollListener) {
    this.container = paginationScrollListener;
  }

  public void dataReceived(int status, List<AdItem> newItems) {

    // Stays null on a zero status, so a failed request takes the same path as an empty page.
    List<AdItem> filteredApps = null;
    if (status != 0) {
      // if everything went okay, filter the apps...
      filteredApps = this.container.outer.filterItems(newItems);
    }
    if (filteredApps != null && filteredApps.size() > 0) {
      // as long as there is something in the list, add all items that have not
      // been filtered to the existing list
      this.container.outer.items.addAll(filteredApps);
      // Both lists grow together so the stored items and the adapter's rows stay in step.
      this.container.outer.adapter.addItems(filteredApps);
      // when data is received, we need to send a view report
		ReportThread rt = new ReportThread.Builder(this.container.outer.context)
				.setAction(0)
				.setPosition(this.container.outer.items.size() - filteredApps.size())
				.setDisplayStyle(this.container.dataService.page_index
						+ this.container.outer.maxItems)
				.setType(this.container.outer.mType)
				.setItems(filteredApps)
				.setSlotId(this.container.dataService.slot_id)
				.setSessionId(this.container.dataService.sessionId)
				.build();
		if (rt != null) {
			rt.start();
		}
    } else {
      // well, there was no new data so we log this as info and do the layout
      // tricks
      ExchangeLogger.info(ExchangeConstants.LOG_TAG, "Failed to request next page.");
      // Clearing the list's scroll listener means later scrolling no longer reaches the pagination
      // listener.
      this.container.outer.listView.setOnScrollListener(null);
      this.container.outer.loadingIcon.clearAnimation();
      this.container.outer.loadingIcon.setVisibility(View.GONE);
      // now there are two possibilities, either we should keep the footer view
      // and show the text that indicates that the next click will bring the
      // player back to the top of the list - or drop the footer if the list
      // shows all items anyway
      if (this.container.outer.updateText != null
          && (this.container.outer.listView.getFirstVisiblePosition() > 0 || this.container.outer.listView
              .getLastVisiblePosition() < this.container.outer.listView.getCount() - 1)) {
    	  // Reached only when updateText exists and some row lies off screen (first visible above
    	  // 0 or last visible below count - 1); e.g. 30 rows with positions 0 to 29 all visible go
    	  // to the else branch and lose the footer.
    	  this.container.outer.updateText.setText(StringIds.footerHint(this.container.outer.context));
    	  this.container.outer.footerView.setClickable(true);
        this.container.outer.footerView.setOnClickListener(new FooterClickListener(this));
      } else {
        this.container.outer.listView.removeFooterView(this.container.outer.footerView);
      }
    }
  }
}
