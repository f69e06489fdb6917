/*
 * Serializable record of one third-party account link: a platform type, a binding status and the
 * bound id. Each isBinding check is true only when type equals that platform's ThirdPartyFlag
 * ordinal and status equals the BINDING ordinal.
 */
package com.telvovex.data;

import com.telvovex.data.common.ThirdPartyFlag;

import java.io.Serializable;

/**
 * 
 * 第三方身份绑定实体
 *
 */
public class IdentityBindingInfoData implements Serializable{
	
	private static final long serialVersionUID = -2133708608933836844L;

	/**
	 * status is compared with these ordinals, so NO_BINDING is 0, BINDING 1 and UNBINDING 2;
	 * reordering the constants changes what every isBinding check accepts.
	 */
	public static enum BindingStatus
    {
    	/**
    	 * 未绑定
    	 */
        NO_BINDING,
        /**
         * 已绑定
         */
        BINDING ,
        /**
         * 取消绑定
         */
        UNBINDING
    }
	
	/**
	 * 第三方身份类型
	 */
	public int type;
	/**
	 * 绑定状态
	 */
	public int status;
	/**
	 * 绑定ID
	 */
	public String id;
	
    /**
     * 判断是否已绑定新浪微博
     * @return
     */
    public boolean isBindingSina()
    {
    	return type == ThirdPartyFlag.SINA_WEIBO.ordinal() && status == BindingStatus.BINDING.ordinal();
    }
    /**
     * 判断是否已绑定腾讯微博
     * @return
     */
    public boolean isBindingTencent()
    {
    	return type == ThirdPartyFlag.TENCENT_WEIBO.ordinal() && status == BindingStatus.BINDING.ordinal();
    }
    /**
     * 判断是否已绑定人人网
     * @return
     */
    public boolean isBindingRenren()
    {
    	return type == ThirdPartyFlag.RENREN.ordinal() && status == BindingStatus.BINDING.ordinal();
    }
    /**
     * 判断是否已绑定开心网
     * @return
     */
    public boolean isBindingKaixin()
    {
    	return type == ThirdPartyFlag.KAIXIN.ordinal() && status == BindingStatus.BINDING.ordinal();
    }
}
