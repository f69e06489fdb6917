/*
 * Lets the user tick question categories and save the ticked set to the server. When the screen is
 * created, the adapter asks CategoriesHelper for the category list. When the Handler receives it,
 * the adapter stores the categories and a snapshot of their starting selected flags, adds a
 * "select all" header row, and the list gets its adapter. Row checkboxes write into each
 * category's own selected field and keep the header checkbox in step. On save, the current flags
 * are compared with the snapshot: if nothing changed the screen finishes with result 1, otherwise
 * the selected cids are sent and the screen finishes with result 1 once the request succeeds.
 */
package com.telvovex.activites;

import android.app.Dialog;
import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.CategoriesHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.response.CategoriesResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

import java.util.ArrayList;
import java.util.List;

public class UserCategoriesSettingActivity extends ListActivity {

	private CategoriesAdapter mCategoriesAdapter;
	private View mSaveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercategories_set);
		MobclickAgent.onError(this);
		initComponents();
		mCategoriesAdapter = new CategoriesAdapter();
		// The list adapter is set only inside the response handler, so the list shows nothing
		// until the categories arrive.
		mCategoriesAdapter.addCategories();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void initComponents() {
		findViews();
		setListener();
	}

	private void findViews() {
		mSaveView = findViewById(R.id.user_categoriesSetting_save);
	}

	private void setListener() {
		mSaveView.setOnClickListener(_viewClickListener);
	}

	private View.OnClickListener _viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_categoriesSetting_save:
				categoriesSet();
				break;
			}
		}
	};

	/**
	 * Selection state lives in each QuestionCategoryInfoData's selected field, not in the row
	 * views, so it survives view recycling.
	 */
	private class CategoriesAdapter extends BaseAdapter {

		private List<QuestionCategoryInfoData> categoryInfoDatas;
		private View fristView;
		private CheckBox firstCheckbox;
		/**
		 * Starting selected flags, kept in the same order as categoryInfoDatas so isUpdate can
		 * compare them index by index.
		 */
		public List<Boolean> default_selecteds;

		public class ViewHolder {
			public CheckBox checkbox;
			public QuestionCategoryInfoData categroy;
		}

		public CategoriesAdapter() {
			this.categoryInfoDatas = new ArrayList<QuestionCategoryInfoData>();
			this.default_selecteds = new ArrayList<Boolean>();
			// The header row is inflated once and never recycled through getView; its checkbox
			// selects or clears every category.
			fristView = LayoutInflater.from(UserCategoriesSettingActivity.this)
					.inflate(R.layout.category_item, null);
			fristView.setBackgroundColor(Color.parseColor("#333333"));
			firstCheckbox = (CheckBox) fristView
					.findViewById(R.id.category_item_checkBox);
			firstCheckbox.setText("选择全部");
			// This is a click listener, not a checked-change listener, so the setChecked call on
			// the header from checkedChangeListener does not start selectedAll or unSelectedAll.
			firstCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (firstCheckbox.isChecked()) {
						selectedAll();
					} else {
						unSelectedAll();
					}
				}
			});
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled view with no tag has no holder to reuse, so it is inflated again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(
						UserCategoriesSettingActivity.this).inflate(
						R.layout.category_item, null);
				viewHolder = new ViewHolder();
				viewHolder.checkbox = (CheckBox) convertView
						.findViewById(R.id.category_item_checkBox);
				viewHolder.checkbox
						.setOnCheckedChangeListener(checkedChangeListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The checkbox carries its holder as a tag so that checkedChangeListener can find the
			// category currently bound to the row.
			viewHolder.checkbox.setTag(viewHolder);
			QuestionCategoryInfoData categroy = getItem(position);
			viewHolder.categroy = categroy;
			viewHolder.checkbox.setText(categroy.name);
			// setChecked fires checkedChangeListener. Because categroy was already rebound on the
			// line above, the listener writes this row's own value back and does not write into
			// the previous row's category.
			viewHolder.checkbox.setChecked(categroy.selected);
			return convertView;
		}

		public void selectedAll() {
			for (QuestionCategoryInfoData eachCategory : categoryInfoDatas) {
				eachCategory.selected = true;
			}
			notifyDataSetChanged();
		}

		public void unSelectedAll() {
			for (QuestionCategoryInfoData eachCategory : categoryInfoDatas) {
				eachCategory.selected = false;
			}
			notifyDataSetChanged();
		}

		private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ViewHolder viewHolder = (ViewHolder) buttonView.getTag();
				if (viewHolder != null && viewHolder.categroy != null) {
					viewHolder.categroy.selected = viewHolder.checkbox
							.isChecked();
					// The header is checked only when no category is unselected. For example, with
					// 3 of 3 ticked it becomes checked, and unticking one unchecks it.
					firstCheckbox.setChecked(!haveUnSelect());
				}
			}
		};

		@Override
		public QuestionCategoryInfoData getItem(int position) {
			return categoryInfoDatas.get(position);
		}

		@Override
		public int getCount() {
			return categoryInfoDatas.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Flags are appended to default_selecteds in the same order the items are added, which
		 * keeps both lists on the same indexes. A null list is ignored.
		 */
		public void addCategories(List<QuestionCategoryInfoData> datas) {
			if (datas != null) {
				for (QuestionCategoryInfoData questionCategoryInfoData : datas) {
					default_selecteds.add(questionCategoryInfoData.selected);
				}
				categoryInfoDatas.addAll(datas);
				notifyDataSetChanged();
			}
		}

		/**
		 * 判断是否有未选的
		 */
		public boolean haveUnSelect() {
			// Returns true at the first unselected category. An empty list returns false.
			for (QuestionCategoryInfoData eachQuestionCategory : this.categoryInfoDatas) {
				if (!eachQuestionCategory.selected) {
					return true;
				}
			}
			return false;
		}

		public List<QuestionCategoryInfoData> getSelectedCategories() {
			List<QuestionCategoryInfoData> categoryInfoDatas = new ArrayList<QuestionCategoryInfoData>();
			for (QuestionCategoryInfoData eachQuestionCategory : this.categoryInfoDatas) {
				if (eachQuestionCategory.selected) {
					categoryInfoDatas.add(eachQuestionCategory);
				}
			}
			return categoryInfoDatas;
		}

		/**
		 * 判断用户类别是否发生变化
		 */
		public boolean isUpdate() {
			// Example: a snapshot of [true, false] against current flags of [true, true] differs
			// at index 1, so the result is true.
			for (int i = 0; i < default_selecteds.size(); i++) {
				if (!default_selecteds.get(i).equals(
						categoryInfoDatas.get(i).selected)) {
					return true;
				}
			}
			return false;
		}

		public void addCategories() {
			// The Handler is created here on the main thread, so handleMessage also runs on it and
			// can touch the ListView.
			CategoriesHelper.getInstance().getCategories(
					UserCategoriesSettingActivity.this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg != null && msg.obj != null) {

								CategoriesResponseData datas = (CategoriesResponseData) msg.obj;
								addCategories(datas.categories);
								// The header is added before setListAdapter, which is the order
								// ListView requires for header views on older platform versions.
								getListView().addHeaderView(fristView);
								setListAdapter(mCategoriesAdapter);
							}
						}
					}, true, true);
		}
	}

	public void categoriesSet() {
		// When no flag differs from the snapshot, the screen closes with result 1 and sends no
		// request.
		if (!mCategoriesAdapter.isUpdate()) {
			setResult(1);
			finish();
			return;
		}
		List<QuestionCategoryInfoData> datas = mCategoriesAdapter
				.getSelectedCategories();
		// An empty selection is refused with a toast and nothing is sent.
		if (datas.isEmpty()) {
			Utils.showToastInfo(UserCategoriesSettingActivity.this,
					R.string.categories_unSelectMessage);
			return;
		}
		final StringBuilder sb = new StringBuilder();
		for (QuestionCategoryInfoData eachCategory : datas) {
			sb.append(eachCategory.cid).append(",");
		}
		// Removes the trailing comma. For example, cids 3 and 7 give "3,7". The list is known to
		// be non-empty here.
		sb.deleteCharAt(sb.length() - 1);
		final Dialog dialog = Utils.ShowDialog(this,
				R.string.categories_setting);
		DataRequestor.getInstance(UserCategoriesSettingActivity.this)
				.getJsonObject(DataRequestor.REQUEST_GET_CATEGORIES_SET, "cids=" + sb.toString(),
						new AsyncDataCallback() {

							@Override
							public void execute(Object data) {
								dialog.cancel();
								Utils.showToastInfo(
										UserCategoriesSettingActivity.this,
										R.string.update_complete);
								setResult(1);
								finish();
							}

							@Override
							public void error(String errorString) {
								// On error the dialog closes but the screen stays open, so the
								// user can save again.
								dialog.cancel();
								Utils.showToastInfo(
										UserCategoriesSettingActivity.this,
										errorString);
							}
						});

	}
}
