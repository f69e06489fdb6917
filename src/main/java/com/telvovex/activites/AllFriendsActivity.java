/*
 * Shows the logged-in user's friends as a list inside a FriendsTabActivity tab, opens a friend's
 * profile or question list on tap, and offers a delete mode where rows get checkboxes and the
 * checked friends are removed by a server request. Rows start from the friends cached in
 * LoginUserInfo; onResume either reuses them or requests them again, and each response and each
 * deletion passes through updateViewByData, which swaps the list and empty layouts, sets the
 * parent's delete button and the count label. Selection lives on each UserInfoData's
 * isFriendsItemChecked flag, which the rows, the select-all checkbox and deleteFriends all read.
 * switchMode and switchToNormalMode change the mode and tell the parent tab.
 */
package com.telvovex.activites;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.FriendsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllFriendsActivity extends ListActivity {
	
	private TextView mFriendsTotalCount;
	
	private View mDeleteView;
	private View mDeleteLayout;
	private View mMyFriendsListLayout;
	private View mNoFriendsLayout;

	/**
	 * Read by getView and the row click listener; flipped by switchMode and cleared by
	 * switchToNormalMode.
	 */
	public boolean isDeleteMode;
	/**
	 * When true, the next onResume ignores the cached list, requests the friends again and then
	 * sets it back to false.
	 */
	public static boolean refresh_list_flag = false;
	private Button mAnswerPublicQuestionButton;
	/**
	 * Every holder that getView creates is added here so onDestroy can reset each photo view. Rows
	 * are only built after layout, which comes after onCreate has created this list.
	 */
	private List<ViewHolder> viewHolderList;

	private FriendsAdapter mFriendsAdapter;
	/**
	 * The select-all checkbox; changeReverselectCheckBoxStatus keeps it checked exactly when no
	 * friend in the adapter is unchecked.
	 */
	private CheckBox mFriendsViewReverseSelectCheckBox;
	private View selectAllItemView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriends_view);
		initComponents();
		viewHolderList = new ArrayList<ViewHolder>();
	}

	private void findViews() {
		mFriendsTotalCount = (TextView) findViewById(R.id.friends_totalCount);	
		mDeleteView = findViewById(R.id.friends_bottomDelete);
		mDeleteLayout = findViewById(R.id.friends_bottomDeleteLayout);
		mMyFriendsListLayout= findViewById(R.id.myfriends_list_layout);
		mNoFriendsLayout=findViewById(R.id.myfriends_notFriendsLayout);
		mAnswerPublicQuestionButton = (Button) findViewById(R.id.friends_answerPublicQuestionButton);
		mAnswerPublicQuestionButton.getPaint().setFakeBoldText(true);
	}

	private void setListener() {
		mDeleteView.setOnClickListener(_viewClickListener);
		mAnswerPublicQuestionButton.setOnClickListener(_viewClickListener);
	}

	private void initComponents() {
		findViews();
		setListener();
		mFriendsAdapter = new FriendsAdapter();
		// Reads mMyFriends.friends directly, so mMyFriends must already be set when this activity
		// is created.
		mFriendsAdapter.setData(LoginUserInfo.getInstance().mMyFriends.friends);
		selectAllItemView = getLayoutInflater().inflate(R.layout.rever_checkbox_item_view, null);
		mFriendsViewReverseSelectCheckBox = (CheckBox) selectAllItemView.findViewById(R.id.reverseSelectCheckBox);
		selectAllItemView.findViewById(R.id.rever_checkbox_layout).setOnClickListener(_viewClickListener);
		mFriendsViewReverseSelectCheckBox.setChecked(false);
		// The checkbox does not take clicks itself; a click on its enclosing rever_checkbox_layout
		// toggles it in _viewClickListener.
		mFriendsViewReverseSelectCheckBox.setClickable(false);
		mFriendsViewReverseSelectCheckBox.setVisibility(View.GONE);
		setListAdapter(mFriendsAdapter);
	}

	@Override
	protected void onResume() {
		// Assumes the activity is hosted by FriendsTabActivity; the cast fails otherwise.
		FriendsTabActivity parentActivity = (FriendsTabActivity) getParent();
		parentActivity.mDeleteView.setClickable(true);
		// Reuses the loaded rows only if some are loaded, no refresh was asked for, and the row
		// count still matches the stored friend count; for example, 10 rows against a count of 11
		// triggers a new request. While waiting, both layouts stay hidden behind the progress
		// dialog.
		if (!mFriendsAdapter.isEmpty()
			&& !refresh_list_flag
			&& mFriendsAdapter.getDataSize() == LoginUserInfo.getInstance().getFriendsCount()) {
			if (LoginUserInfo.getInstance().mMyFriends != null) {
				updateViewByData(LoginUserInfo.getInstance().mMyFriends.friends);
			} else {
				updateViewByData(null);
			}
		} else {
			mMyFriendsListLayout.setVisibility(View.GONE);
			mNoFriendsLayout.setVisibility(View.GONE);
			requestUserFriends(Utils.ShowDialog(this, getString(R.string.requeting_friends)),true);
			refresh_list_flag = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears every checked flag on the adapter's friend objects, so a later list built from
		// the same objects starts with nothing selected.
		if (mFriendsAdapter.getData() != null) {
			for (UserInfoData eachUser : mFriendsAdapter.getData()) {
				eachUser.isFriendsItemChecked = false;
			}
		}
		for (ViewHolder viewHolder : viewHolderList) {
			if (viewHolder.userPhoto != null) {
				viewHolder.userPhoto.resetImageView();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back while in delete mode only leaves delete mode and is consumed; otherwise the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isDeleteMode) {
			switchMode();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private OnClickListener _viewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggles select-all, then reverseCheck copies the new state to every friend and every
			// visible row.
			case R.id.rever_checkbox_layout:
				mFriendsViewReverseSelectCheckBox.setChecked(!mFriendsViewReverseSelectCheckBox.isChecked());
				mFriendsAdapter.reverseCheck(mFriendsViewReverseSelectCheckBox.isChecked());
				break;
			case R.id.friend_item_rightLayout:
				// The tag is set to the row's friend in getView; the type check skips the click if
				// no friend is attached.
				if (v.getTag() != null && v.getTag() instanceof UserInfoData) {
					Intent intent = new Intent(AllFriendsActivity.this, UserQuestionListActivity.class);
					intent.putExtra("DATA", (UserInfoData) v.getTag());
					startActivity(intent);
				}
				break;
			case R.id.friend_item_userName:
				Intent intent = new Intent(AllFriendsActivity.this, MainMeActivity.class);
				intent.putExtra("DATA", (UserInfoData) v.getTag());
				startActivity(intent);
				break;
			case R.id.friends_bottomDelete:
				deleteFriends();
				break;
			// Raises MainMeActivity's static flag before closing this screen.
			case R.id.friends_answerPublicQuestionButton:
				MainMeActivity.isSwitchTabToVoteActivity = true;
				finish();
				break;
			}
		}
	};

	public void changeReverselectCheckBoxStatus() {
		if (mFriendsViewReverseSelectCheckBox != null) {
			mFriendsViewReverseSelectCheckBox.setChecked(!haveUnSelect());
		}
	}

	/**
	 * Stops at the first unchecked friend. An empty list returns false, so the select-all box then
	 * shows as checked.
	 */
	public boolean haveUnSelect() {
		boolean result = false;
		for (UserInfoData eachUserInfo : mFriendsAdapter.getData()) {
			if (!eachUserInfo.isFriendsItemChecked) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void refresh() {
		requestUserFriends(Utils.ShowDialog(this, getString(R.string.requeting_friends)),true);
	}

	/**
	 * The Handler is created on the calling UI thread, so handleMessage runs there and may touch
	 * views. A message without an object leaves the views unchanged, but the dialog is still
	 * cancelled. LoadCache is passed straight to requestFriends.
	 */
	private void requestUserFriends(final Dialog dialog,boolean LoadCache) {
		LoginUserInfo.getInstance().requestFriends(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					FriendsResponseData friendsResponseData = (FriendsResponseData) msg.obj;
					if (friendsResponseData != null) {
						mFriendsAdapter.setData(friendsResponseData.friends);
						updateViewByData(friendsResponseData.friends);
					} else {
						updateViewByData(null);
					}
				}
				if (dialog != null) {
					dialog.cancel();
				}

			}
		},LoadCache);
	}

	/**
	 * With nothing selected only a toast is shown. Otherwise the count of selected friends is
	 * formatted into a confirmation dialog, and the request is sent only if the user confirms.
	 */
	private void deleteFriends() {
		final Set<UserInfoData> selectFriends = mFriendsAdapter.getSelectFriends();
		if (selectFriends.isEmpty()) {
			Utils.showToastInfo(AllFriendsActivity.this, R.string.all_friends_pleaseSelectDeleteFriends);
		} else {
			String message = getString(R.string.all_friends_confirmDeleteFriends);
			Utils.getDefaultDialog(AllFriendsActivity.this, String.format(message, selectFriends.size()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogw, int which) {
					// Joins the uids with commas and drops the last one; uids 5 and 9 give
					// "friend_uids=5,9" (order follows the HashSet). The set is known to be
					// non-empty here, so there is always a comma to delete.
					StringBuilder sb = new StringBuilder();
					for (UserInfoData eachUser : selectFriends) {
						sb.append(String.valueOf(eachUser.uid)).append(",");
					}
					sb.deleteCharAt(sb.length() - 1);
					String params = "friend_uids=" + sb.toString();
					final Dialog dialog = Utils.ShowDialog(AllFriendsActivity.this, getString(R.string.all_friends_deleteing));
					DataRequestor.getInstance(AllFriendsActivity.this).getJsonObject(DataRequestor.REQUEST_GET_FRIENDS_DELETE, params, new AsyncDataCallback() {
						@Override
						public void execute(Object responseJsonObject) {
							// Removes the friends from LoginUserInfo before updateViewByData runs,
							// so the count label shows the reduced total. Leaving delete mode also
							// clears the flags of the friends that remain.
							dialog.cancel();
							Utils.showToastInfo(AllFriendsActivity.this, getString(R.string.all_friends_deleted));
							LoginUserInfo.getInstance().removeFriends(selectFriends);
							mFriendsAdapter.remove(selectFriends);
							switchToNormalMode();
							updateViewByData(mFriendsAdapter.getData());
						}

						@Override
						public void error(String message) {
							dialog.cancel();
							Utils.showToastInfo(AllFriendsActivity.this, message);
						}
					});
				}
			});
		}
	}

	private void setFriendsNumber(int totalCount) {
		String FriendNumberprompt = getResources().getString(R.string.all_friends_FriendNumberprompt);
		mFriendsTotalCount.setText(String.format(FriendNumberprompt, totalCount));
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows so their checkboxes and right icons follow the
	 * new mode.
	 */
	public void switchMode() {
		isDeleteMode = !isDeleteMode;
		if (!mFriendsAdapter.isEmpty()) {
			mFriendsAdapter.notifyDataSetChanged();
		}
		switchDeleteModel();
	}

	/**
	 * The parent is null-checked here, unlike in onResume and switchToNormalMode. Leaving delete
	 * mode unchecks every friend through reverseCheck(false).
	 */
	private void switchDeleteModel() {
		FriendsTabActivity parentActivity = (FriendsTabActivity) getParent();
		if (parentActivity != null) {
			parentActivity.switchDeleteModel(isDeleteMode);
		}
		if (isDeleteMode) {
			mDeleteLayout.setVisibility(View.VISIBLE);
			mFriendsViewReverseSelectCheckBox.setVisibility(View.VISIBLE);
		} else {
			mDeleteLayout.setVisibility(View.GONE);
			mFriendsViewReverseSelectCheckBox.setVisibility(View.GONE);
			mFriendsAdapter.reverseCheck(false);
		}
	}
	/**
	 * Also turns off the parent's delete button, unlike switchMode.
	 */
	public void switchToNormalMode() {
		isDeleteMode = false;
		switchDeleteModel();
		FriendsTabActivity parentActivity = (FriendsTabActivity) getParent();
		parentActivity.mDeleteView.setClickable(false);
	}
	/**
	 * A null or empty collection shows the empty layout and forces normal mode. The count label
	 * always uses LoginUserInfo's friend count, not the size of the collection passed in.
	 */
	public void updateViewByData(Collection<UserInfoData> userInfoData) {
		if (userInfoData == null || userInfoData.isEmpty()) {//friends list is empty
			mMyFriendsListLayout.setVisibility(View.GONE);
			mNoFriendsLayout.setVisibility(View.VISIBLE);
			switchToNormalMode();
		} else {
			mMyFriendsListLayout.setVisibility(View.VISIBLE);
			mNoFriendsLayout.setVisibility(View.GONE);
			FriendsTabActivity parentActivity = (FriendsTabActivity) getParent();
			parentActivity.mDeleteView.setClickable(true);
		}
		changeReverselectCheckBoxStatus();
		setFriendsNumber(LoginUserInfo.getInstance().getFriendsCount());

	}

	/**
	 * Cached on each row view under R.id.tag_id so that reused views skip the findViewById calls.
	 */
	public static class ViewHolder {
		TextView userName;
		TextView userGender;
		WebImageViewEnhanceView userPhoto;
		CheckBox itemCheckBox;
		View itemParentView;
		View rightLayout;
		View rightIcon;
	}

	private class FriendsAdapter extends RefreshLoadMoreListAdapter<UserInfoData> {

		/**
		 * Empty because this adapter does no paging; the whole list is supplied through setData.
		 */
		@Override
		public void refresh() {}

		@Override
		public void loadMore() {}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled view without a holder under R.id.tag_id is treated as new and inflated
			// again.
			if (convertView == null || convertView.getTag(R.id.tag_id) == null) {
				convertView = getLayoutInflater().inflate(R.layout.friend_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.userName = (TextView) convertView.findViewById(R.id.friend_item_userName);
				viewHolder.userGender = (TextView) convertView.findViewById(R.id.friend_item_userGender);
				viewHolder.userPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.friend_item_userPhoto);
				viewHolder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.friend_item_checkBox);
				viewHolder.itemParentView = convertView.findViewById(R.id.friend_item_parentView);
				viewHolder.rightLayout = convertView.findViewById(R.id.friend_item_rightLayout);
				viewHolder.rightIcon = convertView.findViewById(R.id.friend_item_rightIcon);
				viewHolder.rightLayout.setOnClickListener(_viewClickListener);
				viewHolder.userName.getPaint().setFakeBoldText(true);
				convertView.setTag(R.id.tag_id, viewHolder);
				viewHolderList.add(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.tag_id);
			}
			// A reused view may have shown another friend, so tags, texts and listeners are bound
			// again for this position.
			final UserInfoData userInfoData = getItem(position);
			final ViewHolder viewHolderRef = viewHolder;
			viewHolder.rightLayout.setTag(userInfoData);
			viewHolder.userName.setText(userInfoData.name);
			viewHolder.userName.setTag(userInfoData);
			viewHolder.userName.setOnClickListener(_viewClickListener);
			// Any gender value other than FEMALE's ordinal shows the man label.
			viewHolder.userGender
					.setText(userInfoData.gender == Gender.FEMALE
							.ordinal() ? getString(R.string.gender_woman)
							: getString(R.string.gender_man));
			// A new listener is made on each bind so it refers to this position's friend and
			// holder. In delete mode it toggles the flag and the checkbox together and updates
			// select-all; otherwise it opens the friend's profile.
			viewHolder.itemParentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isDeleteMode) {
						userInfoData.isFriendsItemChecked = !userInfoData.isFriendsItemChecked;
						viewHolderRef.itemCheckBox.setChecked(userInfoData.isFriendsItemChecked);
						changeReverselectCheckBoxStatus();
					} else {
						Intent intent = new Intent(AllFriendsActivity.this, MainMeActivity.class);
						intent.putExtra("DATA", userInfoData);
						startActivity(intent);
					}
				}
			});

			// In delete mode the checkbox is visible but not clickable, so selection goes through
			// the row click, and the right layout cannot open the question list.
			if (isDeleteMode) {
				viewHolder.itemCheckBox.setTag(position);
				viewHolder.itemCheckBox.setVisibility(View.VISIBLE);
				viewHolder.itemCheckBox.setChecked(userInfoData.isFriendsItemChecked);
				viewHolder.itemCheckBox.setClickable(false);
				viewHolder.rightIcon.setVisibility(View.GONE);
				viewHolder.rightLayout.setClickable(false);
			} else {
				viewHolder.itemCheckBox.setVisibility(View.GONE);
				viewHolder.rightIcon.setVisibility(View.VISIBLE);
				viewHolder.rightLayout.setClickable(true);
			}
			// A friend without images passes a null image to loadPortraitImage, which also
			// receives the gender.
			if(userInfoData.images !=null){
				
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender,
						userInfoData.images.small);
			}else{
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender,
						null);
			}		
			return convertView;
		}

		/**
		 * Collects the checked friends from the adapter's data into a new HashSet, so
		 * deleteFriends gets no duplicates and the uid order is not fixed.
		 */
		public Set<UserInfoData> getSelectFriends() {
			Set<UserInfoData> friends = new HashSet<UserInfoData>();
			for (UserInfoData eachUserInfo : getData()) {
				if (eachUserInfo.isFriendsItemChecked) {
					friends.add(eachUserInfo);
				}
			}
			return friends;
		}

		/**
		 * Sets the flag on every friend, then sets the checkboxes of the rows on screen directly;
		 * rows off screen read the flag when getView binds them. An empty adapter changes nothing.
		 */
		public void reverseCheck(boolean isChecked) {
			if (!isEmpty()) {
				for (UserInfoData eachUserInfo : getData()) {
					eachUserInfo.isFriendsItemChecked = isChecked;
				}
				int childCount = getListView().getChildCount();
				for (int i = 0; i < childCount; i++) {
					View convertView = getListView().getChildAt(i);
					if (convertView != null) {
						CheckBox itemCheckBox = (CheckBox) convertView.findViewById(R.id.friend_item_checkBox);
						if (itemCheckBox != null) {
							itemCheckBox.setChecked(isChecked);
						}
					}
				}
				changeReverselectCheckBoxStatus();
			}

		}
	}

}
