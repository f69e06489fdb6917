/*
 * Holds a list of markers with the server's total count.
 */
package com.telvovex.data.response;

import com.telvovex.data.MarkerInfoData;

import java.util.List;

public class MarkersResponseData {
	public int total;
	public List<MarkerInfoData> markers;
}
