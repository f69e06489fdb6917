/*
 * Remote image view that can show a gender or mobile placeholder when no URL is given.
 * loadPortraitImage maps a gender code to IMAGE_TYPE and forwards to loadImage. loadImage starts
 * the load and, for an empty URL, resets the view and sets the placeholder for the current type.
 */
package com.telvovex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.telvovex.activites.R;

public class WebImageViewEnhanceView extends WebImageView {
    /**
     * Persists across calls: codes other than 0, 1 and 2 keep the previous type, and with the
     * initial NONE no placeholder is set.
     */
    private IMAGE_TYPE imageType = IMAGE_TYPE.NONE;

    public static enum IMAGE_TYPE {
        FEMALE, MALE, MOBILE, NONE
    }

    public WebImageViewEnhanceView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // ImageLoader's setting is static, so every construction sets a single download attempt
        // for all loads, not just this view.
        ImageLoader.setMaxDownloadAttempts(1);
    }

    public void setBitmap(Bitmap bmp) {
        setLocalImageDrawable(bmp);
    }

    public void loadImage(final String url, long... delay) {
        setImageUrl(url);
        // Only the first delay value is used and later ones are ignored; with none given, the load
        // starts without delay.
        if (delay != null && delay.length > 0) {
            super.loadImage(delay[0]);
        } else {
            super.loadImage(0L);
        }
        // The placeholder is chosen after the load call, from whatever type the last
        // loadPortraitImage set.
        if (TextUtils.isEmpty(url)) {
            resetImageView();
            if (imageType == IMAGE_TYPE.FEMALE) {
                setNoImageDrawable(R.drawable.icon_small_female_2x);
            } else if (imageType == IMAGE_TYPE.MALE) {
                setNoImageDrawable(R.drawable.icon_small_male_2x);
            } else if (imageType == IMAGE_TYPE.MOBILE) {
                setNoImageDrawable(R.drawable.icon_txtest_1_2x);
            }
        }
    }

    public void loadPortraitImage(final int gender, final String imageUrl, long... delay) {
        if (gender == 0) {
        	imageType	= IMAGE_TYPE.FEMALE;
        } else if (gender == 1) {
            imageType	= IMAGE_TYPE.MALE;
        } else if (gender == 2) {
            imageType	= IMAGE_TYPE.MOBILE;
        }
        loadImage(imageUrl, delay);
    }
}
