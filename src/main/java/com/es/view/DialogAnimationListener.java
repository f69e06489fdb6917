package com.es.view;

import android.view.animation.Animation;

class DialogAnimationListener implements Animation.AnimationListener 
{
    final LandingWebViewDialog dialog;
    
    DialogAnimationListener(LandingWebViewDialog landingwebviewdialog) {
        this.dialog = landingwebviewdialog;
    }
    
    public void onAnimationStart(Animation animation) {

        
    }

    public void onAnimationEnd (Animation animation) { 
        dialog.hideLoading();
    }

    public void onAnimationRepeat (Animation animation) {
        
    }
}
