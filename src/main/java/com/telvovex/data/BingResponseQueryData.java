/*
 * Query part of a Bing response holding the search terms string; toString returns that string, or
 * the text null when it is unset.
 */
package com.telvovex.data;

public class BingResponseQueryData {
 
	/**
	 * Bing-Query
	 * 
	 *
	 */
	public BingResponseQueryData(String searchTerms) {
		super();
		SearchTerms = searchTerms;
	}
	public BingResponseQueryData() {
		super();
	}
	/**
	 * * 查询
	 */
	public String SearchTerms;

	public String getSearchTerms() {
		return SearchTerms;
	}

	public void setSearchTerms(String searchTerms) {
		SearchTerms = searchTerms;
	}
	public String toString() {
		return "" + SearchTerms + "";
	}
}
