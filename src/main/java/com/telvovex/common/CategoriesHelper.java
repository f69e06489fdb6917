/*
 * Loads question categories from the server through the shared DataRequestor and keeps a
 * serialized copy in the app's files directory, so a failed request can still yield a list.
 * getCategories delivers its result as msg.obj on the caller's Handler. That result is either the
 * server response or a cached fallback in which every category is marked selected and
 * request_error is set. saveDefaultCategories only refreshes that cache, and both paths use the
 * one file built by getCacheFile.
 */
package com.telvovex.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.response.CategoriesResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

import java.io.File;
import java.util.ArrayList;

/**
 * 问题类别: 从服务器获取(含用户已选的类别); 请求失败时使用本地保存的默认类别
 */
public class CategoriesHelper {
	private static final String CACHE_FILE_NAME = "QAsk_categories.config";
	private static CategoriesHelper _instance = new CategoriesHelper();

	public static CategoriesHelper getInstance() {
		return _instance;
	}

	/**
	 * 获取问题类别, 结果(CategoriesResponseData)放在msg.obj中; 失败时为默认类别(request_error为true), 没有默认类别时为null
	 * 
	 * @param showDialog 是否显示加载对话框
	 * @param reload 类别每次都从服务器获取(已选类别在服务器上可能已改变)
	 */
	public void getCategories(final Context context, final Handler handler, boolean showDialog, boolean... reload) {
		// The callback captures the dialog, so both outcomes cancel it; when showDialog is false
		// it stays null.
		final Dialog dialog = showDialog ? Utils.ShowDialog(context) : null;
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_CATEGORIES, null, new AsyncDataCallback() {

			@Override
			public void execute(Object object) {
				if (dialog != null) {
					dialog.cancel();
				}
				CategoriesResponseData categoriesResponseData = (CategoriesResponseData) object;
				if (categoriesResponseData != null) {
					// initSelectedCategory runs before saving, so the cached copy holds its result
					// as well.
					categoriesResponseData.initSelectedCategory();
					FileCacheHelper.saveObject(categoriesResponseData, getCacheFile(context));
				}
				Message msg = new Message();
				msg.obj = categoriesResponseData;
				// A null response is still delivered, so the handler must accept a null msg.obj.
				handler.sendMessage(msg);
			}

			@Override
			public void error(String error) {
				if (dialog != null) {
					dialog.cancel();
				}
				Message msg = new Message();
				// On failure the handler receives the cached fallback, or null when no usable
				// cache exists.
				msg.obj = getDefaultCategories(context);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 从服务器获取类别列表并保存到本地, 作为请求失败时的默认类别
	 */
	public void saveDefaultCategories(final Context context) {
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_CATEGORIES, null, new AsyncDataCallback() {

			@Override
			public void execute(Object object) {
				if (object != null) {
					FileCacheHelper.saveObject((CategoriesResponseData) object, getCacheFile(context));
				}
			}

			@Override
			public void error(String error) {
			}
		});
	}

	/**
	 * 默认类别: 本地保存的类别列表, 全部选中
	 */
	private CategoriesResponseData getDefaultCategories(Context context) {
		Object object = FileCacheHelper.hasCache(getCacheFile(context)) ? FileCacheHelper.readObject(getCacheFile(context)) : null;
		// A missing file, an unreadable file, an object of another type or a null category list
		// all give null.
		if (!(object instanceof CategoriesResponseData) || ((CategoriesResponseData) object).categories == null) {
			return null;
		}
		CategoriesResponseData categoriesResponseData = (CategoriesResponseData) object;
		categoriesResponseData.request_error = true;
		categoriesResponseData.selected = new ArrayList<Integer>();
		for (QuestionCategoryInfoData eachCategory : categoriesResponseData.categories) {
			categoriesResponseData.selected.add(eachCategory.cid);
		}
		categoriesResponseData.initSelectedCategory();
		return categoriesResponseData;
	}

	private String getCacheFile(Context context) {
		return new File(context.getFilesDir(), CACHE_FILE_NAME).getPath();
	}
}
