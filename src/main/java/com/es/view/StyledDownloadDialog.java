/*
 * Shows one ad item's details (developer, name, optional size, scrollable description and icon) in
 * a dialog with download and cancel buttons. The constructor fills the views from the AdItem and
 * wires DialogDownloadClickListener, which reports and starts the download, and DownloadDialogCancelListener,
 * which just cancels. The style value is kept for getDisplayStyle, which the download listener
 * reads when building its report.
 */
package com.es.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.common.ExchangeConstants;
import com.es.common.ImageLoadTask;
import com.es.common.ParamKeys;
import com.es.common.ExchangeUtils;
import com.es.controller.ExchangeDataService;
import com.es.model.AdItem;
import com.es.view.res.LayoutIds;
import com.es.view.res.ViewIds;

/**
 * Custom dialog class to display the application detailed information and ask the user to download it
 *
 */
public class StyledDownloadDialog extends Dialog {

	static int counter;
	Context context;
	int style;

	public StyledDownloadDialog(Context context, 
			AdItem item, 
			int style,
			int position,
			ExchangeDataService dataService,
			int theme) {
		super(context, theme);
		this.context = context;
		this.style = style;

		this.setContentView(LayoutIds.detailDialog(context));
		((TextView) findViewById(ViewIds.detailDeveloper(context))).setText(ParamKeys.DEVELOPER_LABEL+item.developer);
		((TextView) findViewById(ViewIds.detailName(context))).setText(ParamKeys.NAME_LABEL+item.title);
		TextView sizeView = (TextView) findViewById(ViewIds.detailSize(context));
		// When ExchangeConstants.show_size is off the size row is removed from the layout (GONE)
		// instead of being left blank.
		if (ExchangeConstants.show_size) {
			sizeView.setText(ExchangeUtils.formatSize(context, item.size));
		} else {
			sizeView.setVisibility(View.GONE);
		}
		
		((TextView) findViewById(ViewIds.detailDescription(context))).setText(item.description);
		((TextView) findViewById(ViewIds.detailDescription(context))).setMovementMethod(ScrollingMovementMethod
				.getInstance());
		ImageView mImageView = (ImageView) findViewById(ViewIds.detailIcon(context));
		ImageLoadTask richLoader = new ImageLoadTask(context, mImageView, item.iconUrl);
		richLoader.start();
		
		((Button) findViewById(ViewIds.detailDownload(context)))
				.setOnClickListener(new DialogDownloadClickListener(this, item, position, dataService, style));
		((Button) findViewById(ViewIds.detailCancel(context)))
				.setOnClickListener(new DownloadDialogCancelListener(this));
	}
	
	/**
	 * Maps the stored style, not the context argument, to a display style: 4, 5 and 7 give 3 and
	 * anything else gives 2, e.g. style 5 yields 3 and style 1 yields 2.
	 */
	int getDisplayStyle(Context context)
	{
		int defaultStyle = 2;
		switch (style) {
		case 4:
		case 5:
			defaultStyle = 3;
			break;

		case 7:
			defaultStyle = 3;
			break;

		default:
			break;
		}
		return defaultStyle;
	}
}
