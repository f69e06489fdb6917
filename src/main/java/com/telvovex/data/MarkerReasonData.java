/*
 * Marker reason entry holding an id, a type and the reason text, plus the question type value used
 * in requests.
 */
package com.telvovex.data;

/**
 * 
 * 标记原因
 *
 */
public class MarkerReasonData {
	
	public static String MARKER_TYPE_QUESTION="question";
    /**
     * 标记id
     */
    public int reason_id;
    /**
     * 标记类型
     */
    public String type;
    /**
     * 原因
     */
    public String reason;
    
}
