/*
 * Click handler that cancels the LandingWebViewDialog it was built with, whichever view is
 * clicked.
 */
package com.es.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
    final LandingWebViewDialog dialog;
    
    CancelClickListener(LandingWebViewDialog landingWebViewDialog) {
        dialog = landingWebViewDialog;
    }
    
    public void onClick(View view)
    {
        dialog.cancel();        
    }
}
