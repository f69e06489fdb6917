/*
 * Shows a full-width banner whose ViewSwitcher alternates between two ad slots, with child 0
 * holding leftAd and child 1 holding rightAd. The constructor only asks the data service for ads.
 * DataReceiveListener later sets controller and calls inflateBanner, which fills both slots from
 * controller and attaches the banner to the parent. Each flip switches to the other child, picks
 * an animation from an ad's animationType, reports an impression and starts a new FlipTimer for
 * this view. With autoFlip on, the end of the in-animation refills the hidden slot with the next
 * entry; with it off, flip refills the slot directly.
 */
package com.es.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.es.model.AdItem;
import com.es.common.ContextUtils;
import com.es.common.ExchangeConstants;
import com.es.common.ExchangeLogger;
import com.es.common.FlipAnimation;
import com.es.common.NetworkHelper;
import com.es.common.ImageLoadTask;
import com.es.common.ExchangeUtils;
import com.es.controller.AdDataSet;
import com.es.controller.AdDataSet.AdRequest;
import com.es.controller.ExchangeDataService;
import com.es.controller.ExchangeReporter;
import com.es.controller.ExchangeView;
import com.es.controller.FlipTimer;
import com.es.controller.ReportThread;
import com.es.view.res.AnimationIds;
import com.es.view.res.DrawableIds;
import com.es.view.res.LayoutIds;
import com.es.view.res.ViewIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdBannerView implements ExchangeView {
	public AdBannerView(
			Context context, ViewGroup parent, int slotId,
            ExchangeDataService dataService) {
        this.context = context;
        this.parent = parent;
        this.slotId = slotId;
        
        // Only flip and inflateBanner read the animations, and only under autoFlip, so the map
        // stays null when autoFlip is off.
        if(autoFlip) {
        	initAnimations();
        }
        this.dataService = dataService;
    	// This returns before any ad data exists. controller, adItems and bannerView stay null
    	// until DataReceiveListener handles the reply, so nothing in the constructor may touch the
    	// views.
    	this.dataService.requestDataAsyn(this.context, new DataReceiveListener(this));
    }
	
	/**
	 * Supplies the ads in turn. Every loadAdView call takes the next entry, so filling both slots
	 * at inflation consumes two.
	 */
	AdDataSet controller;
    List<AdItem> adItems;
    View bannerView;
    View.OnClickListener clickListener;
    /**
     * The requests currently shown in each slot. loadAdView sets them, flip reads them for the
     * animation type and the report, and BannerClickListener reads them on click.
     */
    AdRequest leftAd, rightAd;
	int slotId;
	
	/**
	 * Static, so every banner instance in the process shares this setting.
	 */
	private static boolean autoFlip = true;
	/**
	 * Duration in milliseconds given to both halves of each FlipAnimations pair, unless a
	 * different duration is passed in.
	 */
	private static int flipDuration = 800;
    
    private Context context;
    private ViewGroup parent;
    private ExchangeDataService dataService;
    ViewSwitcher viewSwitcher;
    
    /**
     * Only the parity matters: an even count before the increment selects child 1, and an odd
     * count selects child 0.
     */
    private int flipCount = 0;
	
/**
 * Fills one slot with the next controller entry. It stores the entry as leftAd when viewId is the
 * left slot id, and as rightAd for any other id. Slot views are reused across refills, so each
 * branch sets visibility explicitly.
 */
private void loadAdView(int viewId) {

        View slot = bannerView.findViewById(viewId);

        ImageView bannerImage = (ImageView)slot.findViewById(ViewIds.bannerImageId(context));
        bannerImage.setAlpha(ExchangeConstants.banner_alpha);
        ViewFlipper flipper = (ViewFlipper)slot.findViewById(ViewIds.flipperId(context));
        // Sets 10000 ms between flips of the slot's inner ViewFlipper.
        flipper.setFlipInterval(10000);
        ImageView iconImage = (ImageView)slot.findViewById(ViewIds.iconImageId(context));
        
        AdRequest request = controller.takeNextEntry();
        AdItem item = request.item;

        if (viewId == ViewIds.leftSlotId(context)) {
            leftAd = request;
        } else {
            rightAd = request;
        }

        // type 0 shows an icon beside the text, type 1 a full banner image

        if (item.type == 0) {
            ExchangeLogger.log("adIconUrl", "result:" + item.imageUrl);
            // For type 0, an ImageLoadTask is started for the icon view with item.imageUrl.
            new ImageLoadTask(context, iconImage, item.imageUrl).start();
        }

        if (item.type == 1) {
            flipper.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
            if (bannerImage != null) {
                // Cleared first so the previous ad's image does not stay on screen while the new
                // one is fetched.
                bannerImage.setImageDrawable(null);
                // A cached drawable is used at once. Only on a cache miss is an ImageLoadTask
                // started for item.iconUrl.
                Drawable bannerIcon = NetworkHelper.loadCachedImage(
                        context, item.iconUrl);
                if (bannerIcon != null) {
                    bannerImage.setImageDrawable(bannerIcon);
                } else {
                    new ImageLoadTask(context, bannerImage,
                            item.iconUrl, true).start();
                }
            }
        } else {
            // Every type other than 1 restores the icon and flipper, which an earlier type-1 ad in
            // this slot may have hidden, and shows the placeholder banner.
            iconImage.setVisibility(View.VISIBLE);
            flipper.setVisibility(View.VISIBLE);
            bannerImage.setImageResource(
            		DrawableIds.placeholderBanner(context));
        }

        TextView title = (TextView)slot.findViewById(ViewIds.bannerTitleId(context));
        title.setText(item.description);
        TextView size = (TextView)slot.findViewById(ViewIds.sizeId(context));
        // When show_size is off, the size view is hidden, and this method never makes it visible
        // again.
        if(ExchangeConstants.show_size) {  
    		size.setText(ExchangeUtils.format(context, item.size));
    	} else {
    		size.setVisibility(View.GONE);
    	}
        TextView desc = (TextView)slot.findViewById(ViewIds.bannerDescId(context));
        desc.setText(item.title);
    }

    /**
     * Does nothing for a null request. Otherwise it logs the package and passes the request to
     * ExchangeReporter with this banner's slotId and a false flag; DownloadClickListener passes
     * true for that flag.
     */
    void reportAndOpen(AdRequest request) {
        if (request != null) {
            ExchangeLogger.log(ExchangeConstants.LOG_TAG,
                    "package name:" + request.item.packageName + "  adName:"
                            + request.item.description);
            ExchangeReporter.handleEntryClick(request, context, dataService, slotId, false);
        }
    }

    /**
     * Keyed by animation type (1, 2, 3, 4, 6, 7, 8); stays null when autoFlip is off.
     */
    private Map<Integer, FlipAnimations> animations;
    
    /**
     * Pairs an in-animation with an out-animation and listens for the end of the in-animation,
     * which is when the switcher has finished showing the new child.
     */
    class FlipAnimations implements Animation.AnimationListener {
    	
    	Animation inAnimation, outAnimation;
    	
    	public FlipAnimations(Animation inAnim, Animation outAnim) {
    		this.inAnimation = inAnim;
    		this.outAnimation = outAnim;
    		outAnimation.setDuration(flipDuration);
    		inAnimation.setDuration(flipDuration);
    		// Only the in-animation gets the listener, so the hidden slot is refilled once per
    		// flip.
    		inAnimation.setAnimationListener(this);
    	}
    	
    	public FlipAnimations(Animation inAnim, Animation outAnim, long duration) {
    		this.inAnimation = inAnim;
    		this.outAnimation = outAnim;
    		outAnimation.setDuration(duration);
    		inAnimation.setDuration(duration);
    		inAnimation.setAnimationListener(this);
    	}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Refills the child that is now hidden so the next flip already has a new ad: showing
			// child 0 reloads the right slot, and showing child 1 reloads the left.
			switch(viewSwitcher.getDisplayedChild()) {
	        	case 0: loadAdView(ViewIds.rightSlotId(context)); break;
	        	case 1: loadAdView(ViewIds.leftSlotId(context)); break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
    	
    }
    
    /**
     * Falls back to a freshly loaded type-3 pair when the map is null or empty. Otherwise it picks
     * one stored pair with equal chance, for example nextInt(7) over the seven pairs that
     * initAnimations stores.
     */
    private FlipAnimations randomAnimations() {
    	FlipAnimations result;

    	if(animations == null || animations.size() == 0) {
    		return new FlipAnimations(
					AnimationUtils.loadAnimation(
							context, AnimationIds.type3In(context)), 
					AnimationUtils.loadAnimation(
							context, AnimationIds.type3Out(context)));
    	} else {
    		Collection<FlipAnimations> values = animations.values();
    		int size = animations.size();

    		FlipAnimations[] anims = values.toArray(new FlipAnimations[0]);
    		int whichAnim = (new Random()).nextInt(size);
    		result = anims[whichAnim];
    	}
    	
    	return result;
    }
    
    /**
     * Types 1, 2, 3, 4 and 6 come from animation resources. Types 7 and 8 are built in code and
     * differ only in the last FlipAnimation argument. Each pair is created once and reused on
     * every flip.
     */
    private void initAnimations() {
    	animations = new HashMap<Integer, FlipAnimations>();
    	
    	animations.put(3, 
    			new FlipAnimations(
    					AnimationUtils.loadAnimation(
    							context, AnimationIds.type3In(context)), 
    					AnimationUtils.loadAnimation(
						context, AnimationIds.type3Out(context)))); 
    	animations.put(4, new FlipAnimations(
    			AnimationUtils.loadAnimation(
    					context, AnimationIds.type4In(context)), 
    			AnimationUtils.loadAnimation(
    					context, AnimationIds.type4Out(context))));
    	animations.put(1, new FlipAnimations(
    			AnimationUtils.loadAnimation(
    					context, AnimationIds.type1In(context)), 
    			AnimationUtils.loadAnimation(
    					context, AnimationIds.type1Out(context))));
    	animations.put(2, new FlipAnimations(
    			AnimationUtils.loadAnimation(
    					context, AnimationIds.type2In(context)),
    			AnimationUtils.loadAnimation(
    					context, AnimationIds.type2Out(context))));
    	animations.put(6, new FlipAnimations(
    			AnimationUtils.loadAnimation(
    					context, AnimationIds.type6In(context)), 
    			AnimationUtils.loadAnimation(
    					context, AnimationIds.type6Out(context))));

    	Display display = ((WindowManager)context.
    			getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	// Banner height in pixels, matching the 55dp container that inflateBanner creates.
    	int heightInPx = ContextUtils.dpToPx(55, context);

        // The third and fourth arguments are half the display width and half the banner height;
        // for example, a 1080 px wide display and a 110 px height give 540 and 55. The
        // in-animation runs from -90 to 0 and the out-animation from 0 to 90.
        FlipAnimation flipIn7 = new FlipAnimation(
        		-90.0F, 0.0F, display.getWidth()/2, heightInPx/2, true, true);
        flipIn7.setInterpolator(new AccelerateInterpolator());
        FlipAnimation flipOut7 = new FlipAnimation( 
        		0.0F, 90.0F, display.getWidth()/2, heightInPx/2, false, true);
        flipOut7.setInterpolator(new AccelerateInterpolator());
        animations.put(7, new FlipAnimations(flipIn7, flipOut7, flipDuration));

        FlipAnimation flipIn8 = new FlipAnimation(
        		-90.0F, 0.0F, display.getWidth()/2, heightInPx/2, true, false);
        flipIn8.setInterpolator(new AccelerateInterpolator());
        FlipAnimation flipOut8 = new FlipAnimation(
        		0.0F, 90.0F, display.getWidth()/2, heightInPx/2, false, false);
        flipOut8.setInterpolator(new AccelerateInterpolator());
        animations.put(8, new FlipAnimations(flipIn8, flipOut8, flipDuration));

    }
    
    /**
     * Acts only when the banner exists, is at least partly on screen, its window is visible and no
     * ExchangeListDialog is showing. In every case it ends by starting a new FlipTimer.
     */
    @Override
    public void flip() {
    	if( bannerView != null &&
    			bannerView.getLocalVisibleRect(new Rect()) &&
    			bannerView.getWindowVisibility() == View.VISIBLE &&
                !ExchangeListDialog.isDialogShowing()) {
    		int whichSlot;
    		// Post-increment: the first flip (count 0) shows child 1, the second shows child 0,
    		// and so on, since inflateBanner starts on child 0.
    		if(flipCount++ % 2 == 0) {
    			whichSlot = 1;
    		} else {
    			whichSlot = 0;
    		}
    		if(autoFlip) {
    			int whichAnim = whichSlot == 0? rightAd.item.animationType: leftAd.item.animationType; 
	            FlipAnimations anims = null;
	            // Types that are not positive, or not in the map, fall back to randomAnimations.
	            if(whichAnim > 0 && animations.containsKey(whichAnim)) {
	            	anims = animations.get(whichAnim);
	            } else {
	            	anims = randomAnimations();
	            }
	            // Set before setDisplayedChild so that the switch itself uses this pair.
	            viewSwitcher.setInAnimation(anims.inAnimation);
	            viewSwitcher.setOutAnimation(anims.outAnimation);
    		}
            viewSwitcher.setDisplayedChild(whichSlot);
            // Without autoFlip, no animation listener refills the hidden slot, so it is reloaded
            // here right after the switch.
            if(autoFlip == false) {
	            switch(whichSlot) {
	            	case 0: loadAdView(ViewIds.rightSlotId(context)); break;
	            	case 1: loadAdView(ViewIds.leftSlotId(context)); break;
	            	default: break;
	            }
            }
            // Reports the ad in the child just shown (leftAd for child 0, rightAd for child 1)
            // with action type 0 and report type 3. The thread starts only if build returned one.
            List<AdItem> report = new ArrayList<AdItem>();
            if(whichSlot == 0) {
                report.add(leftAd.item);
                ReportThread rThread = new ReportThread.Builder(context)
                		.setActionType(0).setPageIndex(0).setReportType(3).setSlotIndex(slotId)
                		.setItems(report)
                		.setSlotId(dataService.slot_id).setSessionId(dataService.sessionId)
                		.build();
        		if(rThread != null) rThread.start();
            } else {
                report.add(rightAd.item);
                ReportThread rThread = new ReportThread.Builder(context)
                		.setActionType(0).setPageIndex(0).setReportType(3).setSlotIndex(slotId)
                		.setItems(report)
                		.setSlotId(dataService.slot_id).setSessionId(dataService.sessionId)
                		.build();
        		if(rThread != null) rThread.start();
            }
    	}
    	
    	// start new thread for every flip
    	new FlipTimer(this).start();
    }
    
    /**
     * Host listener that BannerClickListener calls before the ad is reported and opened; null
     * means there is none.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Needs controller to be set first, as DataReceiveListener does before calling this.
     */
    protected void inflateBanner() {
        bannerView = View.inflate(
        		context, LayoutIds.bannerLayout(context), null);
        viewSwitcher = (ViewSwitcher)bannerView.findViewById(ViewIds.switcherId(context));
        // Child 0, the left slot, is shown first, which is why flip's first switch goes to child
        // 1.
        viewSwitcher.setDisplayedChild(0);
        
        
        // Both slots are loaded up front so the first flip already has content behind it.
        loadAdView(ViewIds.leftSlotId(context));
        loadAdView(ViewIds.rightSlotId(context));
        
        
        
        if(autoFlip) {
	        // The first animation pair follows the left ad's type, with the same fallback that
	        // flip uses.
	        int whichAnim = leftAd.item.animationType;
	        FlipAnimations anims = null;
	        if(whichAnim > 0 && animations.containsKey(whichAnim)) {
	        	anims = animations.get(whichAnim);
	        } else {
	        	anims = randomAnimations();
	        }
	        viewSwitcher.setInAnimation(anims.inAnimation);
	        viewSwitcher.setOutAnimation(anims.outAnimation);
        }
        
        bannerView.setOnClickListener(
        		new BannerClickListener(this));
        
        int heightInPx = ContextUtils.dpToPx(55, context);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(
        		new RelativeLayout.LayoutParams(
        				RelativeLayout.LayoutParams.MATCH_PARENT, heightInPx));
        // Color.alpha(0) is 0, so the container background is fully transparent.
        layout.setBackgroundColor(Color.alpha(0));
        parent.addView(layout);

        // The banner fills the 55dp container and is pinned to its bottom edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, heightInPx);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bannerView, lp);

    }
}
