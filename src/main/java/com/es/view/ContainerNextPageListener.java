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
class ContainerNextPageListener implements ExchangeDataRequestListener {
  final EmbededContainer.PaginationScrollListener scrollListener;

  ContainerNextPageListener(EmbededContainer.PaginationScrollListener paginationScrollListener) {
    this.scrollListener = paginationScrollListener;
  }

  public void dataReceived(int status, List<AdItem> newItems) {

    // Stays null on a zero status, so a failed request takes the same path as an empty page.
    List<AdItem> filteredApps = null;
    if (status != 0) {
      // if everything went okay, filter the apps...
      filteredApps = this.scrollListener.outer.filterItems(newItems);
    }
    if (filteredApps != null && filteredApps.size() > 0) {
      // as long as there is something in the list, add all items that have not
      // been filtered to the existing list
      this.scrollListener.outer.items.addAll(filteredApps);
      // Both lists grow together so the stored items and the adapter's rows stay in step.
      this.scrollListener.outer.adapter.addItems(filteredApps);
      // when data is received, we need to send a view report
		ReportThread rt = new ReportThread.Builder(this.scrollListener.outer.context)
				.setAction(0)
				.setPosition(this.scrollListener.outer.items.size() - filteredApps.size())
				.setDisplayStyle(this.scrollListener.dataService.page_index
						+ this.scrollListener.outer.maxItems)
				.setType(this.scrollListener.outer.mType)
				.setItems(filteredApps)
				.setSlotId(this.scrollListener.dataService.slot_id)
				.setSessionId(this.scrollListener.dataService.sessionId)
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
      this.scrollListener.outer.listView.setOnScrollListener(null);
      this.scrollListener.outer.loadingIcon.clearAnimation();
      this.scrollListener.outer.loadingIcon.setVisibility(View.GONE);
      // now there are two possibilities, either we should keep the footer view
      // and show the text that indicates that the next click will bring the
      // player back to the top of the list - or drop the footer if the list
      // shows all items anyway
      if (this.scrollListener.outer.updateText != null
          && (this.scrollListener.outer.listView.getFirstVisiblePosition() > 0 || this.scrollListener.outer.listView
              .getLastVisiblePosition() < this.scrollListener.outer.listView.getCount() - 1)) {
    	  // Reached only when updateText exists and some row lies off screen (first visible above
    	  // 0 or last visible below count - 1); e.g. 30 rows with positions 0 to 29 all visible go
    	  // to the else branch and lose the footer.
    	  this.scrollListener.outer.updateText.setText(StringIds.footerHint(this.scrollListener.outer.context));
    	  this.scrollListener.outer.footerView.setClickable(true);
        this.scrollListener.outer.footerView.setOnClickListener(new FooterClickListener(this));
      } else {
        this.scrollListener.outer.listView.removeFooterView(this.scrollListener.outer.footerView);
      }
    }
  }
}
