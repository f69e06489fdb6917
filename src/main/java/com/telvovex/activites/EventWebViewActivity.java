/*
 * Hosts a WebView that shows the URL from the GO_TO_WEB_URL extra, with JavaScript and zoom
 * enabled and a progress dialog while pages load. Links whose URL contains "events?id=" are
 * intercepted: the id is parsed by analysis, and EventQuestionListActivity is started for a result
 * instead of loading the page. If that result carries FINISH_ACTIVITY_FLAG as true, this activity
 * passes it up with result code 1 and finishes too. Back steps through the web history before
 * closing.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvovex.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class EventWebViewActivity extends Activity {
	
	WebView webView;
	Dialog dialog;
	private boolean isHideTitle = false;
	public static  final String GOTOWEBURL = "GO_TO_WEB_URL";
	private String url = null ;
	public static final String FINISH_ACTIVITY_FLAG = "finish_activity_flag";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.event_view);
		// When the "GO_TO_WEB" extra is true, the title bar is hidden.
		isHideTitle = getIntent().getBooleanExtra("GO_TO_WEB", false);
		url = getIntent().getStringExtra(GOTOWEBURL);
		if(isHideTitle){
			this.findViewById(R.id.event_title_view).setVisibility(View.GONE);
		}
		webView = (WebView)findViewById(R.id.event_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
	    webView.getSettings().setSupportZoom(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    // Without a URL nothing is loaded and neither the dialog nor the WebViewClient is set up.
	    if(url!=null){
		webView.loadUrl(url);
		dialog = Utils.ShowDialog(EventWebViewActivity.this);	
		    webView.setWebViewClient(new WebViewClient() {
				
				public void onPageFinished(WebView view, String url) {
					if(dialog!=null){
						dialog.cancel();
					}
					super.onPageFinished(view, url);
				}
				
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The same dialog is shown again for every page load and cancelled in
					// onPageFinished.
					if(!isFinishing())
						dialog.show();
					super.onPageStarted(view, url, favicon);
				}
				
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try{
						// For "events?id=12&from=list", analysis yields id "12", so the question
						// list opens for event 12 and true stops the WebView from loading it. A
						// non-numeric id makes parseInt throw, which is caught, and the URL then
						// loads normally.
						if(url!=null && url.contains("events?id=")){
							int eid=-1;
							String peid=analysis(url).get("id");
							if(peid!=null){
								eid=Integer.parseInt(peid);
							}
							if(eid!=-1){
								Intent intent=new Intent(EventWebViewActivity.this, EventQuestionListActivity.class);
								intent.putExtra("DATA", eid);
								startActivityForResult(intent, 1);
								return true;
							}
						}
					}catch (Exception e) {
				    }
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
	    }
	}
	
	/**
	 * isFinishActivity 是否终止整个投票流程
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			boolean isFinishActivity = data.getBooleanExtra(FINISH_ACTIVITY_FLAG, false);
			// Any other result leaves this page open.
			if(isFinishActivity){
				this.setResult(1, data);
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Map<String,String> analysis(String url){
		Map<String,String> map=new HashMap<String, String>();
		if(url==null || "".equals(url)){
			return map;
		}
		// Takes everything after the first '?'; when there is no '?', indexOf gives -1, so the
		// whole string is parsed. A key without '=' maps to "", and a repeated key keeps its last
		// value.
		String query=url.substring(url.indexOf('?')+1);
		for(String param:query.split("&")){
			String[] keyValue=param.split("=");
			map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		return map;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isContinue = true;
		// Back is always consumed (true is returned); other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
        } else {
        	isContinue = super.onKeyDown(keyCode, event);
        }
		return isContinue;
	}
	
}
