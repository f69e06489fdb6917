/*
 * Serializable model of one reply whose identity is rid alone: equals and hashCode both use it,
 * with hashCode keeping the low 32 bits of rid.
 */
package com.telvovex.data;

import java.io.Serializable;

public class ReplyData implements Serializable {

	private static final long serialVersionUID = -9214888911407732839L;

	/**
	 * 评论编号
	 */
	public long rid;

	/**
	 * 评论创建的时间
	 */
	public long time;

	/**
	 * 评论的内容
	 */
	public String text;
	
	/**
	 * 评论所属用户的UID
	 */
	public long uid;
	

	@Override
	public int hashCode() {
		return (int)rid;
	}
	
	@Override
	public boolean equals(Object o) {
		if ( o==null||!(o instanceof ReplyData)) {
			return false;
		}
		ReplyData reply = (ReplyData)o;
		return rid == reply.rid;
	}
	
	
}
