/*
 * Shows a web page full-window inside a translucent dialog, with cancel, reload, back and forward
 * buttons and a loading overlay with a progress bar. The constructor resolves resource ids by
 * name, inflates and wires the views, configures the WebView and its cache, then slides the web
 * container in and loads the URL. Helper listener classes in this package keep a reference to the
 * dialog and use its package-visible fields such as webView, progressBar and exiting. Closing
 * always goes through startExitAnimation; the out animation's listener sets exiting and dismisses
 * the dialog when that animation ends.
 */
package com.es.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.es.common.ContextUtils;
import com.es.common.ExchangeConstants;
import com.es.common.ExchangeUtils;
import com.es.view.res.AnimationIds;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CloudDialog extends Dialog {
	private static final boolean DEBUG_ENABLED = true;
	private static final String TAG = "Exchange_CloudDialog";
	WebView webView;
	ViewGroup loadingView;
	ProgressBar progressBar;
	Context context;
	private int layoutId;
	private int loadingViewId;
	private int webViewId;
	private int cancelId;
	private int refreshId;
	private int preId, nextId;
	private int loadingProgressId;
	private int preDrawable, preNoDrawable, nextDrawable, nextNoDrawable;
	private ImageView preButton, nextButton, cancelButton, refreshButton;
	private Animation inAnimation, outAnimation;
	private ViewGroup webContainer;
	private int webMainId;

	/**
	 * The theme is picked from ExchangeConstants.full_screen, so whether the status bar is hidden
	 * is fixed when the dialog is constructed.
	 */
	public CloudDialog(Context context, final String url){		
		super(
				context,
				ExchangeConstants.full_screen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
						: android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		// Stretching the window to MATCH_PARENT in both directions makes the dialog cover the
		// whole screen instead of wrapping its content.
		final WindowManager.LayoutParams params = this.getWindow()
				.getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		exiting = false;
		this.getWindow().setAttributes(params);

		// Order matters: ids must be resolved before initViews looks views up by them, webView
		// must exist before initWebView configures it, and inAnimation must be loaded before it is
		// started below.
		loadResourceIds();
		initViews();
		initWebView();
		initAnimations();
		webContainer.startAnimation(inAnimation);
		// load the URL
		webView.loadUrl(url);
	}
	
	/**
	 * Turns on the WebView application cache through reflection, so the code still runs where
	 * those WebSettings methods are absent; there NoSuchMethodException ends the setup quietly.
	 * The cache goes under external storage when it is mounted, otherwise under the app's cache
	 * directory, with WEB_CACHE_NAME appended in both cases.
	 */
	private void configureWebCache(WebSettings settings)
	{
		try {
				Method mSetCache = WebSettings.class.getMethod("setAppCacheEnabled", boolean.class);
				mSetCache.invoke(settings, true);
				Method mCachePath = WebSettings.class.getMethod("setAppCachePath", String.class);
				String cachePath = ContextUtils.isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath()+ExchangeConstants.WEB_CACHE_NAME
						: context.getCacheDir().getAbsolutePath() + ExchangeConstants.WEB_CACHE_NAME;
				// The directory is created first so the path handed to the WebView already exists.
				File dir = new File(cachePath);
				if (!dir.exists())
					dir.mkdirs();
				mCachePath.invoke(settings, cachePath);
				Method mCacheSize = WebSettings.class.getMethod("setAppCacheMaxSize", long.class);
				// 1024 * 1024 caps the cache at 1048576 bytes, one MiB.
				mCacheSize.invoke(settings, 1024 * 1024);
			}
			catch(SecurityException ex)
			{
				Log.e(TAG, "ClouldDialog DynamicSelectionSetting Error:" + ex);
			}
			catch(NoSuchMethodException ex)
			{
			}
			catch(IllegalArgumentException ex)
			{
				// Argument errors are not swallowed like the other reflection failures; they
				// propagate out through initWebView and the constructor.
				throw ex;
			}
			catch(IllegalAccessException ex)
			{
				Log.e(TAG, "ClouldDialog DynamicSelectionSetting Error:" + ex);
			}
			catch(InvocationTargetException ex)
			{
				Log.e(TAG, "ClouldDialog DynamicSelectionSetting Error:" + ex);
			}
	}
	
	/**
	 * Both animations run for 600 ms; only the out animation carries a listener, which flags the
	 * exit and dismisses the dialog when it finishes.
	 */
	private void initAnimations(){
		inAnimation = AnimationUtils
				.loadAnimation(context,
						AnimationIds.cloudDialogIn(context));
		inAnimation.setDuration(600L);
		inAnimation
				.setInterpolator(new AccelerateDecelerateInterpolator());
		outAnimation = AnimationUtils.loadAnimation(context,
				AnimationIds.cloudDialogOut(context));
		outAnimation.setDuration(600L);
		outAnimation.setInterpolator(new AccelerateInterpolator());
		outAnimation
				.setAnimationListener(new CloudDialogAnimationListener(this));
	}
	
	/**
	 * Every id is looked up at runtime from resource type and name strings rather than
	 * compile-time constants, so these names must match the resources the layout provides.
	 */
	private void loadResourceIds(){
		layoutId = ExchangeUtils.getResourceId(context,
				"layout", "exchange_clould_dialog");
		loadingViewId = ExchangeUtils.getResourceId(context,
				"id", "exchange_loading_view");
		webViewId = ExchangeUtils.getResourceId(context,
				"id", "webView");
		cancelId = ExchangeUtils.getResourceId(context,
				"id", "exchange_cancel");
		refreshId = ExchangeUtils.getResourceId(context,
				"id", "exchange_reflesh");
		preId = ExchangeUtils.getResourceId(context,
				"id", "exchange_pre");
		nextId = ExchangeUtils.getResourceId(context,
				"id", "exchange_next");
		webMainId = ExchangeUtils.getResourceId(context,
				"id", "exchange_web_main");
		loadingProgressId = ExchangeUtils.getResourceId(context,
				"id", "exchange_loading_progress");
		preDrawable = ExchangeUtils.getResourceId(context, "drawable", "exchange_pre");
		preNoDrawable = ExchangeUtils.getResourceId(context, "drawable", "exchange_pre_no");
		nextDrawable = ExchangeUtils.getResourceId(context, "drawable", "exchange_next");
		nextNoDrawable = ExchangeUtils.getResourceId(context, "drawable", "exchange_next_no");
	}
	
	/**
	 * The layout must contain every looked-up view; a missing one gives null from findViewById and
	 * the following setOnClickListener call throws.
	 */
	private void initViews() {
		setContentView(layoutId);
		loadingView = (ViewGroup) findViewById(loadingViewId);
		webView = (WebView)findViewById(webViewId);
		webContainer = (ViewGroup) findViewById(webMainId);
		progressBar = (ProgressBar) findViewById(loadingProgressId);
		// clickables
		cancelButton = (ImageView) findViewById(cancelId);
		cancelButton.setOnClickListener(new HideClickListener(this));							
		refreshButton = (ImageView) findViewById(refreshId);
		refreshButton.setOnClickListener(new CloudReloadClickListener(this));
		preButton = (ImageView) findViewById(preId);
		preButton.setOnClickListener(new BackClickListener(this));
		nextButton = (ImageView) findViewById(nextId);
		nextButton.setOnClickListener(new ForwardClickListener(this));

	}

	private void initWebView() {
		// let the scrollbar overlay the content so that it looks more like a native view
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// initialize some settings
		final WebSettings settings = webView.getSettings();
		// use cached content when available, otherwise load from the network
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The cache mode set just above prefers cached content; this call supplies the cache
		// location and size it draws on.
		configureWebCache(settings);
		// activate javascript
		settings.setJavaScriptEnabled(true);
		// the custom ChromeClient will update a ProgressBar on each step of the
		// loading process
		webView.setWebChromeClient(new CloudChromeClient(this));
		// use a custom WebViewClient to handle loading events so we can show
		// messages and update the buttons
		webView.setWebViewClient(new CloudWebViewClient(this));
		// listen to any downloads that could be initiated in the page
		webView.setDownloadListener(new CloudDownloadListener(this));
	}

	/**
	 * Called after each page finishes loading; each arrow swaps between its enabled and disabled
	 * drawable and toggles clickability from the WebView's history, e.g. on the first page the
	 * back arrow is disabled.
	 */
	protected void updateNavButtons() {
		// change the drawables according to what is clickable and what not
		if (webView.canGoBack()) {
			preButton.setImageResource(preDrawable);
			preButton.setClickable(true);
		} else {
			preButton.setImageResource(preNoDrawable);
			preButton.setClickable(false);
		}
		if (webView.canGoForward()) {
			nextButton.setImageResource(nextDrawable);
			nextButton.setClickable(true);
		} else {
			nextButton.setImageResource(nextNoDrawable);
			nextButton.setClickable(false);
		}
	}

	/**
	 * Set to true by CloudDialogAnimationListener when the out animation starts, so a second back
	 * press during the exit is no longer intercepted.
	 */
	boolean exiting = false;

	/**
	 * The single closing path: the dialog is dismissed only when this animation ends, not here.
	 */
	protected void startExitAnimation() {
		webContainer.startAnimation(outAnimation);
	}

	/**
	 * While the dialog is showing and not already exiting, back starts the exit animation and
	 * consumes the event; all other keys, and back during the exit, get the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// if it's the "back" button, then we don't go back but perform the
		// "close" operation.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && isShowing()
				&& !exiting) {
			startExitAnimation();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
