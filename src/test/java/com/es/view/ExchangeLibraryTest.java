/*
 * Robolectric tests that drive the ad exchange library through its public entry points against the
 * StandInServer. These cover ExchangeViewManager.addView in three layouts, the CloudDialog and
 * ExchangeWebActivity browsers, the landing image loader and request-parameter building. setUp
 * brings a network online and builds the plain Activity that every view and dialog attaches to.
 * Loads are asynchronous, so tests wait with waitFor, which polls a condition while advancing the
 * main looper. Paging is started by scrollToEnd, which imitates the list coming to rest at its
 * last row.
 */
package com.es.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.es.common.ContextUtils;
import com.es.common.ExchangeConstants;
import com.es.common.NetworkHelper;
import com.es.common.ImageLoadTask;
import com.es.common.ParamKeys;
import com.es.model.AdItem;
import com.es.controller.ExchangeDataRequestListener;
import com.es.controller.ExchangeDataService;
import com.telvovex.StandIn;
import com.telvovex.activites.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * 广告库在应用里没有入口的几项 (列表对话框, 内嵌列表, 浏览器对话框与页面, 启动图), 经它自己的公开接口, 对着替身广告服务器。
 * 屏幕矮些, 让第一页放不下, 才会翻页。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class ExchangeLibraryTest {
	/**
	 * Plain host Activity, rebuilt for each test; started services and activities are read back
	 * from its shadow.
	 */
	Activity activity;

	@Before
	public void setUp() {
		StandIn.online();
		ExchangeConstants.ONLY_CHINESE = false; // 同应用
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Polls every 20 ms, then runs up to 100 ms of queued main-looper work so results posted back
	 * from loading threads are delivered. Fails with "timed out" once 30 seconds pass without the
	 * condition holding. An interrupted sleep is ignored and the loop just checks again.
	 */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Selecting the last position and idling makes it the visible end of the list. The registered
	 * scroll listener is then told the scroll stopped, because no real gesture ever calls it here.
	 * The list must have a scroll listener set, or this throws.
	 */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void listDialog() {
		ExchangeDataService service = new ExchangeDataService();
		new ExchangeViewManager(activity, service).addView(new FrameLayout(activity), 7);
		// addView shows the dialog itself, so the newest dialog is the one under test.
		final ExchangeListDialog dialog = (ExchangeListDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> dialog.items != null);
		assertEquals(4, dialog.items.size()); // 第 1 页 5 条, 去掉一条图片横幅
		ListView list = dialog.listView;
		View row = list.getAdapter().getView(2, null, list); // 旅行攻略: 浏览
		Button button = (Button) row.findViewById(R.id.exchange_ad_action_btn);
		assertEquals("浏览", button.getText().toString());
		// Checks that the background was inflated from the browse selector, not just that the
		// label changed.
		assertEquals(R.drawable.exchange_ad_action_browse_selector, shadowOf(button.getBackground()).getCreatedFromResId());
		list.getAdapter().getView(0, null, list).findViewById(R.id.exchange_ad_action_btn).performClick(); // 记账本: 按钮直接下载
		// The download goes to a started service, with the APK address in its "url" extra.
		assertEquals("http://ads.askapp.example/exchange/apk/jizhang.apk",
				shadowOf(activity).getNextStartedService().getStringExtra("url"));

		// Coming to rest at the end of page 1 requests page 2.
		scrollToEnd(list);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, service.page_index); // 第 2 页未到时再停一次, 不再请求
		// Page 2 adds two rows, taking the list from 4 to 6 items.
		waitFor(() -> dialog.items.size() == 6);
		scrollToEnd(list);
		// After the last page, reaching its end makes the dialog remove its scroll listener; that
		// is how the test sees paging has stopped.
		waitFor(() -> shadowOf(list).getOnScrollListener() == null);

		dialog.findViewById(R.id.exchange_back).performClick();
		// Dismissal after the back click may not be immediate, so the test waits for it.
		waitFor(() -> !ExchangeListDialog.isDialogShowing());
	}

	// 服务器要求预取: 翻到第 2 页后预取的那一批 (第 2 页) 不交给第 3 页的请求
	@Test
	public void preloadedBatchOnlyForItsPage() {
		// Calls requestDataAsyn directly, setting page_index by hand for pages 1 to 3 and
		// collecting each delivered batch in order.
		final ExchangeDataService service = new ExchangeDataService();
		service.pagination = true;
		final List<List<AdItem>> pages = new ArrayList<List<AdItem>>();
		ExchangeDataRequestListener listener = (status, items) -> pages.add(items);
		for (int page = 1; page <= 3; page++) {
			final int n = page;
			service.page_index = page;
			service.requestDataAsyn(activity, listener);
			waitFor(() -> pages.size() == n);
			// Waits until the private preloaded field holds the prefetched batch, so the page 3
			// request is made while that batch is present.
			if (page == 2) waitFor(() -> ReflectionHelpers.getField(service, "preloaded") != null);
		}
		// With 5 ads on page 1, page 2 holds the remaining 3; page 3 must come back empty rather
		// than receiving the prefetched batch.
		assertEquals(3, pages.get(1).size());
		assertEquals(0, pages.get(2).size()); // 8 条广告, 第 3 页没有
	}

	@Test
	public void inlineList() {
		LinearLayout parent = new LinearLayout(activity);
		activity.setContentView(parent);
		// In this layout addView puts a ListView straight into the given parent as its first
		// child.
		new ExchangeViewManager(activity, new ExchangeDataService()).addView(parent, 8);
		final ListView list = (ListView) parent.getChildAt(0);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(5 + 1, list.getCount()); // 第 1 页 5 条, 加页脚
		scrollToEnd(list);
		// Reaching the end loads page 2: 7 ads plus the footer.
		waitFor(() -> list.getCount() == 7 + 1);
		View row = list.getAdapter().getView(5, null, list); // 健身助手 → 落地页
		assertEquals("健身助手", ((TextView) row.findViewById(R.id.exchange_name)).getText().toString());
		// The landing page opens in a LandingWebViewDialog shown over the activity.
		row.performClick();
		LandingWebViewDialog landing = (LandingWebViewDialog) ShadowDialog.getLatestDialog();
		assertTrue(landing.isShowing());
		android.webkit.WebView web = (android.webkit.WebView) landing.findViewById(R.id.exchange_webview);
		assertEquals("http://ads.askapp.example/exchange/page/jianshen.html", shadowOf(web).getLastLoadedUrl());
		list.getAdapter().getView(6, null, list).performClick(); // 客服热线: 只拨号, 由用户确认
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// 文字链横幅: 广告的字号不在字号表里, 仍看得见
	@Test
	public void textLinkBanner() {
		final FrameLayout parent = new FrameLayout(activity);
		new ExchangeViewManager(activity, new ExchangeDataService()).addView(parent, 5);
		// The banner view is added only once ad data has arrived, so a child means loading
		// finished.
		waitFor(() -> parent.getChildCount() > 0);
		TextView text = (TextView) ((ViewFlipper) parent.getChildAt(0)).getCurrentView();
		assertEquals("旅行攻略，说走就走", text.getText().toString());
		// A size of 0 would draw nothing, which is what this rules out when the ad's size has no
		// table entry.
		assertTrue(text.getTextSize() > 0);
	}

	// SDK 29 起普通应用读设备号抛 SecurityException: 其余参数照样要有
	@Test
	public void requestParamsWithoutDeviceId() {
		// Denies READ_PHONE_STATE so reading the device id fails; building the parameters must
		// still finish and include the OS version.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertTrue(ContextUtils.buildRequestParams(activity).has(ParamKeys.OS_VERSION));
	}

	@Test
	public void browserDialog() {
		CloudDialog dialog = new CloudDialog(activity, "http://ads.askapp.example/exchange/page/lvxing.html");
		dialog.show();
		assertEquals("http://ads.askapp.example/exchange/page/lvxing.html", shadowOf(dialog.webView).getLastLoadedUrl());
		// Robolectric never finishes loading a page, so the test calls the WebViewClient's
		// onPageFinished itself; the loading view must then be hidden.
		shadowOf(dialog.webView).getWebViewClient().onPageFinished(dialog.webView, "http://ads.askapp.example/exchange/page/lvxing.html");
		assertEquals(View.INVISIBLE, dialog.loadingView.getVisibility());
		dialog.findViewById(R.id.exchange_cancel).performClick();
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void webActivity() {
		Intent intent = new Intent(activity, ExchangeWebActivity.class).putExtra("url", "http://ads.askapp.example/exchange/page/dushu.html")
				.putExtra("options", new ExchangeOptions().setShowImage(true));
		ExchangeWebActivity web = Robolectric.buildActivity(ExchangeWebActivity.class, intent).setup().get();
		assertEquals("http://ads.askapp.example/exchange/page/dushu.html", shadowOf(web.webView).getLastLoadedUrl());
		// Network images stay blocked while the page loads and are unblocked by onPageFinished.
		assertTrue(web.webView.getSettings().getBlockNetworkImage());
		shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "http://ads.askapp.example/exchange/page/dushu.html");
		assertFalse(web.webView.getSettings().getBlockNetworkImage());
		web.findViewById(R.id.exchange_cancel).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void landingImageWithFileCache() {
		final ImageView image = new ImageView(activity);
		final List<List<AdItem>> ended = new ArrayList<List<AdItem>>();
		ImageLoadTask.showLandingImage(image, activity, new ExchangeDataService(), new ImageLoadTask.LandingListener() {
			public void onEnd(List<AdItem> data) {
				ended.add(data);
			}

			public void onFailed(int error) {
				fail("landing failed " + error);
			}
		});
		// The image view stays hidden until a landing image has actually been loaded.
		assertEquals(View.GONE, image.getVisibility());
		waitFor(() -> !ended.isEmpty());
		// onEnd receives the 5 items of page 1 together with the shown image.
		assertEquals(5, ended.get(0).size());
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		// The image is also kept in a file cache keyed by its address, which loadCachedImage reads
		// back.
		assertNotNull(NetworkHelper.loadCachedImage(activity, "http://ads.askapp.example/exchange/img/landing.png"));
		assertNotNull(NetworkHelper.loadImage(activity, "http://ads.askapp.example/exchange/img/landing")); // 末段没有扩展名

		// 服务器没给启动图: 也要告诉调用方
		final List<Integer> failed = new ArrayList<Integer>();
		// Clears landing_image before the result reaches the loader, so the loader gets data
		// without a landing image and must call onFailed instead of onEnd.
		ImageLoadTask.showLandingImage(image, activity, new ExchangeDataService() {
			public void requestDataAsyn(Context context, final ExchangeDataRequestListener listener) {
				super.requestDataAsyn(context, (status, items) -> {
					landing_image = null;
					listener.dataReceived(status, items);
				});
			}
		}, new ImageLoadTask.LandingListener() {
			public void onEnd(List<AdItem> data) {
				fail("no landing image");
			}

			public void onFailed(int error) {
				failed.add(error);
			}
		});
		waitFor(() -> !failed.isEmpty());
	}
}
