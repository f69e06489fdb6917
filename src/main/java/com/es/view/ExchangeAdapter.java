/*
 * Binds AdItem rows into list views, with an optional cached header at position 0. getView reuses
 * rows through a ViewHolder stored as the view tag and fills the image, texts and button for the
 * item. It also tells the optional AdapterListener which kind of action the row offers. The button
 * gets a DownloadClickListener and the whole row an ItemClickListener; both listeners read context
 * and dataService from this adapter.
 */
package com.es.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.model.AdItem;
import com.es.common.ContextUtils;
import com.es.common.ExchangeConstants;
import com.es.common.NetworkHelper;
import com.es.common.ImageLoadTask;
import com.es.common.ExchangeUtils;
import com.es.controller.ExchangeClickHandler;
import com.es.controller.ExchangeDataService;
import com.es.view.res.DrawableIds;
import com.es.view.res.LayoutIds;
import com.es.view.res.StringIds;
import com.es.view.res.ViewIds;

import java.util.List;

public class ExchangeAdapter extends ArrayAdapter<AdItem>{
	/**
	 * When set, ItemClickListener passes row taps to this handler instead of reporting them.
	 */
	public ExchangeClickHandler clickListener = null;
	
	Context context;
	private int layoutRes;
	private boolean showHeader;
	/**
	 * Raw type code that spanForType turns into a slot index; ExchangeListController passes its
	 * position here.
	 */
	private int spanType;
	private View headerView;
	ExchangeDataService dataService;
	private ExchangeViewManager.AdapterListener adapterListener = null;
	boolean clicked = false;
	
	public ExchangeAdapter(Context context, int resource,
			List<AdItem> items, int layoutRes, boolean showHeader, int spanType,
            ExchangeDataService dataService) {
        super(context, resource, items);
        this.context = context;
        this.layoutRes = layoutRes;
        this.showHeader = showHeader;
        this.spanType = spanType;
        this.dataService = dataService;
    }
	
	/**
	 * Maps a type code to the value that ItemClickListener reports: 8 gives 1, 7 and 9 give 2, and
	 * any other code, for example 0 or -1, gives 3.
	 */
	private static int spanForType(int type) {
		int span;
		switch(type) {
			case 8:
				span = 1;
				break;
			case 7:
				span = 2;
				break;
			case 9:
				span = 2;
				break;
			default:
				span = 3;
		}
		return span;
	}
	
	/**
	 * Returns null when showHeader is off. Otherwise it inflates the header once and returns the
	 * same view on later calls.
	 */
	public View createHeaderView() {
		View view = null;
		if(showHeader) {
			if(headerView == null) {
				LayoutInflater inflater =
				    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				view = inflater.inflate(LayoutIds.headerLayout(context), null);
				headerView = view;
			} else {
				view = headerView;
			}
		}
		return view;
	}

	public void setAdapterListener(ExchangeViewManager.AdapterListener listener) {
		adapterListener = listener;
	}
	
	@Override
	public long getItemId(int position) {
		AdItem item = getItem(position);
		return item.getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		LayoutInflater inflater =
				    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = convertView;
		// Positions are not shifted for the header, so with showHeader on, position 0 renders the
		// header in place of item 0.
		if(showHeader && position == 0) {
			view = createHeaderView();
		} else {
			// A recycled view without a tag, such as the header, cannot be rebound, so a new row
			// is inflated.
			if (convertView == null || convertView.getTag() == null) {
				view = inflater.inflate(layoutRes, parent, false);
				
				holder = new ViewHolder();
				
				holder.image = (ImageView)view.findViewById(ViewIds.imageId(context));
				holder.openType = (TextView)view.findViewById(ViewIds.openTypeId(context));
		        holder.desc = (TextView)view.findViewById(ViewIds.descId(context));
		        holder.name = (TextView)view.findViewById(ViewIds.nameId(context));
		        holder.size = (TextView)view.findViewById(ViewIds.sizeId(context));
		        holder.button = (Button)view.findViewById(ViewIds.fitTypeButton(context));
		        
		        view.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			AdItem item = getItem(position);
			
			// The placeholder goes in first so a recycled row never shows the previous item's
			// image while the new one loads; a cache hit replaces it immediately.
			if(holder.image != null) {
				holder.image.setImageDrawable(
						context.getResources().getDrawable(
								DrawableIds.placeholderImage(context)));
				Drawable icon = NetworkHelper.loadCachedImage(context, item.imageUrl);
				if(icon != null) {
					holder.image.setImageDrawable(icon);
				} else {
					new ImageLoadTask(context, holder.image, item.imageUrl, true).start();
				}
			}
			if(holder.openType != null) {
				// Installed items read open, action types 2, 3 and 4 read browse, and all others
				// read download. A non-empty buttonText then replaces the label for items that are
				// not installed.
				if (item.installed) {
					holder.openType.setText(StringIds.openText(context));
				} else if (item.actionType == 3 ||
						item.actionType == 2 ||
						item.actionType == 4) {
					holder.openType.setText(
							StringIds.browseText(context));
				} else {
					holder.openType.setText(
							StringIds.downloadText(context));
				}
				if(!item.installed && item.buttonText != null && !item.buttonText.isEmpty()) {
					holder.openType.setText(item.buttonText);
				}
			}
			if(holder.desc != null)
				holder.desc.setText(item.description);
			if(holder.name != null) 
				holder.name.setText(item.title);
			if(ExchangeConstants.show_size) {
				if(holder.size != null)
					holder.size.setText(ExchangeUtils.format(context, item.size));
			} else {
				if(holder.size != null)
					holder.size.setVisibility(View.GONE);
			}
			if(holder.name != null) 
				holder.name.setText(item.title);
			
			DownloadClickListener buttonListener = new DownloadClickListener(this, item, position);
			
			if(holder.button != null) {
				// Unlike openType, the button checks the device for the package instead of using
				// item.installed.
				if (ContextUtils.isPackageInstalled(item.packageName, context)) {
					holder.button.setText(StringIds.openText(context));
					if(adapterListener!=null) {
						adapterListener.onFitType(
								view, 
								ExchangeViewManager.FitType.OPEN);
					}
				} else if (item.actionType == 3 ||
						item.actionType == 2 ||
						item.actionType == 4) {
					holder.button.setText(
							StringIds.browseText(context));
					// A url whose scheme is telephone, in any letter case, is reported as PHONE;
					// any other browse url is reported as BROWSE.
					String scheme = Uri.parse(item.url).getScheme();
					if(scheme != null &&
							scheme.equalsIgnoreCase("telephone")) {
						if(adapterListener!=null) {
							adapterListener.onFitType(
									view, ExchangeViewManager.FitType.PHONE);
						}
					} else {
						if(adapterListener!=null) {
							adapterListener.onFitType(
									view, ExchangeViewManager.FitType.BROWSE);
						}
					}
				} else {
					holder.button.setText(
							StringIds.downloadText(context));
					if(adapterListener!=null) {
						adapterListener.onFitType(
								view, ExchangeViewManager.FitType.DOWNLOAD);
					}
				}
				
				holder.button.setOnClickListener(buttonListener);
			}

			// For example, spanType 7 makes row taps report 2 as the slot index.
			int fitType = spanForType(spanType); 
			
			view.setOnClickListener(new ItemClickListener(this, item, position, fitType));
		}
		
		return view;
	}
	
	/**
	 * A field is null when the row layout lacks that view, which every bind step checks.
	 */
	static class ViewHolder {
        ImageView image;
        TextView openType;
        TextView desc;
        TextView name;
        TextView size;
        Button button;
    }
}
