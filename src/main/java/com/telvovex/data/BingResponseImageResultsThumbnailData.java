package com.telvovex.data;

/**
 * Bing-图片缩略图
 *
 */
public class BingResponseImageResultsThumbnailData {
	/**
	 *  Url
	 */
	public String Url;
}
