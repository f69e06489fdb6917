/*
 * Exercises the ad banner on the question details screen. Each test may change the static
 * ExchangeConstants, then calls open, which builds the activity and waits for the banner's first
 * child. It then clicks the banner's switcher and follows the dialog, landing page or download
 * service that appears. Outcomes are checked through the service intents started and through the
 * reports the ad server lists. waitFor comes from ExchangeLibraryTest.
 */
package com.telvovex.activites;

import static com.es.view.ExchangeLibraryTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.es.common.DownloadingService;
import com.es.common.ExchangeConstants;
import com.es.view.LandingWebViewDialog;
import com.es.view.StyledDownloadDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvovex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** 问题详情页头部的广告横幅 (广告库 com.es 唯一的入口), 对着替身广告服务器 */
@RunWith(RobolectricTestRunner.class)
public class QuestionAdTest {
	QuestionCommentsActivity activity;
	ViewGroup banner;

	@Before
	public void setUp() {
		StandIn.online();
	}

	/**
	 * The banner is filled asynchronously, so open returns only once it has at least one child.
	 */
	void open() {
		activity = Robolectric.buildActivity(QuestionCommentsActivity.class).setup().get();
		banner = (ViewGroup) activity.findViewById(R.id.ad_banner);
		waitFor(() -> banner.getChildCount() > 0);
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
		// ExchangeConstants fields are static, so values a test changed would leak into later
		// tests unless they are reset to 10000 and false here.
		ExchangeConstants.REFRESH_INTERVAL = 10000;
		ExchangeConstants.USE_SIMPLE_DIALOG = false;
		if (activity != null) appVisible(false); // 横幅的翻转线程不随页面结束, 窗口不可见时它不再翻
	}

	/** Robolectric 不把窗口可见告诉视图 (getWindowVisibility() 为 GONE), 像窗口管理器那样告诉它 */
	void appVisible(boolean visible) {
		// The decor view's parent is the view root, whose dispatchAppVisibility is called by
		// reflection. Idling afterwards runs the visibility callbacks it posts.
		ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
				ReflectionHelpers.ClassParameter.from(boolean.class, visible));
		ShadowLooper.idleMainLooper();
	}

	/** 替身广告服务器收到过这样一条报表: 给定的字段值, 报的是这一条广告 */
	static boolean reported(String promoter, String... keyValues) {
		// A report matches only if its promoters array serializes to exactly that one id and every
		// given key is present with an equal string value. keyValues must come in key/value pairs,
		// because an odd count reads past the end.
		for (JsonElement e : JsonParser.parseString(StandIn.page("http://ads.askapp.example/exchange/reports")).getAsJsonArray()) {
			JsonObject report = e.getAsJsonObject();
			boolean match = report.getAsJsonArray("promoters").toString().equals("[\"" + promoter + "\"]");
			for (int i = 0; i < keyValues.length; i += 2) {
				match &= report.has(keyValues[i]) && report.get(keyValues[i]).getAsString().equals(keyValues[i + 1]);
			}
			if (match) return true;
		}
		return false;
	}

	@Test
	public void bannerFlipsReportsAndOpensLandingPage() {
		// A 2-second interval lets the flip happen well inside waitFor's timeout.
		ExchangeConstants.REFRESH_INTERVAL = 2000;
		open();
		ViewSwitcher switcher = (ViewSwitcher) banner.findViewById(R.id.exchange_display_switch);
		assertEquals("记账本", ((TextView) switcher.getChildAt(0).findViewById(R.id.exchange_content0)).getText().toString());
		// The banner only flips while the window is visible, so visibility is set here before
		// waiting.
		appVisible(true);
		waitFor(() -> switcher.getDisplayedChild() == 1);
		switcher.performClick(); // 天气预报: 落地页
		// Robolectric 的 ViewAnimator 只切换可见性, 不放进场动画; 像真的 ViewAnimator 那样放, 动画结束时另一格装入下一条广告
		switcher.getCurrentView().startAnimation(switcher.getInAnimation());

		// Clicking the second ad opens a landing-page dialog, not the detail dialog.
		LandingWebViewDialog landing = (LandingWebViewDialog) ShadowDialog.getLatestDialog();
		WebView web = (WebView) landing.findViewById(R.id.exchange_webview);
		assertEquals("http://ads.askapp.example/exchange/page/tianqi.html", shadowOf(web).getLastLoadedUrl());
		// The WebView's download is simulated with a 16384-byte APK, which must start the download
		// service with that url.
		shadowOf(web).getDownloadListener().onDownloadStart("http://ads.askapp.example/exchange/apk/tianqi.apk", "", "",
				"application/vnd.android.package-archive", 16384);
		assertEquals("http://ads.askapp.example/exchange/apk/tianqi.apk",
				shadowOf(activity).getNextStartedService().getStringExtra("url"));
		landing.findViewById(R.id.exchange_back).performClick();
		assertFalse(landing.isShowing());

		waitFor(() -> reported("p2", "action_type", "0", "layout_type", "6")); // 展示
		waitFor(() -> reported("p2", "action_type", "2", "page_level", "6")); // 点击
		waitFor(() -> reported("p3", "action_type", "0", "layout_type", "6")); // 轮到下一条
	}

	@Test
	public void bannerClickShowsDetailDialogAndDownloads() {
		open();
		banner.findViewById(R.id.exchange_display_switch).performClick(); // 记账本: 详情对话框
		StyledDownloadDialog dialog = (StyledDownloadDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.exchange_appname)).getText().toString().contains("记账本"));
		// Confirming closes the dialog and must produce an action_type 3 report for p1.
		dialog.findViewById(R.id.exchange_ok).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> reported("p1", "action_type", "3", "layout_type", "6"));

		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals("http://ads.askapp.example/exchange/apk/jizhang.apk", intent.getStringExtra("url"));
		// The download service is started with the captured intent; an empty downloadList means
		// the download has finished.
		Robolectric.buildService(DownloadingService.class, intent).create().startCommand(0, 1);
		waitFor(() -> DownloadingService.downloadList.isEmpty());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a file of exactly 16 KiB, the size the server serves
		// for this APK.
		assertEquals(16 * 1024, new File(install.getData().getPath()).length());
	}

	@Test
	public void simpleDialogWhenConstantsSaySo() {
		// With this flag set, the same click shows a plain AlertDialog and not the styled dialog.
		ExchangeConstants.USE_SIMPLE_DIALOG = true;
		open();
		banner.findViewById(R.id.exchange_display_switch).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the click, so the service start is recorded before it is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals("http://ads.askapp.example/exchange/apk/jizhang.apk",
				shadowOf(activity).getNextStartedService().getStringExtra("url"));
	}
}
