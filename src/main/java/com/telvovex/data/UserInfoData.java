/*
 * Serializable model of a user profile, with helpers that compare the stored uid against the
 * current user's UID from Utils. equals and hashCode both rest on uid only, so instances with the
 * same uid count as the same user.
 */
package com.telvovex.data;

import android.content.Context;

import com.telvovex.common.Utils;
import com.telvovex.data.common.Gender;

import java.io.Serializable;
import java.util.List;

public class UserInfoData implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isStarUser() {
		return true;
	}

	/**
	 * Returns 你 (you) instead of the stored name when the current user's UID is non-null and
	 * equals this uid as a decimal string.
	 */
	public String getName(Context context) {
		if (Utils.getUserUID(context) != null
				&& Utils.getUserUID(context).equals(String.valueOf(uid)))
			return "你";
		return name;
	}

	/**
	 * Compares the uid as a decimal string; a null current UID makes equals return false.
	 */
	public boolean isMe(Context context) {
		return String.valueOf(uid).equals(Utils.getUserUID(context));
	}

	public boolean isEmptyPassword() {
		return empty_password;
	}

	/**
	 * 用户编号
	 */
	public long uid;

	/**
	 * 用户名
	 */
	public String name;

	/**
	 * 发送验证码用的手机设备号
	 */
	public String mobile_id;

	/**
	 * 用户的头像信息
	 */
	public ImagesInfoData images;

	/**
	 * 用户的性别
	 */
	public int gender;

	/**
	 * 用户的个人签名
	 */
	public String bio;

	/**
	 * 用户是否通过了身份验证
	 */
	public boolean verified;

	/**
	 * 通过身份验证的类别
	 */
	public List<VerifiedCategoryInfoData> verified_categories;

	/**
	 * 用户所在的城市
	 */
	public CityInfoData city;

	/**
	 * 用户所在的行政区
	 */
	public ProvinceInfoData province;

	/**
	 * 用户是否是地理位置专家
	 */
	public boolean is_advisor;

	/**
	 * 该字段存在的时候（值为true时），表示该用户是您通过查询以手机号、邮箱为关键字而查到的用户，为false时无意义
	 */
	public boolean isFriendsItemChecked;

	/**
	 * 专长领域，用于自动匹配问题。（只有is_advistor为true的时候才有） 列表只是存放的多个领域的ID
	 */
	public List<AdvisorCategoryInfoData> advisor_categories;

	/**
	 * 用户的积分
	 */
	public int points;
	
	/**
	 * 用户回答的数目
	 */
	public int answer_count;
	
	/**
	 * 用户帮助的数目
	 */
	public int helpful_count;
	
	/**
	 * 用户问题的数目
	 */
	public int question_count;

	/**
	 * 用户的生日
	 */
	public long birthday;

	/**
	 * 用户的婚恋状态
	 */
	public int marital_status;

	/**
	 * 注册的邮箱地址
	 */
	public String email;

	/**
	 * 用户的密码是否为空
	 */
	public boolean empty_password;

	/**
	 * 如果是本机注册返回的是true，第三方返回的是默认值属于false
	 */
	public boolean isLocalRegister;

	public UserNotificationSwitchData notifications;
	
	/**
	 * 对于注册界面返回的用户信息数据 ，如果是true就需要显示注册界面，需要填写刚完善用户信息  如果是false就进入首页
	 */
	
	public boolean isNewUser;
	
	/**
	 *  对于注册界面返回的用户信息数据 ，如果是新用户，服务器没法知道性别信息，就会返回端知道信息不完善
	 */
	
	public boolean isPerfectUserInfo;
	
	
	/**
	 * 个人隐私设置，问题锁的情况
	 */
	public QuestionLockData privacy_settings;
	
	/**
	 * Truncates uid to its low 32 bits; equal uid values give equal hashes, matching equals.
	 */
	@Override
	public int hashCode() {
		return (int)uid;
	}
	
	
	/**
	 * Only a gender equal to the FEMALE ordinal, 0, yields female; every other value, including
	 * the UNKNOW ordinal 2, yields male.
	 */
	public String getUserGenderText() {
		return gender==Gender.FEMALE.ordinal()?"female":"male";
	}
	
	@Override
	public boolean equals(Object o) {
		if (o==null||!(o instanceof UserInfoData)) {
			return false;
		}
		UserInfoData userInfoData = (UserInfoData)o;
		return userInfoData.uid==this.uid;
	}
	

}
