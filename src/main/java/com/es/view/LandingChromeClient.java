/*
 * Logs each load-progress step of the landing page and hides the dialog's loading view once
 * progress reaches 100; it does not call super.
 */
package com.es.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;

class LandingChromeClient extends WebChromeClient
{
    final LandingWebViewDialog dialog;
    
    LandingChromeClient(LandingWebViewDialog landingWebViewDialog)
    {
        super();
        dialog = landingWebViewDialog;
    }

    public void onProgressChanged(WebView webView, int progress)
    {
        ExchangeLogger.debug(ExchangeConstants.LOG_TAG, "Webview loading progress: " + progress);
        if(progress == 100)
            dialog.hideLoading();
    }
}
