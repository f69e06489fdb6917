/*
 * Serializable holder for one advisor category: an id, a category name, an int advisor flag and a
 * score.
 */
package com.telvovex.data;

import java.io.Serializable;

/**
 * 
 * 建议人身份类型对象
 *
 */
public class AdvisorCategoryInfoData implements Serializable{
	
	private static final long serialVersionUID = -312136946979195461L;
	public int cid;
	/**
	 * 分类
	 */
	public String category_name;
	/**
	 *是否为认证
	 */
	public int is_advisor;
	/**
	 * 得分
	 */
	public int score;
}
