/*
 * Places ads in the app's UI for a requested layout type. addView first stores the layout type and
 * keywords on the shared data service, then the switch picks a banner, list dialog, embedded list
 * or text-link banner.
 */
package com.es.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.es.controller.ExchangeDataService;

/**
 * 把广告放进应用的界面：按布局类型建立横幅、列表对话框或内嵌列表
 */
public class ExchangeViewManager {
	private Context context;
	private ExchangeDataService dataService;

	public ExchangeViewManager(Context context, ExchangeDataService dataService) {
		this.context = context;
		this.dataService = dataService;
	}

	/**
	 * @param layoutType 6 图片横幅, 7 列表对话框, 8 内嵌列表, 其它为文字链横幅
	 */
	public void addView(ViewGroup parent, int layoutType, String... keywords) {
		// Set before the switch, so whichever view is built receives a service that already
		// carries this type and these keywords.
		dataService.layoutType = layoutType;
		dataService.keywords = keywords;
		switch (layoutType) {
		case 6:
			new AdBannerView(context, parent, layoutType, dataService);
			break;
		case 7:
			ExchangeListDialog.showList(context, dataService, null);
			break;
		case 8:
			// The new ListView is added to parent before EmbededContainer is given it.
			ListView listView = new ListView(context);
			parent.addView(listView);
			new EmbededContainer(context, parent, listView, dataService, null);
			break;
		default:
			new AdBanner(context, parent, layoutType, 0, dataService, 0);
			break;
		}
	}

	public interface AdapterListener {
		void onFitType(View itemView, FitType fitType);
	}

	public enum FitType {
		DOWNLOAD, OPEN, BROWSE, PHONE
	}
}
