/*
 * Handles the first-page reply: the progress wheel is hidden whatever the status, and only a
 * nonzero status filters the items into the dialog and builds the list.
 */
package com.es.view;

import com.es.model.AdItem;
import com.es.controller.ExchangeDataRequestListener;

import java.util.List;

class FirstPageDataListener implements ExchangeDataRequestListener {
    final ExchangeListDialog dialog;

    FirstPageDataListener(ExchangeListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void dataReceived(int status, List<AdItem> items) {
        if (this.dialog.progressWheel != null) {
            this.dialog.progressWheel.hide();
        }

        if (status != 0) {
            this.dialog.items = dialog.filterItems(items);
            dialog.setupList();
        }
    }

}
