package com.es.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class ErrorWebViewClient extends WebViewClient
{
    final LandingWebViewDialog dialog;
    
    ErrorWebViewClient(LandingWebViewDialog landingwebviewdialog){
        super();
        dialog = landingwebviewdialog;
    }
    
    public void onReceivedError(WebView webview, int i, String s, String s1)
    {
        Toast.makeText(dialog.context, (new StringBuilder()).append("Oh no! ").append(s).toString(), Toast.LENGTH_SHORT).show();
    }
}
