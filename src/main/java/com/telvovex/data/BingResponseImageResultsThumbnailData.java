package com.telvovex.data;

/**
 * Bing-图片缩略图
 *
 */
public class BingResponseImageResultsThumbnailData {

	public BingResponseImageResultsThumbnailData(String url, String contentType,
			int width, int height, double fileSize) {
		super();
		Url = url;
		ContentType = contentType;
		Width = width;
		Height = height;
		FileSize = fileSize;
	}
	public BingResponseImageResultsThumbnailData() {
		super();
	}
	/**
	 *  Url
	 */
	public String Url;
	/**
	 *  类型
	 */
	public String ContentType;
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

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String contentType) {
		ContentType = contentType;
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

	public String toString() {
		return "" + Url + ContentType + Width + Height + FileSize;
	}
}
