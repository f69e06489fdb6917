/*
 * Wraps a layout inflated without a parent and toggles a loading image inside it. The constructor
 * throws when inflation fails or returns null, so a constructed helper has a root view.
 * showLoading makes the image visible and starts an animation whose end, through
 * HideLoadingAnimationListener, hides the image again. Both methods do nothing when the layout has
 * no loading image.
 */
package com.es.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.es.view.res.AnimationIds;
import com.es.view.res.ViewIds;

public class LoadingViewHelper {
    private Context context;
    private int layoutId;
    private View rootView;

    public LoadingViewHelper(Context context, int layoutId) throws Exception {
        this.context = context;
        this.layoutId = layoutId;

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            this.rootView = layoutInflater.inflate(this.layoutId, null);
            if (this.rootView == null) {
                throw new Exception("Failed to inflate " + this.layoutId);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The helper never attaches this view itself; the caller places it.
     */
    public View getRootView() {
        return this.rootView;
    }

    public void setRootClickListener(View.OnClickListener l) {
        this.rootView.setOnClickListener(l);
    }

    /**
     * Each call loads its own animation and listener, and linear interpolation keeps its rate
     * constant.
     */
    public void showLoading() {
        ImageView loadingImage = (ImageView) rootView.findViewById(ViewIds.loadingImage(context));
        if (loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);

            Animation loadingAnimation;
            loadingAnimation = null;

            if (loadingAnimation == null) {
                loadingAnimation = AnimationUtils.loadAnimation(context,
                        AnimationIds.loadingAnimation(context));
            }
            loadingAnimation.setInterpolator(new LinearInterpolator());
            loadingAnimation.setAnimationListener(new HideLoadingAnimationListener(this));

            loadingImage.startAnimation(loadingAnimation);
        }
    }

    /**
     * Reached when the animation has ended, so only the visibility changes.
     */
    void hideLoading() {
        ImageView loadingImage = (ImageView) rootView.findViewById(ViewIds.loadingImage(context));
        if (loadingImage != null) {
            loadingImage.setVisibility(View.GONE);
        }
    }
}
