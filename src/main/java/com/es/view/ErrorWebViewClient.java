/*
 * WebView client that shows a short toast with the error description whenever a page fails to
 * load, using the dialog's context for the toast.
 */
package com.es.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class ErrorWebViewClient extends WebViewClient
{
    final LandingWebViewDialog dialog;
    
    ErrorWebViewClient(LandingWebViewDialog landingWebViewDialog){
        super();
        dialog = landingWebViewDialog;
    }
    
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        Toast.makeText(dialog.context, "Oh no! " + description, Toast.LENGTH_SHORT).show();
    }
}
