/*
 * Scrolls the list back to its first row after any headers when the footer, which
 * NextPageDataListener2 turns into a back-to-top hint, is clicked.
 */
package com.es.view;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
  final NextPageDataListener2 listener;

  FooterClickListener(NextPageDataListener2 nextPageDataListener2) {
    this.listener = nextPageDataListener2;
  }

  public void onClick(View v) {
    this.listener.container.outer.listView.setSelectionAfterHeaderView();
  }
}
