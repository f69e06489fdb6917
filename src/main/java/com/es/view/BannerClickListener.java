/*
 * Forwards a banner click to the host's optional listener first. It then reports and opens the ad
 * in the visible switcher child: child 0 is leftAd and child 1 is rightAd.
 */
package com.es.view;

import android.view.View;

class BannerClickListener implements View.OnClickListener{
	final AdBannerView adView;
	
	BannerClickListener(AdBannerView adView) {
		this.adView = adView;
	}

    @Override
    public void onClick(View v) {
        if(adView.clickListener != null) {
            adView.clickListener.onClick(v);
        }
        switch (adView.viewSwitcher.getDisplayedChild()) {
        	case 0: if(adView.leftAd != null)
        				adView.reportAndOpen(adView.leftAd); break;
        	case 1: if(adView.rightAd != null)
        				adView.reportAndOpen(adView.rightAd); break;
        	default: break;
        }
    }

}
