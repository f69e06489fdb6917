/*
 * Serializable set of three image URL strings, one for each size: small, middle and large.
 */
package com.telvovex.data;

import java.io.Serializable;

/**
 * 
 * 图片Url实体
 *
 */
public class ImagesInfoData implements Serializable {
	private static final long serialVersionUID = -1996548456189079398L;
	/**
     * 小头像
     */
    public String small;
    /**
     * 中等尺寸头像
     */
    public String middle;
    
    /**
     * 大头像
     */
    public String large;
}
