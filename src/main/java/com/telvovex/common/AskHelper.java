/*
 * Holds the state of a question being composed: text, image URL or bitmap, target gender, category
 * and the friend being asked. It also holds the user's sync toggle for each social network. The
 * sync flags are written to and read from system preferences under the four static keys. clearData
 * resets the draft fields and recycles the bitmap through the shared BitmapFactoryHelper.
 */
package com.telvovex.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;

/**
 * 保存的是提问数据和同步微博的设置
 */
public class AskHelper {

	// 提问中的问题
	public String text;
	// 提问中的图片的URL
	public String questionImage_url;
	// 提问中的图片的Bitmap
	private Bitmap quesionImage_bitmap;
	// 期望性别
	public Gender target_gender = Gender.UNKNOW;
	// 是否同步新浪微博
	public boolean isSync_sina;
	// 是否同步腾讯微博
	public boolean isSync_tencent;
	// 是否同步人人
	public boolean isSync_renren;
	// 是否同步开心
	public boolean isSync_kaixin;
	// 上次是否是从相册选择
	public boolean preIsFromGallerySelect = false;

	// 问题所属分类
	public QuestionCategoryInfoData questionCategoryInfoData;

	// 用来标志记录同步微博，用户最近一次设置的记录
	public String sync_with;

	// 找朋友问的朋友
	public UserInfoData askFriendInfo;

	/**
	 * Only stores the reference; a bitmap replaced this way is not recycled here.
	 */
	public void setQuestionImage(Bitmap quesionImage_bitmap) {
		this.quesionImage_bitmap = quesionImage_bitmap;
	}

	public Bitmap getAskQuestionImage() {
		return quesionImage_bitmap;
	}

	public void clearData() {
		// Recycling goes through BitmapFactoryHelper so the bitmap is also dropped from its
		// tracking map. An already recycled bitmap is left alone, and setQuestionImage below still
		// clears the field.
		if (quesionImage_bitmap != null && !quesionImage_bitmap.isRecycled()) {
			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(quesionImage_bitmap);
			quesionImage_bitmap = null;
		}
		// The four isSync_* flags and preIsFromGallerySelect are not reset, so sync choices carry
		// over to the next question.
		questionCategoryInfoData = null;
		sync_with = null;
		text = null;
		questionImage_url = null;
		target_gender = Gender.UNKNOW;
		setQuestionImage(null);
		askFriendInfo = null;
	}

	public static String default_synchro_sina_key = "default_synchro_sina_key";

	public static String default_synchro_tencent_key = "default_synchro_tencent_key";

	public static String default_synchro_renren_key = "default_synchro_renren_key";

	public static String default_synchro_kaixin_key = "default_synchro_kaixin_key";

	/*
	 * 保存同步选项
	 */
	public void saveSynchronizationOptions(Context context) {
		// Each flag is stored under its own key and readSynchronizationOptions reads the same keys
		// back, so renaming a key loses the saved choice.
		Utils.setSystemPreferencesValue(context, default_synchro_sina_key, isSync_sina);
		Utils.setSystemPreferencesValue(context, default_synchro_tencent_key, isSync_tencent);
		Utils.setSystemPreferencesValue(context, default_synchro_renren_key, isSync_renren);
		Utils.setSystemPreferencesValue(context, default_synchro_kaixin_key, isSync_kaixin);
	}

	/*
	 * 读取同步选项
	 */
	public void readSynchronizationOptions(Context context) {
		isSync_sina = Utils.getBooleanFromSystemPreferences(context, default_synchro_sina_key);
		isSync_tencent = Utils.getBooleanFromSystemPreferences(context, default_synchro_tencent_key);
		isSync_renren = Utils.getBooleanFromSystemPreferences(context, default_synchro_renren_key);
		isSync_kaixin = Utils.getBooleanFromSystemPreferences(context, default_synchro_kaixin_key);
	}

	public String getWrapAfterImage() {
		// Returns null when no image is set, without calling ImageUtils.
		return this.quesionImage_bitmap == null ? null : ImageUtils.wrapAfterImage(this.quesionImage_bitmap);
	}
}
