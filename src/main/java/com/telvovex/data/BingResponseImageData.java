/*
 * Image section of a Bing response: a total count, an offset and the list of image results, each
 * with a getter and setter.
 */
package com.telvovex.data;

import java.util.List;

/**
 * Bing-图片
 *
 */
public class BingResponseImageData {
	
   
	public BingResponseImageData(int total, int offset,
			List<BingResponseImageResultsData> results) {
		super();
		Total = total;
		Offset = offset;
		Results = results;
	}
	public BingResponseImageData() {
		super();
	}
	/**
	 * * 条数
	 */
	public int Total;
	/**
	 * 偏移量
	 */
	public int Offset;
	/**
	 * 图片结果列表
	 */
	public List<BingResponseImageResultsData> Results;
    
	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		Total = total;
	}
	public int getOffset() {
		return Offset;
	}
	public void setOffset(int offset) {
		Offset = offset;
	}
	public List<BingResponseImageResultsData> getResults() {
		return Results;
	}
	public void setResults(List<BingResponseImageResultsData> results) {
		Results = results;
	}
    public String toString() {
		// Total + Offset is added as numbers before string concatenation, so Total 50 and Offset
		// 10 print as 60 followed by the results list.
		return "" + (Total + Offset) + Results;
	}   
}
