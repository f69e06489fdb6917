/*
 * Single image result from a Bing response: a title, media and page URLs, a display URL, pixel
 * width and height, a file size and a thumbnail object, each with a getter and setter.
 */
package com.telvovex.data;

public class BingResponseImageResultsData {
	
    
	/**
	 * Stores all eight values as given without checking them, so null strings or a null thumbnail
	 * are kept as they are.
	 */
	public BingResponseImageResultsData(String title, String mediaUrl,
			String url, String displayUrl, int width, int height,
			double fileSize, BingResponseImageResultsThumbnailData thumbnail) {
		super();
		Title = title;
		MediaUrl = mediaUrl;
		Url = url;
		DisplayUrl = displayUrl;
		Width = width;
		Height = height;
		FileSize = fileSize;
		Thumbnail = thumbnail;
	}
	/**
	 * Leaves every string and Thumbnail null and every number zero, for code that fills the fields
	 * afterwards.
	 */
	public BingResponseImageResultsData() {
		super();
	}
	/**
	 * * 标题
	 */
	public String Title;
	/**
	 *  Url
	 */
	public String MediaUrl;
	/**
	 *  Url
	 */
	public String Url;
	/**
	 *  DisplayUrl
	 */
	public String DisplayUrl;
	/**
	 *  宽度
	 */
	public int Width;
	/**
	 *  高度
	 */
	public int Height;
	/**
	 *  文件尺寸
	 */
	public double FileSize;
	/**
	 *  缩略图信息
	 */
	public BingResponseImageResultsThumbnailData Thumbnail;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getMediaUrl() {
		return MediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		MediaUrl = mediaUrl;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getDisplayUrl() {
		return DisplayUrl;
	}

	public void setDisplayUrl(String displayUrl) {
		DisplayUrl = displayUrl;
	}

	public int getWidth() {
		return Width;
	}

	public void setWidth(int width) {
		Width = width;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int height) {
		Height = height;
	}

	public double getFileSize() {
		return FileSize;
	}

	public void setFileSize(double fileSize) {
		FileSize = fileSize;
	}

	public BingResponseImageResultsThumbnailData getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(BingResponseImageResultsThumbnailData thumbnail) {
		Thumbnail = thumbnail;
	}

	public String toString() {
		// Title is left out, and the values are joined with no separators, so Width 640 and Height
		// 480 appear as 640480 in the output.
		return "" + MediaUrl + Url + DisplayUrl + Width + Height + FileSize +
				Thumbnail;
	} 
}
