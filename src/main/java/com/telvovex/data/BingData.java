/*
 * Wrapper around one BingResponseData under the field SearchResponse; toString prints only that
 * inner response, or the text null when it is unset.
 */
package com.telvovex.data;

public class BingData {

	public BingData() {
		super();
	}
	public BingData(BingResponseData searchResponse) {
		super();
		SearchResponse = searchResponse;
	}

	public BingResponseData SearchResponse;

	public BingResponseData getSearchResponse() {
		return SearchResponse;
	}

	public void setSearchResponse(BingResponseData searchResponse) {
		SearchResponse = searchResponse;
	}
	
	@Override
	public String toString() {
		return "" + SearchResponse;
	}
}
