/*
 * Builds an embedded list of ad items inside a given container. The constructor clears the data
 * service's session id, optionally shows a progress wheel, starts an asynchronous request with a
 * ContainerDataListener and prepares a loading footer. Once items is filled, setInteraction
 * attaches the footer and a list controller, starts a report thread for page 0, sizes the
 * container and installs PaginationScrollListener. That listener asks the shared
 * ExchangeDataService for more pages when the user stops near the end of the list, and filterItems
 * drops next-page items already shown or of type 1.
 */
package com.es.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.es.model.AdItem;
import com.es.common.ContextUtils;
import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.common.ParamKeys;
import com.es.common.ExchangeUtils;
import com.es.controller.ExchangeDataService;
import com.es.controller.ReportThread;
import com.es.view.res.AnimationIds;
import com.es.view.res.LayoutIds;
import com.es.view.res.StringIds;
import com.es.view.res.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EmbededContainer
{
    public int mType;
    /**
     * Items currently shown; must be non-null before setInteraction, resizeContainer or
     * filterItems run, as each iterates or sizes it.
     */
    List<AdItem> items;
    Context context;
    ListView listView;
    ExchangeListController adapter;
    ImageView loadingIcon;
    TextView updateText;
    View footerView;
    int maxItems;
    private View container;
    private ExchangeViewManager.AdapterListener adapterListener;
    private ExchangeDataService dataService;

    public EmbededContainer(Context context, ViewGroup parent, ListView listView, ExchangeDataService dataService, ExchangeViewManager.AdapterListener adapterListener)
    {
        mType = 8;
        maxItems = 5;
        container = parent;
        this.context = context;
        this.listView = listView;
        this.dataService = dataService;
        this.adapterListener = adapterListener;
        // A non-empty session id is reset to empty; a null one stays null, since TextUtils.isEmpty
        // treats null as empty.
        if(!TextUtils.isEmpty(dataService.sessionId))
            dataService.sessionId = "";
        ProgressWheel progressWheel = new ProgressWheel(context, parent);
        if(ExchangeConstants.show_progress_wheel)
            progressWheel.show();
        ContainerDataListener dataListener = new ContainerDataListener(this, progressWheel);
        dataService.requestDataAsyn(context, dataListener);
        setupFooterView();
    }

    /**
     * this is used to filter out items, when pagination.
     * @param nextPageItems original items to filter
     * @return filtered items
     */
    final List<AdItem> filterItems(List<AdItem> nextPageItems) {

        List<AdItem> filteredItems = new ArrayList<AdItem>();

        for (AdItem newItem : nextPageItems)
        {
            // Type 1 items are always dropped from next pages.
            if(newItem.type == 1)
                continue;

            // Kept unless a shown item has the same identifier, compared case-insensitively; null
            // identifiers are always kept, and repeats inside nextPageItems are not removed.
            if(!containsIdentifier(newItem.identifier, items))
            {
                filteredItems.add(newItem);
            }
        }

        // Debug-only logging of titles before and after filtering; the result is unaffected.
        if(ExchangeConstants.DEBUG_MODE)
        {
            StringBuilder filteredSb = new StringBuilder();
            StringBuilder unfilteredSb = new StringBuilder();

            for(AdItem item : filteredItems)
                filteredSb.append(item.title).append(", ");

            for(AdItem item : nextPageItems)
                unfilteredSb.append(item.title).append(", ");

            ExchangeLogger.info(ExchangeConstants.LOG_TAG, "Showing next page data, before filtered: " + unfilteredSb.toString());
            ExchangeLogger.info(ExchangeConstants.LOG_TAG, "Showing next page data, after filtered: " + filteredSb.toString());

        } 

        return filteredItems;
    }

    private void setupFooterView()
    {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(LayoutIds.loadingFooter(context), null);
        updateText = (TextView)footerView.findViewById(ViewIds.updateText(context));
        String now = ExchangeUtils.formatNow();

        SpannableString ss = new SpannableString(ParamKeys.UPDATED_AT_LABEL + now);

        // smaller gray text for everything after the 4-character label
        float fontSizeInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F, context.getResources().getDisplayMetrics());
        ss.setSpan(new AbsoluteSizeSpan((int) fontSizeInPixels), 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        updateText.setText(ss);

        loadingIcon = (ImageView)footerView.findViewById(ViewIds.loadingImage(context));
        // The rotation starts while the icon is hidden, so it is already spinning when the scroll
        // listener makes it visible.
        loadingIcon.setVisibility(View.GONE);
        Animation rotation = AnimationUtils.loadAnimation(context, AnimationIds.loadingAnimation(context));
        loadingIcon.startAnimation(rotation);
    }

    private static boolean containsIdentifier(String identifier, List<AdItem> list)
    {
        // A null identifier never matches; entries with an empty identifier are skipped rather
        // than compared.
        if(identifier != null)
        {
            for(AdItem item: list)
            {
                if(TextUtils.isEmpty(item.identifier) || !identifier.equalsIgnoreCase(item.identifier))
                    continue;
                return true;
            }

        }
        return false;
    }

    private void resizeContainer()
    {
        // Rows are capped at the item count: with a limit of 3 and 2 items the height is dpToPx(2
        // * (CONTAINER_HEIGHT + 1)); an empty list gives height 0.
        int rows = ExchangeConstants.CONTAINER_LIST_COUNT;
        if(rows > items.size())
            rows = items.size();
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = ContextUtils.dpToPx(rows * (ExchangeConstants.CONTAINER_HEIGHT + 1), context);
        container.setLayoutParams(layoutParams);
    }

    public void setInteraction(int i)
    {
        footerView.setVisibility(View.VISIBLE);
        listView.addFooterView(footerView);
        adapter = new ExchangeListController(listView, context, LayoutIds.listItem(context), false, items, 8, dataService);
        if(adapterListener != null)
            adapter.setAdapterListener(adapterListener);
        // Reports action 0 for page 0 with the current items, slot id and session id; start is
        // skipped if the builder yields null.
        ReportThread reportThread = new ReportThread.Builder(context).setAction(0).setPage(0).setMaxItems(maxItems).setType(mType).setItems(items).setSlotId(dataService.slot_id).setSessionId(dataService.sessionId).build();
        if(reportThread != null)
            reportThread.start();
        // The container is shrunk to fit its rows only when auto-expansion is turned off.
        if(!ExchangeConstants.CONTAINER_AUTOEXPANDED)
            resizeContainer();
        PaginationScrollListener scrollListener = new PaginationScrollListener(dataService);
        if(listView != null)
        {
            listView.setOnScrollListener(scrollListener);
            dataService.page_index = 0;
        }
    }

    public class PaginationScrollListener implements AbsListView.OnScrollListener
    {
        final EmbededContainer outer = EmbededContainer.this;
        /**
         * Set once the whole list fits on screen and never cleared, after which scroll events
         * neither show the loading footer nor request pages.
         */
        private boolean allItemsVisible;
        ExchangeDataService dataService;

        /**
         * this is a scroll listener to check item visibility
         * that implements data pagination
         * @param service 
         */
        public PaginationScrollListener(ExchangeDataService service)
        {
            this.allItemsVisible = false;
            this.dataService = service;
        }

    
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // True when the first row is at the top and every row, footer included, is visible at
            // once.
            if(firstVisibleItem == 0 && visibleItemCount == totalItemCount)
                allItemsVisible = true;
        }
    
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(!allItemsVisible) {
                // Only the first scroll switches the footer from the update time to the loading
                // icon and text; later scrolls leave it as is.
                if(loadingIcon.getVisibility() != View.VISIBLE)
                {
                    loadingIcon.setVisibility(View.VISIBLE);
                    updateText.setText(StringIds.loading(context));
                }
                // getCount includes the footer, so with 11 items plus footer (count 12) an idle
                // stop with last visible position 10 or more loads; every such stop calls
                // loadNextPage again.
                if(Math.abs(listView.getLastVisiblePosition() - listView.getCount()) <= 2 && scrollState ==  AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
                {
                    loadNextPage();
                }
            }
        }
    
        public void loadNextPage()
        {
            ContainerNextPageListener pageListener = new ContainerNextPageListener(this);
            // Sets the shared pagination flag, then clamps page_index to at least 1 and adds 1:
            // after setInteraction resets it to 0, requests go for 2, 3, 4 and so on.
            dataService.pagination = true;
            if(dataService.page_index < 1)
                dataService.page_index = 1;
            dataService.page_index = 1 + dataService.page_index;
            // The response goes to a ContainerNextPageListener holding this scroll listener.
            dataService.requestDataAsyn(EmbededContainer.this.context, pageListener);
        }
    }
}
