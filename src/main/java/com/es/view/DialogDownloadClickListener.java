/*
 * Handles the detail dialog's download button: it sends a report for the item, hands the item to a
 * new DownloadAgent with the dialog's style as its mode, then cancels the dialog. The agent
 * reference is not kept after construction.
 */
package com.es.view;

import android.view.View;

import com.es.common.DownloadAgent;
import com.es.controller.ExchangeDataService;
import com.es.controller.ReportThread;
import com.es.model.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * OnClickListener for the download button
 *
 */
class DialogDownloadClickListener implements View.OnClickListener {
  final StyledDownloadDialog dialog;
  private final AdItem app;
  private final int position;
  private final ExchangeDataService service;
  private final int mode;

  DialogDownloadClickListener(StyledDownloadDialog styledDownloadDialog, AdItem item, int position, ExchangeDataService service,
      int mode) {
    this.dialog = styledDownloadDialog;
    this.app = item;
    this.position = position;
    this.service = service;
    this.mode = mode;
  }

  public void onClick(View v) { 

	// add a report when started to download 
	int displayStyle = dialog.getDisplayStyle(dialog.context);
	List<AdItem> items = new ArrayList<AdItem>();
	items.add(app);
    // Action 3 is the report sent when a download starts; the item goes in as a one-element list,
    // with the display style from getDisplayStyle and the type from the dialog's style.
    ReportThread rt = new ReportThread.Builder(dialog.context)
			.setAction(3)
			.setPosition(position)
			.setDisplayStyle(displayStyle)
			.setType(dialog.style)
			.setItems(items)
			.setSlotId(service.slot_id)
			.setSessionId(service.sessionId)
			.build();
	if (rt != null) {
		rt.start();
	}
    
    // initiate the download agent for this user interaction
    new DownloadAgent(
        dialog.context,
        app,
        mode,
        position,
        service);
    // after the download has started, just hide the dialog.
    dialog.cancel();
  }
}
