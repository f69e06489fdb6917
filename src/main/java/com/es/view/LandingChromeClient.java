package com.es.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;

class LandingChromeClient extends WebChromeClient
{
    final LandingWebViewDialog dialog;
    
    LandingChromeClient(LandingWebViewDialog landingwebviewdialog)
    {
        super();
        dialog = landingwebviewdialog;
    }

    public void onProgressChanged(WebView webView, int i)
    {
        ExchangeLogger.debug(ExchangeConstants.LOG_TAG, (new StringBuilder()).append("Webview loading progress: ").append(i).toString());
        if(i == 100)
            dialog.hideLoading();
    }
}
