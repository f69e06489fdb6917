/*
 * Holds a list of replies and whether more are available.
 */
package com.telvovex.data.response;

import com.telvovex.data.ReplyData;

import java.util.List;

public class RepliesResponseData {
	public boolean has_more;
	public List<ReplyData> replies;
}
