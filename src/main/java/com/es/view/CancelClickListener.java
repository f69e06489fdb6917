package com.es.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
    final LandingWebViewDialog dialog;
    
    CancelClickListener(LandingWebViewDialog landingwebviewdialog) {
        dialog = landingwebviewdialog;
    }
    
    public void onClick(View view)
    {
        dialog.cancel();        
    }
}
