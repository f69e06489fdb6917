/*
 * Loads the request URL from the launching intent into a zoomable, JavaScript-enabled WebView and
 * watches each navigation. When the browser reaches a URL that begins with the callback prefix, it
 * hands that full URL back to the caller as the "callback_url" extra and closes. The callback
 * check runs both in shouldOverrideUrlLoading and in onPageStarted, so a URL reached without going
 * through the override hook, such as the first loadUrl, is still caught. Usage is reported to
 * MobclickAgent on resume and pause.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobclick.android.MobclickAgent;

public class WebViewOAthActivity extends Activity {

	private WebView mWebView;
	private WebViewClient mWebViewClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewoauth);
        MobclickAgent.onError(this);
        
        Intent intent = getIntent();
        final String requestUrl = intent.getStringExtra("reqeust_url");
        // Both extras are needed: a null callback makes url.startsWith(callback) throw on the
        // first page.
        final String callback = intent.getStringExtra("callback_url");
        
        Log.d("d", "Request Url: " + requestUrl);
        Log.d("d", "Callback Url: " + callback);
        
        mWebView = (WebView)findViewById(R.id.webviewoauth);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        mWebViewClient = new WebViewClient() {
        	
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		return stopOnCallback(url);
        	}
        	
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		if (stopOnCallback(url)) {
        			// Stops the callback page from being fetched after the activity has already
        			// finished.
        			view.stopLoading();
        		}
        	}
        	
        	private boolean stopOnCallback(String url) {
        		if (url.startsWith(callback)) {
        			Intent intent = new Intent();
        			intent.putExtra("callback_url", url);
        			// The result code is RESULT_CANCELED whether or not the callback was reached,
        			// so the caller tells them apart by whether the callback_url extra is present.
        			WebViewOAthActivity.this.setResult(RESULT_CANCELED, intent);
        			WebViewOAthActivity.this.finish();
        			return true;
        		} else {
        			return false;
        		}
        	}
        };
        
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.loadUrl(requestUrl);

	}
	
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
