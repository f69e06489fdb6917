/*
 * Lets the user search for images by keyword and return one image to the calling screen. A search
 * sends the URL-encoded keyword through DataRequestor and fills the grid adapter with the results.
 * Tapping a cell downloads the full image and previews it in a popup. Use hands the bitmap to
 * BitmapCache and returns its URL with a result code; Cancel closes the popup and recycles the
 * bitmap. mSelectedBitmap and mSelectedUrl always describe the one image being previewed.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvovex.common.BitmapCache;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.data.BingData;
import com.telvovex.data.BingResponseImageResultsData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.PopupWindowExpand;
import com.telvovex.view.WebImageViewEnhanceView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络图片搜索: 输入关键字搜索图片, 选中的图片返回给提问界面
 */
public class ImageSearchActivity extends Activity {

	private EditText mKeywordEdit;
	/**
	 * Built when the field is initialised and starts with an empty list, so the grid can bind it
	 * in onCreate before any search runs.
	 */
	private ImagesAdapter mImagesAdapter = new ImagesAdapter();
	private PopupWindowExpand mImagePopupWindow;
	private View mImagePopupView;
	/**
	 * Owned by this activity until it is handed to BitmapCache or recycled; after either, the
	 * field is null.
	 */
	private Bitmap mSelectedBitmap;
	private String mSelectedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_search_keyword);
		mKeywordEdit = (EditText) findViewById(R.id.google_image_search_inputEdit);
		findViewById(R.id.google_image_searchOk).setOnClickListener(_viewClickListener);
		GridView gridView = (GridView) findViewById(R.id.people_grid);
		gridView.setAdapter(mImagesAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Loads the full MediaUrl, while the grid cells show the thumbnail when there is
				// one.
				loadImage(mImagesAdapter.getItem(position).MediaUrl);
			}
		});
		mImagePopupWindow = new PopupWindowExpand(this);
		// Inflated once and reused for every preview, so the Use and Cancel listeners are bound
		// only here.
		mImagePopupView = LayoutInflater.from(this).inflate(R.layout.image_pictrue_search_popupview, null);
		mImagePopupView.findViewById(R.id.picture_search_popupUse).setOnClickListener(_viewClickListener);
		mImagePopupView.findViewById(R.id.picture_search_popupCancel).setOnClickListener(_viewClickListener);
	}

	/** 搜索图片 */
	private void searchImages() {
		String keyword = mKeywordEdit.getText().toString().trim();
		// The text is trimmed first, so an entry of only spaces also shows the prompt and sends no
		// request.
		if (TextUtils.isEmpty(keyword)) {
			Utils.showToastInfo(this, R.string.input_keyword);
			return;
		}
		Utils.hideSoftInput(this);
		String params;
		try {
			// Example: the keyword red car becomes Query=red+car&Sources=Image, because URLEncoder
			// encodes a space as a plus sign.
			params = "Query=" + URLEncoder.encode(keyword, "utf-8") + "&Sources=Image";
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so in practice this return is not
			// reached.
			return;
		}
		// The progress dialog is cancelled in both callbacks, the success one and the error one.
		final Dialog dialog = Utils.ShowDialog(this, R.string.searching);
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_GOOGLE_IMAGE_SEARCH, params, new AsyncDataCallback() {

			@Override
			public void execute(Object data) {
				dialog.cancel();
				BingData bingData = (BingData) data;
				// Starts empty, so a reply missing any level of the nested path clears the grid
				// instead of leaving old results.
				List<BingResponseImageResultsData> results = new ArrayList<BingResponseImageResultsData>();
				if (bingData != null && bingData.SearchResponse != null && bingData.SearchResponse.Image != null
						&& bingData.SearchResponse.Image.Results != null) {
					results = bingData.SearchResponse.Image.Results;
				}
				mImagesAdapter.setData(results);
			}

			@Override
			public void error(String error) {
				dialog.cancel();
				Utils.showToastInfo(ImageSearchActivity.this, error);
			}
		});
	}

	/** 下载选中的图片并弹出预览 */
	private void loadImage(final String url) {
		final Dialog dialog = Utils.ShowDialog(this, R.string.geting);
		PictureAcquire.getImageFromNet(url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.cancel();
				if (msg.obj == null) {
					Utils.showToastInfo(ImageSearchActivity.this, R.string.get_imaeg_failed);
					return;
				}
				// The old preview is recycled only once a new bitmap arrives; a failed download
				// returns earlier and leaves it in place.
				recycleSelectedBitmap();
				mSelectedBitmap = (Bitmap) msg.obj;
				mSelectedUrl = url;
				((ImageView) mImagePopupView.findViewById(R.id.photo)).setImageBitmap(mSelectedBitmap);
				mImagePopupWindow.show(mImagePopupView, findViewById(R.id.people_grid));
			}
		});
	}

	private void recycleSelectedBitmap() {
		if (mSelectedBitmap != null && !mSelectedBitmap.isRecycled()) {
			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(mSelectedBitmap);
		}
		// Cleared even when the bitmap was already recycled, so a second call does nothing.
		mSelectedBitmap = null;
	}

	private View.OnClickListener _viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.google_image_searchOk:
				searchImages();
				break;
			case R.id.picture_search_popupUse:
				// 使用此图片: 图片放在BitmapCache中, 图片地址作为返回数据
				mImagePopupWindow.closePopupWindow();
				// Ownership passes to BitmapCache under this key. Setting the field to null keeps
				// recycleSelectedBitmap from freeing the bitmap the cache now holds.
				BitmapCache.putBmp("SEARCH_IMAGE", mSelectedBitmap);
				mSelectedBitmap = null;
				Intent intent = new Intent();
				intent.putExtra("DATA", mSelectedUrl);
				// Returns a custom result code from ImagePickerHelper instead of RESULT_OK, with
				// the image URL in the DATA extra.
				setResult(ImagePickerHelper.SEARCH_IMAGE_RESULTCODE, intent);
				finish();
				break;
			case R.id.picture_search_popupCancel:
				mImagePopupWindow.closePopupWindow();
				recycleSelectedBitmap();
				break;
			}
		}
	};

	/** 搜索结果缩略图 */
	private class ImagesAdapter extends BaseAdapter {
		private List<BingResponseImageResultsData> mResults = new ArrayList<BingResponseImageResultsData>();

		public void setData(List<BingResponseImageResultsData> results) {
			// Keeps the list it is given, not a copy. searchImages always passes a non-null list,
			// so getCount never sees null.
			mResults = results;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public BingResponseImageResultsData getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The view is cast to WebImageViewEnhanceView below, so the root of the item
				// layout must be that view.
				convertView = LayoutInflater.from(ImageSearchActivity.this).inflate(R.layout.people_grid_item, parent, false);
			}
			BingResponseImageResultsData result = getItem(position);
			((WebImageViewEnhanceView) convertView).loadImage(result.Thumbnail != null ? result.Thumbnail.Url : result.MediaUrl);
			return convertView;
		}
	}
}
