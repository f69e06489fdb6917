/*
 * Acts on arriving landing data. With no items or no landing image URL it reports failure;
 * otherwise it loads that image on a worker thread and hands the data on once it is shown.
 */
package com.es.common;

import android.content.Context;
import android.widget.ImageView;

import com.es.model.AdItem;
import com.es.controller.ExchangeDataRequestListener;
import com.es.controller.ExchangeDataService;

import java.util.List;

/**
 * Receives the landing data and loads the landing image.
 */
class LandingDataListener implements ExchangeDataRequestListener {
    private final ImageLoadTask.LandingListener listener;
    private final ExchangeDataService service;
    private final Context context;
    private final ImageView view;
    
    LandingDataListener(ImageLoadTask.LandingListener listener,
            ExchangeDataService service, 
            Context context,
            ImageView view) {
        this.listener = listener;
        this.service = service;
        this.context = context;
        this.view = view;
    }
    
    public void dataReceived(int count, List<AdItem> data){
        // The failure code is the item count: 0 here, and a positive count such as 3 when the URL
        // is missing.
        if (count == 0){
            this.listener.onFailed(count);
        } else if(service.landing_image != null){
            ImageLoadTask.LoadCallback callback = new LandingLoadCallback(
                    this, view, listener,data);
            // true sets the image as the view's drawable, not its background.
            new ImageLoadTask(context, view, service.landing_image, true,
                    callback).start();
        } else {
            this.listener.onFailed(count);
        }
    }


}
