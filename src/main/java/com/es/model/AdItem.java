/*
 * Holds one ad read from a server JSON object. Every field is read with an opt getter, so a
 * missing key gives an empty string or zero instead of throwing. The no-argument constructor
 * leaves all fields for callers to set.
 */
package com.es.model;

import com.es.common.ParamKeys;

import org.json.JSONObject;

/**
 * 广告项，由广告服务器返回的 promoters 数组中的一项解析而来
 */
public class AdItem {
	public String title;
	public String description;
	public String developer;
	public long size;
	public String url;
	public String imageUrl;
	public String iconUrl;
	public String packageName;
	public String launchTarget;
	/** 0 详情对话框, 1 直接下载, 2/4 落地页, 3 浏览器 */
	public int actionType;
	/** 0 图标加文字, 1 图片横幅, 2 文字链 */
	public int type;
	public String identifier;
	/**
	 * The JSON constructor sets neither this field nor buttonText, so they keep their defaults
	 * until assigned.
	 */
	public boolean installed;
	public String buttonText;
	public int animationType;
	public String textSize;
	public String textColor;

	public AdItem() {
	}

	public AdItem(JSONObject json) {
		title = json.optString(ParamKeys.TITLE);
		description = json.optString(ParamKeys.DESCRIPTION);
		developer = json.optString(ParamKeys.PROVIDER);
		size = json.optLong(ParamKeys.SIZE);
		url = json.optString(ParamKeys.URL);
		imageUrl = json.optString(ParamKeys.IMG);
		iconUrl = json.optString(ParamKeys.ICON);
		packageName = json.optString(ParamKeys.APP_PACKAGE_NAME);
		launchTarget = json.optString(ParamKeys.URL_IN_APP);
		actionType = json.optInt(ParamKeys.LANDING_TYPE);
		type = json.optInt(ParamKeys.DISPLAY_TYPE);
		identifier = json.optString(ParamKeys.PROMOTER);
		animationType = json.optInt(ParamKeys.ANIM_IN);
		textSize = json.optString(ParamKeys.TEXT_SIZE);
		textColor = json.optString(ParamKeys.TEXT_COLOR);
	}

	/**
	 * Widens the identifier's hashCode to long, so the id can be negative and two identifiers can
	 * share one id; a null identifier gives 0.
	 */
	public long getId() {
		return identifier == null ? 0 : identifier.hashCode();
	}
}
