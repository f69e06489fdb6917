/*
 * Builds a rotating text-link banner: the constructor requests ad data asynchronously, and
 * AdDataListener filters the result, wraps it in an AdDataSet and calls buildFlipper when anything
 * remains. The flipper alternates two single-line TextViews; each time the fade-out ends,
 * FlipAnimationListener calls showNextAd, which binds the next ad to the hidden view and sends a
 * view report. Clicks go through AdLinkSpan, which picks firstAd or secondAd by the clicked view,
 * so those fields must always match the ad bound to each view. The font size table is static and
 * shared by all banners.
 */
package com.es.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.controller.AdDataSet;
import com.es.controller.ExchangeDataService;
import com.es.controller.ReportThread;
import com.es.model.AdItem;
import com.es.view.res.AnimationIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text link banner which flips between two text views showing ads.
 * filterAds keeps only items of type 2 that have a title, link, text size and color.
 *
 */
public class AdBanner {

  private static final int BLACK_COLOR = 0xff000000;

  /**
   * Flip interval in milliseconds used when the supplied one is 1000 or less.
   */
  private static final int DEFAULT_FLIP_INTERVAL = 8000;

  /**
   * Duration in milliseconds of each fade in and fade out.
   */
  private static final int ANIMATION_DURATION = 300;

  /**
   * Text size in sp used when an ad's size key is not in fontSizes.
   */
  private static final int DEFAULT_TEXT_SIZE = 14;

  public Context context;

  public ViewGroup container;

  public ExchangeDataService dataService;

  int slotIndex;

  TextView firstText;

  List<AdItem> adList;

  AdDataSet adLoader;
  
  /**
   * The ads currently bound to firstText and secondText respectively; AdLinkSpan reads them to
   * decide which ad a click reports.
   */
  AdDataSet.AdRequest firstAd,secondAd;
  
  private TextView secondText;

  private ViewFlipper flipper;

  /**
   * A positive value overrides each ad's own text size; zero or less means the ad's textSize is
   * looked up in fontSizes.
   */
  private int fixedTextSize;

  private int flipInterval;

  /**
   * Shared across instances and filled by the first banner that finds it null or empty; maps size
   * keys to point values.
   */
  protected static Map<String, Float> fontSizes;

  public AdBanner(Context context, ViewGroup container, int adSlotIndex,
      int defaultFontSize, ExchangeDataService dataService, int flipInterval) {
    this.context = context;
    this.container = container;
    this.dataService = dataService;
    this.slotIndex = adSlotIndex;
    this.fixedTextSize = defaultFontSize;
    this.flipInterval = flipInterval;
    if (fontSizes == null || fontSizes.size() == 0) {
      loadFontSizes();
    }
    // Request data
    AdDataListener listener = new AdDataListener(this);
    // Nothing is built here; the views appear only when the listener gets a nonzero status and at
    // least one ad passes filterAds.
    this.dataService.requestDataAsyn(this.context, listener);
  }

  /**
   * Returns null when the title or URL is empty, which leaves the TextView blank; otherwise the
   * whole title becomes one clickable AdLinkSpan.
   */
  private SpannableString buildLinkText(AdItem item) {
    SpannableString text = null;
    if (!TextUtils.isEmpty(item.title)
        && !TextUtils.isEmpty(item.url)) {
      text = new SpannableString(item.title);
      AdLinkSpan span = new AdLinkSpan(this, item);
      text.setSpan(span, 0, item.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return text;
  }

  /**
   * With a positive fixed size the text uses that many sp; otherwise the ad's textSize key picks a
   * value in points, e.g. "12" gives 12 pt, and a key outside the table gives DEFAULT_TEXT_SIZE sp.
   */
  private void bindText(TextView textView, AdItem item) {
    textView.setText(buildLinkText(item));
    if (this.fixedTextSize > 0) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fixedTextSize);
    } else {
      try {
        Float size = fontSizes.get(item.textSize);
        // an unknown size key falls back to the default size
        if (size == null) {
          // Throwing here sends a missing key through the same logging and fallback as the catch
          // block below.
          throw new NumberFormatException(item.textSize);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, size.floatValue());
      } catch (NumberFormatException e) {
        ExchangeLogger.error(ExchangeConstants.LOG_TAG,
            "Hypertextlink adapter textsize error:" + item.textSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
      }
    }
  }

  /**
   * Only the fade-out gets the listener, so showNextAd runs once per flip, after the old view has
   * finished fading out.
   */
  private void setupFlipAnimations(ViewFlipper flipper) {
    Animation fadeIn = AnimationUtils.loadAnimation(context,
        AnimationIds.flipIn(context));
    Animation fadeOut = AnimationUtils.loadAnimation(context,
        AnimationIds.flipOut(context));
    fadeOut.setAnimationListener(new FlipAnimationListener(this));
    fadeIn.setDuration(ANIMATION_DURATION);
    fadeOut.setDuration(ANIMATION_DURATION);
    flipper.setInAnimation(fadeIn);
    flipper.setOutAnimation(fadeOut);
  }

  /**
   * Two kinds of keys map to point sizes: named sizes and plain numeric strings from "5" to "72";
   * any key outside this table falls back in bindText.
   */
  private void loadFontSizes() {
    fontSizes = new HashMap<String, Float>();
    fontSizes.put("\u521d\u53f7", 40f);
    fontSizes.put("\u5c0f\u521d", 36f);
    fontSizes.put("\u4e00\u53f7", 26f);
    fontSizes.put("\u5c0f\u4e00", 24f);
    fontSizes.put("\u4e8c\u53f7", 22f);
    fontSizes.put("\u5c0f\u4e8c", 18f);
    fontSizes.put("\u4e09\u53f7", 16f);
    fontSizes.put("\u5c0f\u4e09", 15f);
    fontSizes.put("\u56db\u53f7", 14f);
    fontSizes.put("\u5c0f\u56db", 12f);
    fontSizes.put("\u4e94\u53f7", 10.5f);
    fontSizes.put("\u5c0f\u4e94", 9f);
    fontSizes.put("\u516d\u53f7", 7.5f);
    fontSizes.put("\u5c0f\u516d", 6.5f);
    fontSizes.put("\u4e03\u53f7", 5.5f);
    fontSizes.put("\u516b\u53f7", 5f);

    fontSizes.put("5", 5f);
    fontSizes.put("5.5", 5.5f);
    fontSizes.put("6.5", 6.5f);
    fontSizes.put("7.5", 7.5f);
    fontSizes.put("8", 8f);
    fontSizes.put("9", 9f);
    fontSizes.put("10", 10f);
    fontSizes.put("10.5", 10.5f);
    fontSizes.put("11", 11f);
    fontSizes.put("12", 12f);
    fontSizes.put("14", 14f);
    fontSizes.put("16", 16f);
    fontSizes.put("18", 18f);
    fontSizes.put("20", 20f);
    fontSizes.put("22", 22f);
    fontSizes.put("24", 24f);
    fontSizes.put("26", 26f);
    fontSizes.put("28", 28f);
    fontSizes.put("36", 36f);
    fontSizes.put("48", 48f);
    fontSizes.put("72", 72f);

  }

  /**
   * Takes the first two ads from the loader in order, binding the first to firstText and the
   * second to secondText, and lets both views handle link clicks.
   */
  private void initTextViews() {
    
    final TextView forwardText = this.firstText, backwardText = this.secondText;
    this.firstAd = this.adLoader.takeNextEntry();
    this.secondAd = this.adLoader.takeNextEntry();
    bindText(forwardText, this.firstAd.item);
    bindText(backwardText, this.secondAd.item);
    forwardText.setLinksClickable(true);
    if (forwardText.getLinksClickable()) {
      forwardText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    backwardText.setLinksClickable(true);
    if (backwardText.getLinksClickable()) {
      backwardText.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  /**
   * Returns a new list and leaves the input untouched; an empty result stops AdDataListener from
   * building the flipper.
   */
  protected List<AdItem> filterAds(List<AdItem> items) {
    List<AdItem> linkItems = new ArrayList<AdItem>();

    for (AdItem item : items) {
      if (item.type == 2
          && !TextUtils.isEmpty(item.title)
          && !TextUtils.isEmpty(item.url)
          && !TextUtils.isEmpty(item.textSize)
          && !TextUtils.isEmpty(item.textColor)) {
        linkItems.add(item);
      }
    }
    return linkItems;
  }

  /**
   * When a fade-out ends the flipper's current view is the one just shown, so the next ad goes to
   * the other view and the matching firstAd or secondAd is replaced; e.g. while firstText shows,
   * secondText and secondAd are updated.
   */
  protected void showNextAd() {
    TextView textNeededToBind = (TextView) this.flipper.getCurrentView();
    // bind the next ad to the text view that is not the current one
    AdDataSet.AdRequest adRequest = this.adLoader.takeNextEntry();
    // A null current view also falls to the else branch and rebinds firstText.
    if (textNeededToBind != null && textNeededToBind == this.firstText) {
      textNeededToBind = this.secondText;
      this.secondAd = adRequest;
    } else {
      textNeededToBind = this.firstText;
      this.firstAd = adRequest;
    }
    // Once the status changed, need to display new item and make a request report.
    bindText(textNeededToBind, adRequest.item);
    final int index = 1;
    // Each newly bound ad sends a view report with action 0 and position 1 for this slot.
    ReportThread rt = new ReportThread.Builder(context)
			.setAction(0)
			.setPosition(index)
			.setDisplayStyle(0)
			.setType(this.slotIndex)
			.setItems(new AdItem[] { adRequest.item }).setSlotId(dataService.slot_id)
			.setSessionId(dataService.sessionId).build();
	if (rt != null) {
		rt.start();
	}

  }

  /**
   * Called once data arrives: both text views are created and bound before the animations are
   * attached, and flipping starts only with at least two ads.
   */
  protected void buildFlipper(ViewGroup container) {
    this.flipper = new ViewFlipper(context);

    final ViewGroup.LayoutParams paramsOfFlipper = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // An interval of 1000 ms or less is replaced by the default, e.g. 500 becomes 8000 while 3000
    // is kept.
    if (this.flipInterval > 1000){
      this.flipper.setFlipInterval(this.flipInterval);
    } else {
      this.flipper.setFlipInterval(DEFAULT_FLIP_INTERVAL); // set to 8s if
                                                           // nothing
    }
    this.flipper.setLayoutParams(paramsOfFlipper);

    final ViewGroup.LayoutParams paramsOfText = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    this.firstText = new TextView(context);
    this.firstText.setLayoutParams(paramsOfText);
    this.firstText.setSingleLine(true);
    this.firstText.setTextColor(BLACK_COLOR);
    this.firstText.setEllipsize(TextUtils.TruncateAt.END);
    // setup the second text view
    final ViewGroup.LayoutParams paramsOfSecondText = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    this.secondText = new TextView(context);
    this.secondText.setLayoutParams(paramsOfSecondText);
    this.secondText.setSingleLine(true);
    this.secondText.setTextColor(BLACK_COLOR);
    this.secondText.setEllipsize(TextUtils.TruncateAt.END);

    // bind the texts to the first and second text view
    initTextViews();
    // setup flipping animations
    setupFlipAnimations(flipper);
    this.flipper.addView(firstText);
    this.flipper.addView(secondText);

    // With one ad the flipper stays on firstText, so no fade-out fires and showNextAd is never
    // called.
    if (adList.size() > 1) {
      this.flipper.startFlipping();
    }
    container.addView(this.flipper);
    final int index = 1;  
    // The initial view report covers only the first ad, the one on screen before any flip.
    ReportThread rt = new ReportThread.Builder(context)
			.setAction(0)
			.setPosition(index)
			.setDisplayStyle(0)
			.setType(this.slotIndex)
			.setItems(new AdItem[] { this.firstAd.item })
			.setSlotId(dataService.slot_id)
			.setSessionId(dataService.sessionId).build();
	if (rt != null) {
		rt.start();
	}
  }
}
