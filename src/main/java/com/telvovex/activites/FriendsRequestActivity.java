/*
 * Shows the pending friend requests as a checkable list, and one bottom button either accepts or,
 * in delete mode, rejects the checked requests through server calls. Check state is a flag on each
 * UserInfoData. The select-all header, the counts and the actions read these flags from
 * LoginUserInfo's cached request list, while the rows read them from the adapter's items. The
 * activity runs as a child of FriendsTabActivity, which owns the delete-mode toggle button and the
 * request count badge, so most view updates also call into that parent. onResume loads from the
 * server when the adapter is empty, and otherwise redraws from the cache.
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

import com.mobclick.android.MobclickAgent;
import com.telvovex.activites.AllFriendsActivity.ViewHolder;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.FriendsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every getParent() result is cast to FriendsTabActivity, so this activity must be hosted by that
 * parent, or the cast fails at runtime.
 */
public class FriendsRequestActivity extends ListActivity {
	private TextView mFriendsTotalCount;

	private Button mDeleteView;

	private FriendsAdapter mFriendsAdapter;

	private View mFriendRequstsListLayout;

	private View mNoFriendRequestsLayout;

	private TextView mNoFriendsPrompt;

	private Button mAnswerPublicQuestionButton;

	/**
	 * When false, the bottom button accepts the checked requests; when true, it rejects them. The
	 * back key also leaves delete mode.
	 */
	public boolean isDeleteMode;

	private View mDeleteLayout;

	private CheckBox mSelectAllCheckBox;

	/**
	 * Holds every row holder created by getView, so that onDestroy can reset each photo view.
	 */
	private List<ViewHolder> viewHolderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watting_confirm_friends_view);
		MobclickAgent.onError(this);

		initComponentes();

		// The current user's data arrives asynchronously and is used only for the analytics labels
		// after an accept. If it has not arrived yet, those events are skipped.
		LoginUserInfo.getInstance().getCurrentUserData(this,new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg!=null && msg.obj!=null) {
					mCurrentUserInfoData = (UserInfoData)msg.obj;
				}
			}
		});
		
	    // getView appends to this list, so it must exist before the list first lays out its rows.
	    viewHolderList = new ArrayList<ViewHolder>();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// The parent's delete toggle is re-enabled on each resume, because switchToNormalMode
		// disables it.
		FriendsTabActivity friendsTabActivity = (FriendsTabActivity) getParent();
		friendsTabActivity.mDeleteView.setClickable(true);
		// Both layouts are hidden while loading, so neither the list nor the empty prompt shows
		// before data arrives. This passes false for the refresh flag, whereas refresh() passes
		// true.
		if (mFriendsAdapter.isEmpty()) {
			mFriendRequstsListLayout.setVisibility(View.GONE);
			mNoFriendRequestsLayout.setVisibility(View.GONE);
			getFriendRequests(Utils.ShowDialog(this,
					getString(R.string.friendRequest_friendsRequestLoading)), false);
		} else {
			// With rows already present, the view is redrawn from the cached response without any
			// network call.
			if (LoginUserInfo.getInstance().mFriendRequestsResponseData != null) {
				updateViewByData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
			} else {
				updateViewByData(null);
			}
		}
		friendsTabActivity.updateFriendRequestsCount();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Photo views are reset, and then every cached check flag is cleared so that selections do
		// not survive into the next visit.
		for (ViewHolder viewHolder : viewHolderList) {
			if (viewHolder.userPhoto != null) {
				viewHolder.userPhoto.resetImageView();
			}
		}
		selectAllRequests(false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		// Back in delete mode returns to accept mode and consumes the event. In any other case the
		// default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isDeleteMode) {
			switchToNormalMode();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	private void initComponentes() {
		findViews();
		setListener();
		// The header row is a select-all checkbox. The box itself is not clickable; a tap on its
		// layout goes through _viewClickListener, which toggles the box and then applies it to all
		// requests. The header is added before setListAdapter, as older ListView versions require.
		View rever_checkbox_item_view = getLayoutInflater().inflate(R.layout.rever_checkbox_item_view, null);
		mSelectAllCheckBox = (CheckBox) rever_checkbox_item_view.findViewById(R.id.reverseSelectCheckBox);
		mSelectAllCheckBox.setClickable(false);
		rever_checkbox_item_view.findViewById(R.id.rever_checkbox_layout).setOnClickListener(_viewClickListener);
		mSelectAllCheckBox.setChecked(false);
		getListView().addHeaderView(rever_checkbox_item_view);
		mFriendsAdapter = new FriendsAdapter();
		// This requires the cached request response to be non-null when the activity is created.
		mFriendsAdapter.setData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
		setListAdapter(mFriendsAdapter);
	}

	private void findViews() {
		mFriendsTotalCount = (TextView) findViewById(R.id.friendrequests_totalCount);
		mDeleteView = (Button) findViewById(R.id.friends_request_bottomDelete);
		mDeleteLayout = findViewById(R.id.friends_request_bottomDeleteLayout);
		mFriendRequstsListLayout = findViewById(R.id.friends_friendsRequestListLayout);
		mNoFriendRequestsLayout = findViewById(R.id.friends_notFirendsRequestLayout);
		mNoFriendsPrompt = (TextView) findViewById(R.id.friends_nofriendsTopPrompt);
		mAnswerPublicQuestionButton = (Button) findViewById(R.id.friends_answerPublicQuestionButton);
		
		mNoFriendsPrompt.setText(R.string.friendRequest_noFriendsRequest);
	}

	private void setListener() {
		mDeleteView.setOnClickListener(_viewClickListener);
		mAnswerPublicQuestionButton.setOnClickListener(_viewClickListener);
	}
	private OnClickListener _viewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Photo and name views carry their row's UserInfoData as a tag (set in getView), which
			// is passed to the profile screen.
			switch(v.getId()) {
				case R.id.friend_item_userPhoto:
				case R.id.friend_item_userName:
					Intent friendMainIntent = new Intent(FriendsRequestActivity.this, MainMeActivity.class);
					friendMainIntent.putExtra("DATA", (UserInfoData)v.getTag());
					startActivity(friendMainIntent);
					break;
				case R.id.friends_request_bottomDelete:
					bottomButtonClick();
					break;
				case R.id.rever_checkbox_layout:
					mSelectAllCheckBox.setChecked(!mSelectAllCheckBox.isChecked());
					selectAllRequests(mSelectAllCheckBox.isChecked());
					break;
				case R.id.friends_answerPublicQuestionButton:
					// Sets the static flag on MainMeActivity, then closes this activity.
					MainMeActivity.isSwitchTabToVoteActivity = true;
					FriendsRequestActivity.this.finish();
					break;
				default:
			}
		}
	};

	/**
	 * Sets the flag on every cached request, redraws, and then recomputes the header box. With an
	 * empty or missing list there is nothing unchecked, so the header ends up checked.
	 */
	public void selectAllRequests(boolean isChecked) {
		FriendsResponseData friendsResponseData = LoginUserInfo.getInstance().mFriendRequestsResponseData;
		if (friendsResponseData!=null && friendsResponseData.friends!=null) {
			for (UserInfoData eachUserInfo : friendsResponseData.friends) {
				eachUserInfo.isFriendsItemChecked = isChecked;
			}
		}
		mFriendsAdapter.notifyDataSetChanged();
		changeSelectAllCheckBoxStatus();
	}

	/**
	 * The header is checked exactly when no request is unchecked. For example, with 3 requests of
	 * which 2 are checked, haveUnselectedFriendRequests returns true and the box is unchecked.
	 */
	public void changeSelectAllCheckBoxStatus() {
		if (mSelectAllCheckBox != null) {
			mSelectAllCheckBox.setChecked(!haveUnselectedFriendRequests());
		}
	}

	/**
	 * Returns true at the first checked request. A null response or list gives false.
	 */
	public boolean haveSelectedFriendRequests() {
		FriendsResponseData friendsResponseData = LoginUserInfo.getInstance().mFriendRequestsResponseData;
		if (friendsResponseData!=null 
				&& friendsResponseData.friends!=null) {
			for (UserInfoData eachUserInfo : friendsResponseData.friends) {
				if (eachUserInfo.isFriendsItemChecked) {
					return true;
				}
			}
		}
		return false;
	}

	private UserInfoData mCurrentUserInfoData;
	/**
	 * Returns true at the first unchecked request. A null response or list gives false.
	 */
	public boolean haveUnselectedFriendRequests() {
		FriendsResponseData friendsResponseData = LoginUserInfo.getInstance().mFriendRequestsResponseData;
		if (friendsResponseData!=null 
				&& friendsResponseData.friends!=null) {
			for (UserInfoData eachUserInfo : friendsResponseData.friends) {
				if (!eachUserInfo.isFriendsItemChecked) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A non-empty list shows the rows and the bottom bar, enables the parent's toggle, and syncs
	 * the header and the count. A null or empty list shows the prompt, hides the bar and falls
	 * back to accept mode, which also disables the parent's toggle.
	 */
	public void updateViewByData(List<UserInfoData> friends) {
		if (friends!=null && !friends.isEmpty()) {
			FriendsTabActivity friendsTabActivity = (FriendsTabActivity) getParent();
			friendsTabActivity.mDeleteView.setClickable(true);
			mFriendRequstsListLayout.setVisibility(View.VISIBLE);
			mNoFriendRequestsLayout.setVisibility(View.GONE);
			mDeleteLayout.setVisibility(View.VISIBLE);
			changeSelectAllCheckBoxStatus();
			setFriendsNumber(LoginUserInfo.getInstance().getFriendRequestsCount());
		} else {
			mFriendRequstsListLayout.setVisibility(View.GONE);
			mNoFriendRequestsLayout.setVisibility(View.VISIBLE);
			mDeleteLayout.setVisibility(View.GONE);
			switchToNormalMode();
		}
	}

	/**
	 * Called from outside this class. It shows a loading dialog and reloads with the refresh flag
	 * set to true.
	 */
	public void refresh() {
		getFriendRequests(Utils.ShowDialog(this,
		getString(R.string.friendRequest_friendsRequestLoading)), true);
	}
	
	private void getFriendRequests(final Dialog dialog,final boolean isRrefresh) {
		LoginUserInfo.getInstance().getFriendRequests(FriendsRequestActivity.this,new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On a FriendsResponseData result, the adapter's data is replaced before the views
				// are updated, so the rows and the layouts match. Any other result redraws from
				// the cache. The dialog is cancelled on both paths.
				if (msg != null && msg.obj != null && msg.obj instanceof FriendsResponseData) {
					FriendsResponseData friendsResponseData = (FriendsResponseData) msg.obj;
					if (friendsResponseData != null) { // Friend requests exist.
						mFriendsAdapter.setData(friendsResponseData.friends);
						updateViewByData(friendsResponseData.friends);
					} else { // No friend requests.
						updateViewByData(null);
					}
					FriendsTabActivity friendsTabActivity = (FriendsTabActivity) getParent();
					friendsTabActivity.updateFriendRequestsCount();
				} else { // Request failed: show what is cached.
					// This path needs the cached response to be non-null.
					updateViewByData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
				}
				if (dialog != null) {
					dialog.cancel();
				}
			}
		}, isRrefresh);
	}

	/**
	 * The one bottom button serves both modes, and isDeleteMode picks the action.
	 */
	private void bottomButtonClick() {
		if (isDeleteMode) {
			deleteFriendRequests();
		} else {
			acceptFriendRequests();
		}
	}

	private void acceptFriendRequests() {
		if (!haveSelectedFriendRequests()) {
			Utils.showToastInfo(FriendsRequestActivity.this,
					R.string.friendRequest_pleaseAddFriendsPrompt);
		} else {
			final Dialog dialog = Utils.ShowDialog(FriendsRequestActivity.this,
					getString(R.string.friendRequest_addingFriends));
			// The request body comes from the adapter's checked items. getSelectFriendsParams also
			// recomputes the male and female counts as a side effect.
			DataRequestor.getInstance(FriendsRequestActivity.this).getJsonObject(
					DataRequestor.REQUEST_GET_FRIENDS_ACCEPT, mFriendsAdapter.getSelectFriendsParams(),
					new AsyncDataCallback() {
						@Override
						public void execute(Object result) {
							dialog.cancel();

							// The adapter removal is computed first, while the check flags are
							// still set, and the cache is pruned afterwards. This
							// getSelectedFriends call also sets the gender counts that are read
							// below.
							mFriendsAdapter.remove(mFriendsAdapter.getSelectedFriends());
							LoginUserInfo.getInstance().removeSelectedFriendRequests();

							updateViewByData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
							mFriendsAdapter.notifyDataSetChanged();

							FriendsTabActivity friendsTabActivity = (FriendsTabActivity) getParent();
							friendsTabActivity.updateFriendRequestsCount();

							// Sets the static flag on AllFriendsActivity after a successful
							// accept.
							AllFriendsActivity.refresh_list_flag = true;
							Utils.showToastInfo(FriendsRequestActivity.this,
									getString(R.string.friendRequest_addFriendsSuccess));
							
							// Each event label joins the current user's gender text with "|female"
							// or "|male", and its value is the number accepted of that gender. For
							// example, 2 women and 1 man accepted give two events with values 2
							// and 1. The counts are reset only inside this branch.
							if (mCurrentUserInfoData!=null) {
								if (mFriendsAdapter.selectedFemaleCount>0) {
									MobclickAgent.onEvent(FriendsRequestActivity.this,"ConfirmFriend",mCurrentUserInfoData.getUserGenderText()+"|female",mFriendsAdapter.selectedFemaleCount);
								}
								if (mFriendsAdapter.selectedMaleCount>0) {
									MobclickAgent.onEvent(FriendsRequestActivity.this,"ConfirmFriend",mCurrentUserInfoData.getUserGenderText()+"|male",mFriendsAdapter.selectedMaleCount);
								}
								mFriendsAdapter.selectedFemaleCount = 0;
								mFriendsAdapter.selectedMaleCount = 0;
							}
						}

						@Override
						public void error(String errorInfo) {
							dialog.cancel();
							Utils.showToastInfo(FriendsRequestActivity.this, errorInfo);
						}
					});
		}
	}

	private void deleteFriendRequests() {
		if (!haveSelectedFriendRequests()) {
			Utils.showToastInfo(this,R.string.friendRequest_deleteFriend_noSelect_prompt);
		} else {
			String deleteMessage = getString(R.string.friendRequest_confirm_deleteFriend_prompt);
			// The prompt is formatted with the number of checked requests, taken from the adapter.
			Utils.getDefaultDialog(this, String.format(deleteMessage, mFriendsAdapter.getSelectedFriends().size()),
					new DialogInterface.OnClickListener() {
						// The reject request is sent only after the user confirms in this dialog.
						public void onClick(DialogInterface dialog, int which) {
							final Dialog deleteDialog = Utils.ShowDialog(FriendsRequestActivity.this,
									getString(R.string.all_friends_deleteing));
							DataRequestor.getInstance(FriendsRequestActivity.this).getJsonObject(
									DataRequestor.REQUEST_GET_FRIEND_REJECT,
									mFriendsAdapter.getSelectFriendsParams(),
									new AsyncDataCallback() {

										@Override
										public void execute(Object result) {
											deleteDialog.cancel();
											mFriendsAdapter.remove(mFriendsAdapter.getSelectedFriends());
											LoginUserInfo.getInstance().removeSelectedFriendRequests();

											FriendsTabActivity friendsTabActivity = (FriendsTabActivity) getParent();
											friendsTabActivity.updateFriendRequestsCount();
											
											updateViewByData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
											// A successful delete returns to accept mode.
											switchToNormalMode();
											mFriendsAdapter.notifyDataSetChanged();
											Utils.showToastInfo(FriendsRequestActivity.this,
													R.string.all_friends_deleted);
										}

										@Override
										public void error(String errorInfo) {
											deleteDialog.cancel();
											Utils.showToastInfo(FriendsRequestActivity.this, errorInfo);
										}
									});
						}
					});
		}
	}

	/**
	 * Fills the count into the request-number format string.
	 */
	private void setFriendsNumber(int friendsTotalCount) {
		String friendTotalCount = getResources().getString(
				R.string.friendRequest_number);
		mFriendsTotalCount.setText(String.format(friendTotalCount,
				friendsTotalCount));
	}

	/**
	 * Flips the mode and clears every check, so that a selection made in one mode is never acted
	 * on in the other.
	 */
	public void switchMode() {
		isDeleteMode = !isDeleteMode;
		selectAllRequests(false);
		updateViewForCurrentMode();
	}

	/**
	 * The parent is told the mode and the bottom button is restyled. Leaving delete mode does not
	 * change the visibility of the delete layout.
	 */
	private void updateViewForCurrentMode() {	
		final FriendsTabActivity parentActivity = (FriendsTabActivity)getParent();
		if (parentActivity != null) {
			parentActivity.switchDeleteModel(isDeleteMode);
		}
		if (isDeleteMode) {
			
			mDeleteView.setBackgroundResource(R.drawable.btn_red2blue_selector);
			mDeleteView.setText(R.string.all_friends_delete);
			mDeleteLayout.setVisibility(View.VISIBLE);
			
		} else {
			
			mDeleteView.setBackgroundResource(R.drawable.bg_gra_g3_selector);
			mDeleteView.setText(R.string.confirm);
			
		}
		mFriendsAdapter.notifyDataSetChanged();
	}

	/**
	 * Besides resetting the mode, this disables the parent's toggle. updateViewByData also calls
	 * it when the list is empty.
	 */
	public void switchToNormalMode() {
		isDeleteMode = false;
		updateViewForCurrentMode();
		FriendsTabActivity friendsTabActivity = (FriendsTabActivity) getParent();
		friendsTabActivity.mDeleteView.setClickable(false);
	}

	/**
	 * Builds rows from UserInfoData. Its refresh and loadMore are empty, so loading is driven by
	 * the activity instead.
	 */
	private class FriendsAdapter extends RefreshLoadMoreListAdapter<UserInfoData> {
		
		/**
		 * Set by getSelectedFriends and read by the accept callback for analytics.
		 */
		private int selectedFemaleCount;
		
		private int selectedMaleCount;
		
		@Override
		public RefreshLoadMoreListView getAdapterListView() {
			return (RefreshLoadMoreListView)getListView();
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup viewGroup) {
			final UserInfoData userInfoData = getItem(position);
			final ViewHolder viewHolderRef;
			// A recycled view is reused only if it holds a ViewHolder under tag_id. Otherwise a
			// new row is inflated, and its holder is recorded in viewHolderList for cleanup.
			if (convertView == null || convertView.getTag(R.id.tag_id) == null) {
				convertView = getLayoutInflater().inflate(R.layout.friend_item_view, null);
				viewHolderRef = new ViewHolder();
				viewHolderRef.userName = (TextView) convertView.findViewById(R.id.friend_item_userName);
				viewHolderRef.userGender = (TextView) convertView.findViewById(R.id.friend_item_userGender);
				viewHolderRef.userPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.friend_item_userPhoto);
				viewHolderRef.itemCheckBox = (CheckBox) convertView.findViewById(R.id.friend_item_checkBox);
				viewHolderRef.itemParentView = convertView.findViewById(R.id.friend_item_parentView);
				viewHolderRef.userName.getPaint().setFakeBoldText(true);
				convertView.setTag(R.id.tag_id, viewHolderRef);
				viewHolderList.add(viewHolderRef);
			} else {
				viewHolderRef = (ViewHolder) convertView.getTag(R.id.tag_id);
			}

			viewHolderRef.userName.setText(userInfoData.name);
			viewHolderRef.userName.setOnClickListener(_viewClickListener);
			viewHolderRef.userName.setTag(userInfoData);
			// Any gender value other than FEMALE is shown as the man label.
			viewHolderRef.userGender.setText(userInfoData.gender == Gender.FEMALE.ordinal() 
					? getString(R.string.gender_woman)
							: getString(R.string.gender_man));
			viewHolderRef.userPhoto.setOnClickListener(_viewClickListener);
			viewHolderRef.userPhoto.setTag(userInfoData);
			// The checkbox only displays the state. A tap on the row flips the item's flag,
			// updates the box, and then resyncs the select-all header.
			viewHolderRef.itemCheckBox.setVisibility(View.VISIBLE);
			viewHolderRef.itemCheckBox.setTag(position);
			viewHolderRef.itemCheckBox.setChecked(userInfoData.isFriendsItemChecked);
			viewHolderRef.itemCheckBox.setClickable(false);
			// The listener is replaced on each bind, so a recycled row always toggles the item it
			// currently shows.
			viewHolderRef.itemParentView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					userInfoData.isFriendsItemChecked = !userInfoData.isFriendsItemChecked;
					viewHolderRef.itemCheckBox.setChecked(userInfoData.isFriendsItemChecked);
					changeSelectAllCheckBoxStatus();
				}
            });
			// Without image data, null is passed, and the item's gender is passed in both cases.
			if (userInfoData.images!=null) {
				viewHolderRef.userPhoto.loadPortraitImage(userInfoData.gender,userInfoData.images.small);
			} else {
				viewHolderRef.userPhoto.loadPortraitImage(userInfoData.gender,null);
			}
			return convertView;
		}

		/**
		 * Joins the checked uids with commas and then removes the trailing comma. For example,
		 * uids 7 and 9 give "friend_uids=7,9", in HashSet iteration order, which is not fixed.
		 * With nothing checked it returns null.
		 */
		public String getSelectFriendsParams() {
			Set<UserInfoData> selectedFriends = getSelectedFriends();
			
			if (!selectedFriends.isEmpty()) {		
				StringBuilder sb = new StringBuilder();
				for (UserInfoData eachUser : selectedFriends) {
					sb.append(String.valueOf(eachUser.uid)).append(",");
				}
				sb.deleteCharAt(sb.length()-1);
				
				return "friend_uids=" + sb.toString();
			}
			return null;
		}
		
		/**
		 * Resets both gender counts, then recounts over all checked items. A gender equal to
		 * neither MALE nor FEMALE is added to the set but counted in neither. Items equal by
		 * equals collapse into one set entry.
		 */
		public Set<UserInfoData> getSelectedFriends() {
			selectedFemaleCount = 0;
			selectedMaleCount = 0;
			Set<UserInfoData> userInfos = new HashSet<UserInfoData>();
			List<UserInfoData> adapterData = getData();
			for (UserInfoData eachUserInfo : adapterData) {
				if (eachUserInfo.isFriendsItemChecked) {
					if (eachUserInfo.gender == Gender.MALE.ordinal()) {
						selectedMaleCount++;
					}
					if (eachUserInfo.gender == Gender.FEMALE.ordinal()) {
						selectedFemaleCount++;
					}
					userInfos.add(eachUserInfo);
				}
			}
			return userInfos;
		}

		/**
		 * Left empty, so the adapter itself does nothing on a refresh.
		 */
		@Override
		public void refresh() {
			
		}

		/**
		 * Left empty, so the adapter itself does nothing on a load-more.
		 */
		@Override
		public void loadMore() {
		
		}

	}

}
