/*
 * Receives the banner's ad data: a zero status is only logged; otherwise the items are filtered
 * into adList, wrapped in a new AdDataSet that becomes the banner's loader, and the flipper is
 * built when at least one ad survives.
 */
package com.es.view;

import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.controller.AdDataSet;
import com.es.controller.ExchangeDataRequestListener;
import com.es.model.AdItem;

import java.util.List;

class AdDataListener implements ExchangeDataRequestListener {
  final AdBanner banner;

  AdDataListener(AdBanner adBanner) {
    this.banner = adBanner;
  }

  public void dataReceived(int status, List<AdItem> items) {
    if(status == 0)
    {
        ExchangeLogger.debug(ExchangeConstants.LOG_TAG, "failed to get request data");
    }
    else
    {
        banner.adList = banner.filterAds(items);
        // The loader is replaced even when the filtered list is empty, though nothing is built in
        // that case.
        banner.adLoader = new AdDataSet(banner.adList);
        if (banner.adList != null && banner.adList.size() != 0)
            banner.buildFlipper(banner.container);
    }
  }
}
