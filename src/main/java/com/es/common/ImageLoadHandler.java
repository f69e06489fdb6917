/*
 * Delivers a loaded image to its view on the thread whose looper the handler was created on. The
 * worker posts an ImageResult; this sets the drawable, optionally starts the task's animation,
 * then calls the callback.
 */
package com.es.common;

import android.os.Handler;
import android.os.Message;

class ImageLoadHandler extends Handler {
    final ImageLoadTask imageTask;
    
    ImageLoadHandler(ImageLoadTask imageLoadTask) {
        this.imageTask = imageLoadTask;
    }
    @Override
    public void handleMessage(Message msg) {
        ImageLoadTask.ImageResult res = (ImageLoadTask.ImageResult)msg.obj;
        // A message without a result is ignored, so no callback fires.
        if(res != null) {
            if(imageTask.useImageView){
                res.view.setImageDrawable(res.drawable);
            }else{
                res.view.setBackgroundDrawable(res.drawable);
            }
            
            if(imageTask.animate && imageTask.animation != null){
                imageTask.imageView.startAnimation(imageTask.animation);
            }

            if(imageTask.callback != null){
                imageTask.callback.onLoaded();
            }
        }
    }

}
