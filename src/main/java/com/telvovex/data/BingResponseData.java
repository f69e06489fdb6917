/*
 * Holds the version string, query and image section of a Bing search response, with plain getters
 * and setters. toString joins the three values with no separators, so an unset field shows up as
 * the text null.
 */
package com.telvovex.data;

public class BingResponseData {
	public BingResponseData() {
		super();
	}
	public BingResponseData(String version, BingResponseQueryData query,
			BingResponseImageData image) {
		super();
		Version = version;
		Query = query;
		Image = image;
	}
	/**
	 * * 版本号
	 */
	public String Version;
	/**
	 * 查询关键字
	 */
	public BingResponseQueryData Query;
	/**
	 * 图片内容
	 */
	public BingResponseImageData Image;
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public BingResponseQueryData getQuery() {
		return Query;
	}
	public void setQuery(BingResponseQueryData query) {
		Query = query;
	}
	public BingResponseImageData getImage() {
		return Image;
	}
	public void setImage(BingResponseImageData image) {
		Image = image;
	}
	public String toString() {
		return "" + Version + Query + Image;
	}
}
