/*
 * Makes an ad title clickable and styles it: a click is reported through ExchangeReporter using
 * the ad request bound to the clicked view, and drawing uses the ad's textColor without an
 * underline.
 */
package com.es.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.controller.AdDataSet;
import com.es.controller.ExchangeReporter;
import com.es.model.AdItem;

/**
 * A ClickableSpan implementation to catching click event and format display style
 *
 */
class AdLinkSpan extends ClickableSpan {
  private final AdItem ad;
  final AdBanner banner;

  AdLinkSpan(AdBanner adBanner, AdItem item) {
    this.banner = adBanner;
    this.ad = item;
  }

  @Override
  public void onClick(View widget) {
    // The span's own ad is not used here: clicks on firstText take firstAd and any other widget
    // takes secondAd, so those fields decide what is reported.
    final boolean isForward = widget != null && widget == banner.firstText;
    final AdDataSet.AdRequest adRequest = isForward ? banner.firstAd : banner.secondAd;
    // A report of being clicked will be sent.
    ExchangeReporter.handleEntryClick(adRequest , banner.context,
            banner.dataService, banner.slotIndex, false);
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    // Opaque black is kept when textColor cannot be parsed, and the bad value is logged.
    int color = 0xFF000000;
    try {
      color = Color.parseColor(ad.textColor);
    } catch (Exception e) {
      ExchangeLogger.error(ExchangeConstants.LOG_TAG,
          "Parse color error;[parse code:" + ad.textColor + "]");
    }
    ds.setColor(color);
    ds.setUnderlineText(false);
  }
}
