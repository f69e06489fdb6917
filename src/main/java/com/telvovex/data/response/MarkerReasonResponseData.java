/*
 * Holds the list of marker reasons returned by the server.
 */
package com.telvovex.data.response;

import com.telvovex.data.MarkerReasonData;

import java.util.List;

public class MarkerReasonResponseData {
	public List<MarkerReasonData> markers;
}
