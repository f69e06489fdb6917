/*
 * Receives the first page of ads for an EmbededContainer: it always stops the spinner when one was
 * given, and only on a nonzero status stores the items and calls setInteraction(0). A zero status
 * leaves the container's items unchanged.
 */
package com.es.view;

import com.es.controller.ExchangeDataRequestListener;
import com.es.model.AdItem;

import java.util.List;

/**
 * Listener for requesting data of first page.
 *
 */
class ContainerDataListener implements ExchangeDataRequestListener {
  private final ProgressWheel callback;
  final EmbededContainer container;

  ContainerDataListener(EmbededContainer embededContainer, ProgressWheel wheel) {
    this.container = embededContainer;
    this.callback = wheel;
  }

  public void dataReceived(int status, List<AdItem> newItems) {

    if (callback != null) callback.stopSpinning();
    if (status != 0) {
      container.items = newItems;
      container.setInteraction(0);
    }
  }
}
