/*
 * Keeps one shared holder for the logged-in user's third-party binding response and answers, from
 * its bindings list, whether Sina, Tencent, Renren or Kaixin is bound. Each per-platform check
 * scans for the first entry that reports that platform, and the count and the flag dispatch reuse
 * those checks. The change flag lives inside the response object, so with no response held it
 * reads false and cannot be set.
 */
package com.telvovex.data.entity;

import com.telvovex.data.IdentityBindingInfoData;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.response.UserBindingInfoResonseData;

import java.util.Iterator;

/**
 * 登陆用户的绑定信息
 */
public class LoginUserBindingInfo {
	/**
	 * Created lazily by getInstance and never reset here.
	 */
	private static LoginUserBindingInfo _instance;
	private UserBindingInfoResonseData userBindingInfoResonseData;
	
	/*是否刷新过*/
	public boolean isChange() {
		return userBindingInfoResonseData != null && userBindingInfoResonseData.isChange;
	}
	
	/*设置是否刷新过的状态*/
	public void setChangeState(boolean isChange) {
		if(userBindingInfoResonseData !=null){
			userBindingInfoResonseData.isChange = isChange;
		}
	} 
	
	public boolean isBindingSina() {
		boolean flag = false;
		if (null != userBindingInfoResonseData) {
			// A null response or a null or empty list yields false, and the loop stops at the
			// first matching entry.
			if (null != userBindingInfoResonseData.bindings && 0 != userBindingInfoResonseData.bindings.size()) {
				for (IdentityBindingInfoData eachIdentityBinding : userBindingInfoResonseData.bindings) {
					if (eachIdentityBinding.isBindingSina()) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Same scan as isBindingSina, asking each entry for Tencent.
	 */
	public boolean isBindingTencent() {
		boolean flag = false;
		if (null != userBindingInfoResonseData) {
			if (null != userBindingInfoResonseData.bindings && 0 != userBindingInfoResonseData.bindings.size()) {
				for (IdentityBindingInfoData eachIdentityBinding : userBindingInfoResonseData.bindings) {
					if (eachIdentityBinding.isBindingTencent()) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	public boolean isBindingRenren() {
		boolean flag = false;
		if (null != userBindingInfoResonseData) {
			if (null != userBindingInfoResonseData.bindings && 0 != userBindingInfoResonseData.bindings.size()) {
				for (IdentityBindingInfoData eachIdentityBinding : userBindingInfoResonseData.bindings) {
					if (eachIdentityBinding.isBindingRenren()) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	public boolean isBindingKaiXin() {
		boolean flag = false;
		if (null != userBindingInfoResonseData) {
			if (null != userBindingInfoResonseData.bindings && 0 != userBindingInfoResonseData.bindings.size()) {
				for (IdentityBindingInfoData eachIdentityBinding : userBindingInfoResonseData.bindings) {
					if (eachIdentityBinding.isBindingKaixin()) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	public static LoginUserBindingInfo getInstance() {
		if (_instance == null) {
			_instance = new LoginUserBindingInfo();
		}
		return _instance;
	}

	public UserBindingInfoResonseData getBindingInfoResonseData() {
		return userBindingInfoResonseData;
	}

	public void setUserBindingInfoResonseData(UserBindingInfoResonseData bindingInfoData) {
		// The change flag is written into the new response, so it can only be set after the
		// assignment; a null argument leaves nothing to flag.
		this.userBindingInfoResonseData = bindingInfoData;
		// 有变化
		setChangeState(true);
	}
	
	/**
	 * Counts platforms, not entries, so the result is between 0 and 4; e.g. two Sina entries plus
	 * one Renren entry give 2.
	 */
	public int getBindingThirtyPartyCount(){
		int bingdingCount = 0;
		if(userBindingInfoResonseData != null && userBindingInfoResonseData.bindings!=null && !userBindingInfoResonseData.bindings.isEmpty()){
			if(isBindingRenren())bingdingCount++;
			if(isBindingSina())bingdingCount++;
			if(isBindingTencent())bingdingCount++;
			if(isBindingKaiXin())bingdingCount++;
		}
		return bingdingCount;
	} 
	
	/**
	 * A null flag, or any flag other than the four listed, returns false.
	 */
	public boolean isBindingThrityParty(ThirdPartyFlag thirdPartyFlag){
		return thirdPartyFlag==ThirdPartyFlag.SINA_WEIBO?isBindingSina()
				:thirdPartyFlag==ThirdPartyFlag.RENREN? isBindingRenren()
				: thirdPartyFlag==ThirdPartyFlag.TENCENT_WEIBO? isBindingTencent()
				: thirdPartyFlag==ThirdPartyFlag.KAIXIN? isBindingKaiXin():false;
	}
}
