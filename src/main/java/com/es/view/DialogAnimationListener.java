/*
 * Animation callback that tells its LandingWebViewDialog to hide the loading state once an
 * animation ends. Start and repeat events do nothing.
 */
package com.es.view;

import android.view.animation.Animation;

class DialogAnimationListener implements Animation.AnimationListener 
{
    final LandingWebViewDialog dialog;
    
    DialogAnimationListener(LandingWebViewDialog landingWebViewDialog) {
        this.dialog = landingWebViewDialog;
    }
    
    public void onAnimationStart(Animation animation) {

        
    }

    public void onAnimationEnd (Animation animation) { 
        dialog.hideLoading();
    }

    public void onAnimationRepeat (Animation animation) {
        
    }
}
