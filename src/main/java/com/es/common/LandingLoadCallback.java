/*
 * Finishes a landing load by undoing the hidden, non-clickable state set by showLandingImage and
 * passing the received items to the landing listener.
 */
package com.es.common;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows the landing image and passes the data to the listener.
 */
class LandingLoadCallback implements ImageLoadTask.LoadCallback {
    final LandingDataListener parent;
    private final ImageView view;
    private final ImageLoadTask.LandingListener listener;
    private final List data;
    
    LandingLoadCallback(LandingDataListener parent,
            ImageView view, 
            ImageLoadTask.LandingListener listener,
            List data) {
        this.parent = parent;
        this.view = view;
        this.listener = listener;
        this.data = data;
    }
    

    public void onReset() {

    }

    /**
     * Called from the image handler after the drawable is set, so the view appears already showing
     * the image.
     */
    public void onLoaded(){
        this.view.setVisibility(View.VISIBLE);
        this.view.setClickable(true);
        this.listener.onEnd(data);
    }


}
