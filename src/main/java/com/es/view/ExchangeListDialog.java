/*
 * Full-screen translucent dialog that shows a scrolling list of ad items, with the newest one held
 * in a static field that showList replaces on each call. Data either comes in through showList,
 * where setData filters it and builds the list at once, or is fetched after the show animation
 * ends, with FirstPageDataListener as the callback. Once setupList has run, LoadMoreScrollListener
 * asks for further pages when scrolling stops near the end, and NextPageDataListener either
 * appends them or retires the footer. Dismissal goes through playDismissAnimation; the window
 * closes only when DismissAnimationListener sees the animation end.
 */
package com.es.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.model.AdItem;
import com.es.common.ContextUtils;
import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.controller.ExchangeDataRequestListener;
import com.es.controller.ExchangeDataService;
import com.es.controller.MoreFinishListener;
import com.es.controller.ReportThread;
import com.es.view.res.AnimationIds;
import com.es.view.res.LayoutIds;
import com.es.view.res.StringIds;
import com.es.view.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class ExchangeListDialog extends Dialog {
    /**
     * setData replaces a null service with a new ExchangeDataService, so code running after
     * setData can rely on this being set.
     */
    ExchangeDataService dataService = null;
    /**
     * Set by a back press while the dismiss animation runs, and cleared by
     * DismissAnimationListener; while it is true, back presses are reported unhandled.
     */
    boolean dismissing = false;

    /**
     * The window's android.R.id.content container. The dismiss animation runs on it, while the
     * show animation runs on layout.
     */
    private ViewGroup contentView;
    private RelativeLayout layout;

    ListView listView;
    private Animation showAnimation;
    private Animation loadMoreAnimation;

    private ExchangeViewManager.AdapterListener adapterListener = null;
    Context context;

    /* list data*/
    ExchangeListController adapter;  // ListView适配器
    ProgressWheel progressWheel = null;

    /**
     * Newest dialog built by showList; dismiss sets it back to null, and isDialogShowing reads it.
     */
    private static ExchangeListDialog instance = null;

    /* views */
    View footerView;
    /**
     * Footer text, which NextPageDataListener replaces with the hint string when no more pages
     * arrive.
     */
    TextView footerText;
    /**
     * Footer spinner, animated from initViews until NextPageDataListener clears and hides it.
     */
    ImageView footerImage;

    /* data */
    List<AdItem> items;

    /* page */
    int pageIndex = 5;

    /**
     * -1 before setData, 0 when the first page still has to be fetched, and 1 once the given items
     * were set up. LoadAnimationListener fetches only when this is not 1.
     */
    int dataState = -1;
    ExchangeDataRequestListener pageListener;


    /**
     * 不允许直接创建对象
     */
    private ExchangeListDialog(Context context) {
        // The theme follows ExchangeConstants.full_screen. The window is then stretched to fill
        // the screen, and initViews must run before setData, which uses listView and
        // progressWheel.
        super(context,
                ExchangeConstants.full_screen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                        : android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.height = LayoutParams.FILL_PARENT;
        layoutParams.width = LayoutParams.FILL_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(layoutParams);

        initViews(context);

        pageListener = new FirstPageDataListener(this);
    }

    /**
     * Builds a new list from srcList without items of type 1 and without items whose identifier
     * matches one already in items, ignoring case. For example, if items holds "A" and the source
     * holds "a" and "B", only "B" is kept. Entries are checked only against items and not against
     * each other, so repeats inside srcList survive. When items is null, as setData leaves it,
     * only the type filter applies.
     */
    List<AdItem> filterItems(List<AdItem> srcList) {
        List<AdItem> destList = new ArrayList<AdItem>();

        for (AdItem item : srcList) {
            if (item.type == 1) {
                continue;
            }

            if (containsIdentifier(item.identifier, items)) {
                continue;
            }

            destList.add(item);
        }

        if (ExchangeConstants.DEBUG_MODE) {
            StringBuilder sbuilder = new StringBuilder();
            StringBuilder srcBuilder = new StringBuilder();
            for (AdItem item : destList) {
                sbuilder.append(item.title);
                sbuilder.append(", ");
            }

            for (AdItem item : srcList) {
                srcBuilder.append(item.title);
                srcBuilder.append(", ");
            }

            // Debug mode logs the titles of the incoming list, each followed by a comma and a
            // space.
            ExchangeLogger.log(ExchangeConstants.LOG_TAG,
                    "Showing next page data, before filtered: " + srcBuilder.toString());
        }

        return destList;
    }

    /**
     * Inflates the layout into the window and builds the progress wheel, the show animation, the
     * dismiss handler, the footer with its running spinner, and the fit-type listener. The footer
     * is only created here; setupList attaches it to the list.
     */
    private void initViews(Context context) {
        this.context = context;
        layout = (RelativeLayout) View.inflate(this.context,
                LayoutIds.exchangeListLayout(this.context), null);
        getWindow().setContentView(layout,
                new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));

        listView = (ListView) layout.findViewById(ViewIds.listView(this.context));
        // Looked up after the content view is set; playDismissAnimation animates this container.
        contentView = (ViewGroup) findViewById(android.R.id.content);

        progressWheel = new ProgressWheel(this.context, layout);
        if (ExchangeConstants.show_progress_wheel) {
            progressWheel.show();
        }

        /* animations */
        showAnimation = AnimationUtils.loadAnimation(context,
                AnimationIds.showAnimation(context));
        // LoadAnimationListener shows the wheel and fetches the first page around this animation
        // unless data is already in place.
        showAnimation.setAnimationListener(new LoadAnimationListener(this));

        /* buttons */
        layout.findViewById(ViewIds.dismissButton(this.context))
                .setOnClickListener(new DismissClickListener(this));

        setCancelable(true);

        /* footer view */
        footerView = createFooterView();
        footerText = (TextView) footerView
                .findViewById(ViewIds.updateText(context));
        footerImage = (ImageView) footerView
                .findViewById(ViewIds.loadingImage(context));
        loadMoreAnimation = AnimationUtils.loadAnimation(context,
                AnimationIds.loadingAnimation(context));
        footerImage.startAnimation(loadMoreAnimation);

        adapterListener = new FitTypeAdapterListener(this);
    }

    /**
     * If the network-state permission is granted and no network is up, only a long toast appears.
     * Without that permission the network check is skipped. Otherwise a dialog that is still
     * showing is dismissed, with any failure only logged, and a new dialog is created, filled and
     * shown.
     */
    public static void showList(Context context,
                                ExchangeDataService dataService, List<AdItem> items) {

        if (ContextUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")
                && !ContextUtils.isNetworkAvailable(context)) {
            String text = context.getResources().getString(
                    StringIds.networkErrorText(context));
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        if (ExchangeListDialog.instance == null || !ExchangeListDialog.instance.isShowing()) {

        } else {
            try {
                ExchangeListDialog.instance.dismiss();
            } catch (Exception e) {
                ExchangeLogger.log(ExchangeConstants.LOG_TAG,
                        "Reset list dialog...", e);
            }
        }

        ExchangeListDialog.instance = new ExchangeListDialog(context);
        ExchangeListDialog.instance.setData(dataService, items);
        ExchangeListDialog.instance.show();
    }

    public static boolean isDialogShowing() {
        return ExchangeListDialog.instance != null
                && ExchangeListDialog.instance.isShowing();
    }

    /**
     * Returns false for a null identifier or for a null or empty list. Entries with a null or
     * empty identifier are skipped, so they never count as matches.
     */
    private static boolean containsIdentifier(String identifier, List<AdItem> items) {
        if (identifier == null || items == null || items.size() < 1) {
            return false;
        }

        for (AdItem item : items) {
            if (TextUtils.isEmpty(item.identifier)) {
                continue;
            }

            if (identifier.equalsIgnoreCase(item.identifier)) {
                return true;
            }
        }

        return false;
    }

    private View createFooterView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(LayoutIds.loadingFooter(context), null);
    }

    /**
     * The footer is added hidden and unclickable. The scroll listener is attached and the
     * service's page_index is reset to 0, then a report for the current items is started using
     * pageIndex, which starts at 5.
     */
    final void setupList() {
        this.footerView.setVisibility(View.INVISIBLE);
        this.footerView.setClickable(false);
        this.listView.addFooterView(this.footerView);

        adapter = new ExchangeListController(listView,
                this.context, LayoutIds.listItem(context), false,
                this.items, 7, this.dataService);
        adapter.setAdapterListener(adapterListener);

        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener(this.dataService);
        if (this.listView != null) {
            this.listView.setOnScrollListener(loadMoreScrollListener);
            this.dataService.page_index = 0;
        }

        ReportThread reportThread = new ReportThread.Builder(this.context)
                .setType(0).setPosition(0)
                .setPageIndex(this.pageIndex)
                .setStyle(7).setItems(this.items)
                .setSlotId(this.dataService.slot_id)
                .setSessionId(this.dataService.sessionId).build();

        if (reportThread != null) {
            reportThread.start();
        }
    }

    /**
     * A fresh animation is loaded on each call. The window stays up until DismissAnimationListener
     * dismisses it at the animation's end.
     */
    final void playDismissAnimation() {
        Animation dismissAnimation = AnimationUtils.loadAnimation(context,
                AnimationIds.dismissAnimation(context));
        dismissAnimation
                .setAnimationListener(new DismissAnimationListener(this));
        contentView.startAnimation(dismissAnimation);
    }

    /**
     * Clears items and detaches the adapter, then chooses a load path. With no items, or no
     * session id on the service, dataState becomes 0 and nothing is built yet; the request comes
     * after show(). Otherwise the items are filtered, dataState becomes 1, the wheel hides and
     * setupList runs at once.
     */
    public void setData(ExchangeDataService dataService, List<AdItem> items) {
        this.dataService = dataService;
        if (this.dataService == null) {
            this.dataService = new ExchangeDataService();
        }
        this.items = null;

        this.listView.setAdapter(null);

        if (items == null || items.size() <= 0
                || TextUtils.isEmpty(this.dataService.sessionId)) {
            this.items = null;
            dataState = 0;

            // A session id is kept only when usable items arrived with it.
            if (!TextUtils.isEmpty(this.dataService.sessionId)) {
                this.dataService.sessionId = "";
            }
        } else {
            this.items = filterItems(items);

            dataState = 1;
            this.progressWheel.hide();
            setupList();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clearing the field makes isDialogShowing report false, and lets showList skip its
        // dismiss step next time.
        ExchangeListDialog.instance = null;
    }

    /**
     * Back is handled here rather than by the default cancel. The first press while the dialog
     * shows sets dismissing, starts the animation and reports the key as handled. Later presses,
     * or presses while hidden, return false without calling super. Other keys get the default
     * handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (isShowing()) {
                    if (dismissing) {
                        dispatched = false;
                    } else {
                        synchronized (this) {
                            dismissing = true;
                            playDismissAnimation();
                        }
                        dispatched = true;
                    }
                } else {
                    dispatched = false;
                }
                break;
            default:
                dispatched = super.dispatchKeyEvent(event);
                break;
        }

        return dispatched;
    }

    @Override
    public void show() {
        super.show();

        // Starts after super.show(), so LoadAnimationListener's start and end hooks fire while the
        // dialog is visible.
        this.layout.startAnimation(this.showAnimation);
    }

    public static MoreFinishListener moreFinishListener;

    public class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        // the enclosing dialog, reached from NextPageDataListener
        final ExchangeListDialog dialog = ExchangeListDialog.this;
        // true while a next-page request is pending (NextPageDataListener clears it), or once every row fits on screen
        boolean loading;
        ExchangeDataService dataService;

        public LoadMoreScrollListener(ExchangeDataService dataService) {
            this.loading = false;
            this.dataService = dataService;
        }

        /**
         * Marks the service as paginating and advances page_index: values below 1 are first raised
         * to 1, so 0 becomes 2 and 2 becomes 3. It sets loading before the asynchronous request,
         * and NextPageDataListener receives the reply.
         */
        public void requestNextPage() {
            NextPageDataListener pageListener = new NextPageDataListener(this);
            this.dataService.pagination = true;

            if (this.dataService.page_index < 1) {
                this.dataService.page_index = 1;
            }
            this.dataService.page_index++;
            this.loading = true;
            this.dataService.requestDataAsyn(ExchangeListDialog.this.context, pageListener);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing in this class clears the flag set here, so a list that fits on screen never
            // asks for more pages.
            if (firstVisibleItem == 0 && visibleItemCount == totalItemCount) {
                this.loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The first scroll-state change after loading reveals the footer. A request goes out
            // only once scrolling is idle and the last visible position is within 2 of the count;
            // for example, last visible 20 with count 22 triggers it.
            if (this.loading) {
                return;
            }

            if (footerView.getVisibility() != View.VISIBLE) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setClickable(false);
            }

            if (Math.abs(listView.getLastVisiblePosition() - listView.getCount()) <= 2 && scrollState == SCROLL_STATE_IDLE) {
                ExchangeLogger.log(ExchangeConstants.LOG_TAG, "requesting next page...");
                requestNextPage();
            }
        }
    }
}
