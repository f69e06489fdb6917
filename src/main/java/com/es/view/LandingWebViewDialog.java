/*
 * Full-screen translucent dialog that loads a URL into a WebView and shows a spinning loading
 * image meanwhile. All setup happens in the constructor: it sizes the window and inflates the
 * landing layout. Only for a non-null URL does it start the spinner, attach the chrome, web-view
 * and download listeners, load the page and wire the dismiss button. hideLoading stops and removes
 * the spinner and is package-private.
 */
package com.es.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.view.res.AnimationIds;
import com.es.view.res.LayoutIds;
import com.es.view.res.ViewIds;

public class LandingWebViewDialog extends Dialog {
    Context context;
    Animation loadingAnimation;

    public LandingWebViewDialog(Context context, String url) {
        super(context,
                ExchangeConstants.full_screen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                        : android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;

        WindowManager.LayoutParams layoutParams = this.getWindow()
                .getAttributes();
        layoutParams.height = LayoutParams.FILL_PARENT;
        layoutParams.width = LayoutParams.FILL_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(layoutParams);

        int landingLayout = LayoutIds.landingLayout(context);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(landingLayout, null);
        getWindow().setContentView(layout,
                new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));

        ExchangeLogger.info(ExchangeConstants.LOG_TAG, url);
        // With a null URL nothing is loaded, no spinner runs, and the dismiss button gets no
        // listener from here.
        if (url != null) {
            // Runs before the WebView is configured, so the spinner is already turning when
            // loading begins.
            showLoading();

            WebView webView = (WebView) this.findViewById(ViewIds.webView(this.context));
            webView.setWebChromeClient(new LandingChromeClient(this));
            webView.setWebViewClient(new ErrorWebViewClient(this));
            webView.setDownloadListener(new LandingDownloadListener(this));
            webView.loadUrl(url);

            this.findViewById(ViewIds.dismissButton(this.context))
                    .setOnClickListener(new CancelClickListener(this));
        }
    }

    private void showLoading() {
        ImageView imageView = (ImageView) this
                .findViewById(ViewIds.loadingImage(context));
        imageView.setVisibility(View.VISIBLE);

        // The animation is loaded once per dialog and then reused. Each call sets the interpolator
        // again and replaces the listener.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context,
                    AnimationIds.loadingAnimation(context));
        }
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation
                .setAnimationListener(new DialogAnimationListener(this));
        imageView.startAnimation(loadingAnimation);
    }

    /**
     * Clearing the animation first stops it, and GONE also takes the image out of the layout.
     */
    final void hideLoading() {
        ImageView imageView = (ImageView) this
                .findViewById(ViewIds.loadingImage(context));
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
    }

}
