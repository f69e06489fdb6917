/*
 * Searches users by the text typed into an input field and lists the matches. A search starts from
 * the Enter key or the search button. searchUsers URL-encodes the text, shows a dialog and sets
 * isSearching, which keeps the Enter key from starting another search until a callback clears it.
 * A non-null result is passed to the adapter's setData, which then empties the input. Row taps
 * open a user's profile or question list using the UserInfoData stored in view tags, and the
 * signed-in user's own row is disabled. Holders are tracked so their photos can be reset in
 * onDestroy, and a notification receiver is active between onStart and onStop.
 */
package com.telvovex.activites;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.response.UsersResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.WebImageViewEnhanceView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchFriendsActivity extends ListActivity {

	private EditText mSearchEditText;
	private View mSearchButton;
	private UsersAdapter mUsersAdapter;
	private NotificationReceiver notificationReceiver;
	private List<ViewHolder> viewHolders;
	/**
	 * True from the moment a request is sent until its success or error callback runs. Only the
	 * Enter key listener checks it.
	 */
	private boolean isSearching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_friends_view);
		initCompoents();
	}

	@Override
	protected void onDestroy() {
		// Photo views of every created holder are reset before the superclass teardown.
		for (ViewHolder holder : viewHolders) {
			if (holder.userPhoto != null) {
				holder.userPhoto.resetImageView();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}

	private void initCompoents() {
		findViews();
		setListener();

		viewHolders = new ArrayList<SearchFriendsActivity.ViewHolder>();
		mUsersAdapter = new UsersAdapter();
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		setListAdapter(mUsersAdapter);
	}

	private void findViews() {
		mSearchEditText = (EditText) this.findViewById(R.id.search_user_inputEdit);
		mSearchButton = this.findViewById(R.id.search_friendsbutton);
	}

	private void setListener() {
		mSearchEditText.setOnKeyListener(_viewOnkeyListener);
		mSearchButton.setOnClickListener(_viewClickListener);
	}

	private View.OnKeyListener _viewOnkeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isExecuted = false;
			// onKey fires for both key down and key up. The flag stops a second Enter event from
			// starting another search while one is running. The method returns true, consuming the
			// event, only when it starts a search.
			if (keyCode == KeyEvent.KEYCODE_ENTER && !isSearching) {
				searchUsers();
				isExecuted = true;
			}
			return isExecuted;
		}
	};

	private View.OnClickListener _viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap on the row or the name opens the tagged user's profile, while the right layout
			// opens that user's question list.
			switch (v.getId()) {
			case R.id.friend_item_parentView: {
				Intent intent = new Intent(SearchFriendsActivity.this, MainMeActivity.class);
				intent.putExtra("DATA", (UserInfoData) v.getTag());
				SearchFriendsActivity.this.startActivity(intent);
				break;
			}
			case R.id.friend_item_userName: {
				UserInfoData userInfoData = (UserInfoData) v.getTag();
				if (userInfoData != null) {
					Intent intent = new Intent(SearchFriendsActivity.this, MainMeActivity.class);
					intent.putExtra("DATA", userInfoData);
					SearchFriendsActivity.this.startActivity(intent);
				}
				break;
			}
			case R.id.friend_item_rightLayout:
				// The instanceof test also rejects a null tag.
				if (v.getTag() != null && v.getTag() instanceof UserInfoData) {
					Intent intent = new Intent(SearchFriendsActivity.this,
							UserQuestionListActivity.class);
					intent.putExtra("DATA", (UserInfoData) v.getTag());
					SearchFriendsActivity.this.startActivity(intent);
				}
				break;
			case R.id.search_friendsbutton:
				searchUsers();
				break;
			default:
				break;
			}
		}
	};

	private void searchUsers() {
		// Blank input only shows the hint toast. No request is sent and isSearching stays false.
		if (TextUtils.isEmpty(mSearchEditText.getEditableText().toString())) {
			Utils.showToastInfo(SearchFriendsActivity.this, R.string.search_frends_hint);
		} else {
			final Dialog dialog = Utils.ShowDialog(SearchFriendsActivity.this,
					getString(R.string.searching));
			// The text is URL-encoded, so "a b" becomes "q=a+b". Java platforms must support
			// UTF-8, so the catch does not run in practice.
			String param = null;
			try {
				param = "q="
						+ URLEncoder.encode(mSearchEditText.getEditableText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Set just before the request and cleared in both the success and the error callback.
			isSearching = true;
			MobclickAgent.onEvent(this, "SearchFriend");
			DataRequestor.getInstance(SearchFriendsActivity.this).getJsonObject(
					DataRequestor.REQUEST_GET_USER_SEARCH, param, new AsyncDataCallback() {

						@Override
						public void execute(Object result) {
							// A null result is shown as "user not found" and the list keeps its
							// previous rows.
							if (result != null) {
								UsersResponseData data = (UsersResponseData) result;
								mUsersAdapter.setData(data);
							} else {
								Utils.showToastInfo(SearchFriendsActivity.this, "您搜索的用户不存在");
							}
							isSearching = false;
							dialog.cancel();
						}

						@Override
						public void error(String error) {
							dialog.cancel();
							Utils.showToastInfo(SearchFriendsActivity.this, error);
							isSearching = false;
						}
					});
		}
	}

	/**
	 * Single-page adapter: loadMore and refresh are empty, so only searchUsers changes its rows.
	 */
	private class UsersAdapter extends RefreshLoadMoreListAdapter<UserInfoData> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Listeners and the bold name are set up only when a row is created; the per-item data
			// below is rebound on every call.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(SearchFriendsActivity.this).inflate(
						R.layout.friend_item_view, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.friend_item_userName);
				viewHolder.userGender = (TextView) convertView
						.findViewById(R.id.friend_item_userGender);
				viewHolder.userPhoto = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.friend_item_userPhoto);
				viewHolder.parentView = convertView.findViewById(R.id.friend_item_parentView);
				viewHolder.rightLayout = convertView.findViewById(R.id.friend_item_rightLayout);
				viewHolder.rightLayout.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.friend_item_rightIcon).setVisibility(View.VISIBLE);
				viewHolder.parentView.setOnClickListener(_viewClickListener);
				viewHolder.userName.setOnClickListener(_viewClickListener);
				viewHolder.rightLayout.setOnClickListener(_viewClickListener);
				// 加粗
				viewHolder.userName.getPaint().setFakeBoldText(true);
				viewHolders.add(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			UserInfoData userInfoData = getItem(position);
			viewHolder.rightLayout.setTag(userInfoData);
			// On the signed-in user's own row, the question-list area is hidden and the name and
			// row are disabled, so they cannot be tapped.
			boolean isMe = userInfoData.isMe(SearchFriendsActivity.this);
			viewHolder.rightLayout.setVisibility(isMe ? View.GONE : View.VISIBLE);
			viewHolder.rightLayout.setEnabled(!isMe);
			viewHolder.userName.setEnabled(!isMe);
			viewHolder.parentView.setEnabled(!isMe);
			viewHolder.userName.setText(userInfoData.name);
			// A gender equal to Gender.FEMALE's ordinal shows the woman label; any other value
			// shows the man label.
			viewHolder.userGender.setText(userInfoData.gender == Gender.FEMALE.ordinal() ? SearchFriendsActivity.this
					.getString(R.string.gender_woman) : SearchFriendsActivity.this
					.getString(R.string.gender_man));
			viewHolder.parentView.setTag(userInfoData);
			viewHolder.userName.setTag(userInfoData);
			// Loads the small image URL when the user has images; otherwise only the gender is
			// passed, with a null URL.
			if (userInfoData.images != null) {
				viewHolder.userPhoto
						.loadPortraitImage(userInfoData.gender, userInfoData.images.small);
			} else {
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender, null);
			}
			return convertView;
		}

		@Override
		public void loadMore() {

		}

		@Override
		public void refresh() {

		}

		public void setData(UsersResponseData uesrResponseData) {
			// A response without a users list leaves both the rows and the typed text unchanged.
			if (uesrResponseData.users == null) {
				return;
			}
			this.setData(uesrResponseData.users);
			// The input is cleared only after non-null results have been handed to the adapter.
			mSearchEditText.setText(null);
		}

	}

	private class ViewHolder {
		public TextView userName;
		public TextView userGender;
		public WebImageViewEnhanceView userPhoto;
		public View parentView;
		public View rightLayout;
	}
}
