/*
 * Looks up animation resource ids by name through ResourceIds. Each method resolves its name again
 * on every call, and this class caches nothing. flipOut is the exception: it returns the platform
 * fade-out and does no lookup.
 */
package com.es.view.res;

import android.content.Context;

import com.es.common.ResourceIds;

/**
 * 动画资源
 */
public class AnimationIds {

	/**
	 * flipIn and getLandingAnimationId resolve the same name, so they return the same id.
	 */
	public static int flipIn(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_fade_in");
	}

	/** R 中没有 exchange_fade_out，用系统的淡出 */
	public static int flipOut(Context context) {
		// The context argument is ignored here, because a platform animation id is the same in
		// every app.
		return android.R.anim.fade_out;
	}

	public static int cloudDialogIn(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_slide_in_from_bottom");
	}

	public static int cloudDialogOut(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_slide_out_from_bottom");
	}

	/**
	 * showAnimation and type3In resolve the same name, as do cloudDialogOut and type4Out, so each
	 * pair returns equal ids.
	 */
	public static int showAnimation(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_push_up_in");
	}

	public static int dismissAnimation(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_push_down_out");
	}

	public static int loadingAnimation(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_progressbar");
	}

	public static int getLandingAnimationId(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_fade_in");
	}

	/**
	 * The typeNIn and typeNOut methods come in pairs for types 1, 2, 3, 4 and 6. A caller that
	 * picks a pair by number gets no lookup for any other number.
	 */
	public static int type1In(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_slide_in_from_left");
	}

	public static int type1Out(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_slide_out_from_right");
	}

	public static int type2In(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_slide_in_from_right");
	}

	public static int type2Out(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_slide_out_from_left");
	}

	public static int type3In(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_push_up_in");
	}

	public static int type3Out(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_push_up_out");
	}

	public static int type4In(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_slide_in_from_top");
	}

	public static int type4Out(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_slide_out_from_bottom");
	}

	public static int type6In(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_zoom_in");
	}

	public static int type6Out(Context context) {
		return ResourceIds.getInstance(context).getAnimId("exchange_zoom_out");
	}
}
