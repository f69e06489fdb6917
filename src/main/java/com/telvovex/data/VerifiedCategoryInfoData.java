/*
 * Serializable pair of a category id and its name, used for a user's verified categories.
 */
package com.telvovex.data;

import java.io.Serializable;

public class VerifiedCategoryInfoData implements Serializable{

	private static final long serialVersionUID = -674093911605594291L;
	
	/**
	 * 类别ID
	 */
	public int cid;
	
	
	/**
	 * 类别名称
	 */
	public String category_name;

}
