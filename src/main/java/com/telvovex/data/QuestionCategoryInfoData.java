/*
 * Serializable question category holding an id, a name, a sample question and a boolean selected
 * flag.
 */
package com.telvovex.data;

import java.io.Serializable;

/**
 * 
 * 问题分类实体
 *
 */
public class QuestionCategoryInfoData implements Serializable{
	
	private static final long serialVersionUID = 3199671829598466538L;
	/**
	 * 分类ID
	 */
	public int cid;
	/**
	 * 分类名称
	 */
	public String name;
	/**
	 * 是否选中标记
	 */
	public boolean selected;
	/**
	 * 例句
	 */
	public String sample_question;
}
