/*
 * Scrolls the list back to its first row after any headers when the footer, which
 * ContainerNextPageListener turns into a back-to-top hint, is clicked.
 */
package com.es.view;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
  final ContainerNextPageListener listener;

  FooterClickListener(ContainerNextPageListener nextPageListener) {
    this.listener = nextPageListener;
  }

  public void onClick(View v) {
    this.listener.scrollListener.outer.listView.setSelectionAfterHeaderView();
  }
}
