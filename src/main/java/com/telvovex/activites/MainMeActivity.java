/*
 * Shows a user profile screen, either for the logged-in user (no "DATA" extra) or for another user
 * whose UserInfoData arrives in the "DATA" intent extra. onCreate finds the views, then
 * getUserInfoFromIntentData picks a loading path, and every successful load renders through
 * initViewByData. The fields mUserInfoData, isMyInfo and friendRelationResponseData are shared by
 * the async callbacks and the single click listener, and decide what each click does. A portrait
 * change runs in order: image pick or camera result, then the crop screen, then a preview, then
 * onSubmit, then updateUserIcon, which uploads the bitmap.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.CommonImageCallback;
import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.data.AdvisorCategoryInfoData;
import com.telvovex.data.QuestionLockData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.VerifiedCategoryInfoData;
import com.telvovex.data.common.FriendRelationStatus;
import com.telvovex.data.common.Gender;
import com.telvovex.data.common.RelationshipStatus;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.FriendRelationResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.HttpConnection;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The list rows show the viewed user's advisor categories. Implementing CommonImageCallback lets
 * the image preview report the user's choice back through onSubmit and onCancel.
 */
public class MainMeActivity extends ListActivity implements CommonImageCallback {

	/**
	 * Profile currently shown. Each successful load or upload replaces it, and it stays null until
	 * the first load, which previewOrSelectImage and the click handlers check for.
	 */
	private UserInfoData mUserInfoData;
	/**
	 * Logged-in user's data, filled in the background from onCreate. It is read only for the
	 * analytics event in addFriend, which is skipped while it is still null.
	 */
	private UserInfoData mLoginUserInfo;

	private WebImageViewEnhanceView mPhoto;

	private TextView mName;

	private TextView mGender;

	private TextView mAddress;

	/**
	 * Becomes true when there is no "DATA" extra or the passed uid matches the logged-in uid. It
	 * switches adapter rendering, click targets and the preview mode.
	 */
	private boolean isMyInfo;//登陆用户的信息

	private TextView mAnswerCount;

	private View mMeMainBoardView, mMyFriendLayout, mFindFriendsLayout;

	private View mSettingView;

	private View mStarAnswerLayout;
	private TextView mStarAnswerCount;
	private View mMyAnswersArrowsIcon;

	private TextView mRelationShipView;

	/**
	 * Relation to the viewed user. While it is null, the add-friend button is unclickable and the
	 * ask menu does nothing.
	 */
	private FriendRelationResponseData friendRelationResponseData;
	private Button mAddFriendViewButton;

	private AdvisorCategoriesAdapter mAdVisorCategoriesAdapter;

	private TextView mTopTitle;
	private TextView mSignature;

	private View mMagnifierIcon;
	
	private TextView mTotalQuestions;
	private TextView mPoints;
	
	/**
	 * Accepted portrait shown in mPhoto and sent to the server. When it is replaced, the old one
	 * is recycled through BitmapFactoryHelper.
	 */
	private Bitmap portraitBitmap;

	private View mMeTopMeuLayout;
	private View mOtherPersonTopMenuLayout;
	private View mOtherPersonTopMenu;
	
	private ScrollView mScrollView;
	
	private Dialog loadUserInfoDialog;
	
	/**
	 * Cropped image waiting in the preview. onSubmit promotes it to portraitBitmap; onCancel, or a
	 * newer crop, recycles it.
	 */
	private Bitmap tempPortraitBitmap;

	private ImagePickerHelper imagePickerHelper;
	
	private View mMeMainBoardArrorwView;
	
	private View mRefreshView;

	//好友数据更新
	private View mFriendNotificationRequestLayout;
	private TextView mFriendNotificationRequestCount;
	/**
	 * Result code that makes onActivityResult reload the login user's data. The settings screen is
	 * started with the same number, 333, as its request code.
	 */
	public static final int UPDATE_PROFILE_RESULTCODE = 333;
	/**
	 * Request code used when the friends tab is opened from this screen.
	 */
	public static int FRIENDS_TAB_BACK = 222;
	
	/**
	 * Checked on every activity result; when true, the hosting MainActivity switches to its vote
	 * tab and the flag is reset to false.
	 */
	public static boolean isSwitchTabToVoteActivity = false;

	private View mTotalAskCountLayout;

	private View mWenIcon;
	private LinearLayout mVerifiedCategoriesLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_me);
		MobclickAgent.onError(this);
		// The helper gets this activity as both context and callback, so its preview buttons end
		// in onSubmit or onCancel here.
		imagePickerHelper = new ImagePickerHelper(this, this);
		//remove search function
		imagePickerHelper.disabledSearchFunction();	
		// Loads the logged-in user only to fill mLoginUserInfo; a null message or object leaves it
		// unset.
		LoginUserInfo.getInstance().getCurrentUserData(this, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					mLoginUserInfo = (UserInfoData)msg.obj;
				}
			}
			
		});
		// Views must be found before getUserInfoFromIntentData, because that method immediately
		// toggles their visibility; true asks for a loading dialog.
		initComponents();
		getUserInfoFromIntentData(true);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(MainMeActivity.this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Each return to the screen scrolls back to the top, and the list is kept unfocusable so
		// it does not take focus inside the scroll view.
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
		getListView().setFocusable(false);
		updateFriendsRequestCount(LoginUserInfo.getInstance().getFriendRequestsCount());
		super.onResume();
	}
	
	/**
	 * A count of 0 or below hides the badge; for example, 3 shows the badge with "3". When hosted
	 * in MainActivity, the parent's badge is refreshed from LoginUserInfo's count.
	 */
	public void updateFriendsRequestCount(int requestCount) {
		if(requestCount > 0){
			mFriendNotificationRequestLayout.setVisibility(View.VISIBLE);
			mFriendNotificationRequestCount.setText(String.valueOf(requestCount));
		} else {
			mFriendNotificationRequestLayout.setVisibility(View.GONE);
		}
		
		if(getParent() != null && getParent() instanceof MainActivity){
			MainActivity parentActivity = (MainActivity)getParent();
			parentActivity.updateMeNotificationCount(LoginUserInfo.getInstance().getFriendRequestsCount());
		}
	
	}

	public void finish() {
		// Drops the relation data before the activity finishes.
		friendRelationResponseData = null;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Resets the portrait view before the activity is torn down.
		mPhoto.resetImageView();
		super.onDestroy();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a tab host, Back is handed to the parent so it can decide what happens.
		if(keyCode == KeyEvent.KEYCODE_BACK && getParent() != null){
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Three cases. With no extra, the own profile loads with isMyInfo true. With an extra whose
	 * uid matches the logged-in uid, the cached own data is shown with the magnifier hidden and
	 * the photo disabled. Otherwise the other user's info and the friend relation are both
	 * requested. isInit only decides whether a loading dialog is shown.
	 */
	private void getUserInfoFromIntentData(boolean isInit){
		mUserInfoData = (UserInfoData) getIntent().getSerializableExtra("DATA");
		if (mUserInfoData == null) {
			isMyInfo = true;
			requestLoginUserInfo(isInit, true);
		} else {
			// Layout for viewing a passed profile: no refresh, a user-info title, the own top menu
			// hidden, and the add-friend and ask controls shown.
			mRefreshView.setVisibility(View.GONE);
			mTopTitle.setText(R.string.user_info);
			mMeTopMeuLayout.setVisibility(View.GONE);
			mAddFriendViewButton.setVisibility(View.VISIBLE);
			mOtherPersonTopMenuLayout.setVisibility(View.VISIBLE);
			// getUserUID returns a string, so the numeric uid is converted before comparing.
			if(Utils.getUserUID(MainMeActivity.this).equals(String.valueOf(mUserInfoData.uid))){
				LoginUserInfo.getInstance().getCurrentUserData(this, new Handler(){

					@Override
					public void handleMessage(Message msg) {
						if (msg != null && msg.obj != null) {
							mUserInfoData = (UserInfoData)msg.obj;
							initViewByData(mUserInfoData);
							mMagnifierIcon.setVisibility(View.GONE);
							mPhoto.setEnabled(false);
							isMyInfo = true;
						}
						// A dialog left showing by an earlier own-profile load is closed whether
						// or not data arrived.
						if (loadUserInfoDialog != null && loadUserInfoDialog.isShowing()) {
							loadUserInfoDialog.cancel();
						}
					}
				}, false);
			} else {
				if (isInit) {
					requestOtherUserInfo(mUserInfoData.uid, Utils.ShowDialog(this, getString(R.string.mainMeActivity_userInofLoading)));
				} else {
					requestOtherUserInfo(mUserInfoData.uid, null);
				}
				// Passes no dialog, so the relation loads silently and a failure only shows a
				// toast.
				requestFriendRelation(null);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before the result is examined, so the tab switch happens for any returning child
		// activity, even a cancelled one.
		if(isSwitchTabToVoteActivity){
			updateFriendsRequestCount(LoginUserInfo.getInstance().getFriendRequestsCount());
			MainActivity mainActivity = (MainActivity)getParent();
			if (mainActivity != null) {
				mainActivity.switchMainTab(mainActivity.mVoteTab);
			}
			isSwitchTabToVoteActivity = false;
		}
		
		if (resultCode == Activity.RESULT_OK) {
			// For request code 4 the image location is read from the data string, falling back to
			// the action. Only a loaded, unrecycled bitmap goes on to cropping.
			if (requestCode == 4) {
				if (data == null) {
					return;
				}
				
				String tmpImageName = null;
				if (data.getDataString() != null) {
					tmpImageName = data.getDataString();
				} else if (data.getAction() != null) {
					tmpImageName = data.getAction();
				}
				
				if (tmpImageName != null) {
					Bitmap bitmap = PictureAcquire.loadLocalBitmap(this, true, tmpImageName);
					if (bitmap != null && !bitmap.isRecycled()) {
						startCropActivity(bitmap);
					}
				}
			} else if (requestCode == 3) {
				// For request code 3 the bitmap is loaded from the camera file with no intent data
				// needed.
				Bitmap bitmap = PictureAcquire.loadCameraFile(this, true);
				if (bitmap != null && !bitmap.isRecycled()) {
					startCropActivity(bitmap);
				}
			} else if(requestCode == ImageCropActivity.IMAGE_ZOOM_RESULTCODE && ImageZoomHelper.getInstance().hasBitmap()){
				imagePickerHelper.closePreview();
				Bitmap bitmap = ImageZoomHelper.getInstance().getResizeBmp();
				if (bitmap != null && !bitmap.isRecycled()) {
					// Recycles the previous pending crop so that only one waits at a time.
					if (tempPortraitBitmap != null && !tempPortraitBitmap.isRecycled()) {
						BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(tempPortraitBitmap);
						tempPortraitBitmap = null;
					}
					tempPortraitBitmap = bitmap;
					imagePickerHelper.showImagePreview(tempPortraitBitmap, this);
				}
			}
		} else if(resultCode == Activity.RESULT_CANCELED){
			
		} else if (resultCode == UPDATE_PROFILE_RESULTCODE) {//其他界面操作后函数调用
			// Passing false and false reloads only when LoginUserInfo reports that the user info
			// changed, and shows no dialog.
			requestLoginUserInfo(false, false);
		}
	}
	
	/**
	 * The bitmap goes to the crop screen through the ImageZoomHelper singleton, not the intent.
	 * The crop screen's constant doubles as the request code, so its result comes back in the
	 * branch above.
	 */
	private void startCropActivity(Bitmap bitmap) {
		Intent intent = new Intent(MainMeActivity.this, ImageCropActivity.class);
		ImageZoomHelper.getInstance().setResizeBmp(bitmap);
		startActivityForResult(intent, ImageCropActivity.IMAGE_ZOOM_RESULTCODE);
	}

	/**
	 * findViews must run first, because setListener and the adapter setup use the found views.
	 */
	private void initComponents() {
		findViews();
		setListener();
		mAdVisorCategoriesAdapter = new AdvisorCategoriesAdapter();
		getListView().setFocusable(false);
		getListView().setAdapter(mAdVisorCategoriesAdapter);
	}

	private void findViews() {
		mMeMainBoardView = findViewById(R.id.main_mainBoard);
		mSettingView = findViewById(R.id.main_me_settingLayout);
		mPhoto = (WebImageViewEnhanceView) findViewById(R.id.me_image);
		mName = (TextView) findViewById(R.id.me_name);
		// Draws the name bold through the paint instead of a bold typeface.
		mName.getPaint().setFakeBoldText(true);
		mAddress = (TextView) findViewById(R.id.me_adress);
		mGender = (TextView) findViewById(R.id.me_gender);
		mAnswerCount = (TextView) findViewById(R.id.me_answerToalCount);
		mStarAnswerCount = (TextView) findViewById(R.id.me_starAnswerTotalCount);
		mSignature = (TextView) findViewById(R.id.me_signature);
		mTopTitle = (TextView) findViewById(R.id.main_me_title);
		mMagnifierIcon = findViewById(R.id.main_me_magnifierIcon);
		mAddFriendViewButton = (Button) findViewById(R.id.main_me_addFriendView);
		mMeTopMeuLayout = findViewById(R.id.me_topMenuLayout);
		mOtherPersonTopMenu = findViewById(R.id.otherPerson_menu);
		mOtherPersonTopMenuLayout = findViewById(R.id.me_otherPersonLayout);
		mMyFriendLayout = findViewById(R.id.main_me_myFriendLayout);
		mFindFriendsLayout = findViewById(R.id.main_me_findFriendLayout);
		mRelationShipView = (TextView) findViewById(R.id.me_releationship);
		mScrollView = (ScrollView)findViewById(R.id.main_me_scrollView);
		mFriendNotificationRequestCount = (TextView) findViewById(R.id.main_me_friendRequestCount);
		mFriendNotificationRequestLayout = findViewById(R.id.main_me_friendRequestNotificationLayout);
		mStarAnswerLayout = findViewById(R.id.main_me_starAnswerLayout);
		mMyAnswersArrowsIcon = findViewById(R.id.main_me_myAnswersArrows);
		mTotalQuestions = (TextView) findViewById(R.id.main_me_totalQuestions);
		mPoints = (TextView) findViewById(R.id.main_me_points);
		mMeMainBoardArrorwView = findViewById(R.id.main_mainBoardArrow);

		mRefreshView = findViewById(R.id.main_me_refreshLayout);
		mTotalAskCountLayout = findViewById(R.id.main_me_totalAskCountLayout);
		mWenIcon = findViewById(R.id.main_me_wenIcon);
		
		mVerifiedCategoriesLayout = (LinearLayout)findViewById(R.id.me_verified_categoriesLayout);
	
	}

	/**
	 * Every view shares one listener that switches on the view id. The star-answer and total-ask
	 * layouts get the listener later, in initViewByData, depending on whose profile it is.
	 */
	private void setListener() {
		mSettingView.setOnClickListener(_viewClickListener);
		mPhoto.setOnClickListener(_viewClickListener);
		mAddFriendViewButton.setOnClickListener(_viewClickListener);
		mMyFriendLayout.setOnClickListener(_viewClickListener);
		mFindFriendsLayout.setOnClickListener(_viewClickListener);
		mOtherPersonTopMenu.setOnClickListener(_viewClickListener);
		mMeMainBoardView.setOnClickListener(_viewClickListener);
		mRefreshView.setOnClickListener(_viewClickListener);
	}
	

	
	/**
	 * Rebuilds the verified-category rows on each call. removeAllViews keeps a reload from adding
	 * duplicate rows. A null userInfoData leaves the section as it was.
	 */
	public void addVerifiedCategoriesByUserInfo(UserInfoData userInfoData){
		if(userInfoData != null){
			if(userInfoData.verified_categories != null && !userInfoData.verified_categories.isEmpty()){
				mVerifiedCategoriesLayout.setVisibility(View.VISIBLE);
				LinearLayout verifiedCategoriesGroup = (LinearLayout)findViewById(R.id.me_verified_categoriesGroup);
				verifiedCategoriesGroup.removeAllViews();
				View verifiedItemView = null;
				// One LayoutParams object is shared by every row: 8dp left margin and 20dp top
				// margin, converted to pixels.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(Utils.dip2px(this, 8), Utils.dip2px(this, 20), 0, 0);
				for(VerifiedCategoryInfoData eachVerifiedCategoryInfoData:userInfoData.verified_categories){
					verifiedItemView = LayoutInflater.from(this).inflate(R.layout.advisor_categories_item, null);
					verifiedItemView.setLayoutParams(lp);
					((TextView)verifiedItemView.findViewById(R.id.advisor_categories_item_categoryName)).setText(eachVerifiedCategoryInfoData.category_name);
					verifiedItemView.findViewById(R.id.advisor_categories_item_starIcon).setBackgroundResource(R.drawable.icon_big_v_2x);
					
					verifiedCategoriesGroup.addView(verifiedItemView);
				}
	
			} else {
				mVerifiedCategoriesLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills every profile view from the given data; called after each successful load. The caller
	 * must pass non-null data.
	 */
	private void initViewByData(UserInfoData userInfoData) {
		// With categories, the adapter is replaced and the description view hidden. Otherwise an
		// empty list is set, and the description visibility is left unchanged.
		if (userInfoData.advisor_categories != null && !userInfoData.advisor_categories.isEmpty()) {
			mAdVisorCategoriesAdapter.clear();
			mAdVisorCategoriesAdapter.setData(userInfoData.advisor_categories);
			findViewById(R.id.main_meAdvisorDescibe).setVisibility(View.GONE);
		} else {
			mAdVisorCategoriesAdapter.setData(new ArrayList<AdvisorCategoryInfoData>());
			
		}
		
		addVerifiedCategoriesByUserInfo(userInfoData);
		// Sets the list height from its rows after the data changes, so the list can sit inside
		// the page's scroll view.
		Utils.setListViewHeightBasedOnChildren(getListView());

		
		// The magnifier only shows when a middle-size image URL exists; otherwise the view gets a
		// gender-based portrait.
		if (userInfoData.images != null && userInfoData.images.middle != null) {
			mMagnifierIcon.setVisibility(View.VISIBLE);
			mPhoto.loadPortraitImage(userInfoData.gender, userInfoData.images.middle);
		} else {
			mMagnifierIcon.setVisibility(View.GONE);
			mPhoto.loadPortraitImage(userInfoData.gender, null);
		}
		
		// On the own profile, the star-answer layout becomes clickable. On others' profiles,
		// settings are hidden and the question-count layout becomes the clickable entry.
		if(isMyInfo || userInfoData.isMe(MainMeActivity.this)){
			mStarAnswerLayout.setOnClickListener(_viewClickListener);
			mStarAnswerLayout.setBackgroundResource(R.drawable.star_answer_selector);
			mMyAnswersArrowsIcon.setVisibility(View.VISIBLE);
		} else{
			findViewById(R.id.main_me_settingLayout).setVisibility(View.GONE);
			mMyAnswersArrowsIcon.setVisibility(View.GONE);
			mTotalAskCountLayout.setBackgroundResource(R.drawable.star_answer_selector);
			findViewById(R.id.main_me_totalAskCountLayout).setVisibility(View.VISIBLE);
			mTotalAskCountLayout.setPadding(5, 1, 0, 0);
			mWenIcon.setVisibility(View.VISIBLE);
			mTotalAskCountLayout.setOnClickListener(_viewClickListener);
		}
		
		// Examples: province "A" with city "B" gives "A,B"; province only gives "A,"; city only
		// gives "B"; with neither, the old text stays.
		String address = null;
		if (userInfoData.province != null) {
			address = new StringBuilder(String.valueOf(userInfoData.province.name)).append(",").toString();
		}

		if (userInfoData.city != null) {
			address = new StringBuilder(address == null ? "" : address).append(userInfoData.city.name).toString();
		}

		if (address != null) {
			mAddress.setText(address);
		}
		
		String gender;
		
		// Any gender value other than the FEMALE ordinal shows the man label.
		if (userInfoData.gender == Gender.FEMALE.ordinal()) {
			gender = getString(R.string.gender_woman);
		} else {
			gender = getString(R.string.gender_man);
		}
		mGender.setText(gender);

		// Marital status is matched against enum ordinals; any unmatched value shows the unknown
		// label.
		if (userInfoData.marital_status == RelationshipStatus.LOVE.ordinal()) {
			mRelationShipView.setText(getString(R.string.relation_ship_love));
		} else if (userInfoData.marital_status == RelationshipStatus.SINGLETON.ordinal()) {
			mRelationShipView.setText(getString(R.string.relation_ship_single));
		} else if (userInfoData.marital_status == RelationshipStatus.MARRIED.ordinal()) {
			mRelationShipView.setText(getString(R.string.relation_ship_married));
		} else {
			mRelationShipView.setText(getString(R.string.relation_ship_unknown));
		}
		
		// Every caller passes mUserInfoData itself, so this check and the text below read the same
		// field.
		if(!TextUtils.isEmpty(mUserInfoData.bio)){
			mSignature.setVisibility(View.VISIBLE);
			mSignature.setMaxLines(1);
			// Carriage returns become newlines before smiley parsing. The text starts collapsed to
			// one line.
			mSignature.setText(SmileyParser.getInstance().parseContent(MainMeActivity.this, userInfoData.bio.replaceAll("\r", "\n")));
		} else {
			mSignature.setText(null);
			mSignature.setVisibility(View.GONE);
		}
		
		// Waits 500 ms so the TextView has laid out its text; getLineCount returns 0 before
		// layout. More than one line shows the expand arrow.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				if(mSignature.getLineCount() > 1){
					mMeMainBoardArrorwView.setVisibility(View.VISIBLE);
					mMeMainBoardArrorwView.setBackgroundResource(R.drawable.icon_greyarrow_2x);
				} else {
					mMeMainBoardArrorwView.setVisibility(View.GONE);
				}
			}
		}, 500);
		mAnswerCount.setText(String.valueOf(userInfoData.answer_count));
		mStarAnswerCount.setText(String.valueOf(userInfoData.helpful_count));
		mName.setText(userInfoData.name);
		mTotalQuestions.setText(String.valueOf(userInfoData.question_count));
		mPoints.setText(String.valueOf(userInfoData.points));
		
		// On the own profile with categories, pads the scroll view bottom by the height of the
		// parent's bottom options view.
		if(isMyInfo && !mAdVisorCategoriesAdapter.isEmpty()){
			MainActivity mainActivity = (MainActivity)getParent();
			if (mainActivity != null) {
				mScrollView.setPadding(0, 0, 0, mainActivity.getBottomOptionsView().getHeight());
			}
		}
	}

	/**
	 * Callers are onCreate (true, true), the refresh click (true, true) and a 333 result (false,
	 * false). Data is fetched only on init or when LoginUserInfo reports a change. isinit controls
	 * the dialog, and isRefresh is passed through to getCurrentUserData.
	 */
	private void requestLoginUserInfo(final boolean isinit, boolean isRefresh) {
		
		if (isinit || LoginUserInfo.isUserInfoChanged()) {
			if (isinit) {
				loadUserInfoDialog = Utils.ShowDialog(MainMeActivity.this);
			}
			
			LoginUserInfo.getInstance().getCurrentUserData(this
			, new Handler(){
				
				public void handleMessage(final android.os.Message msg) {
					if (msg != null && msg.obj != null) {
						mUserInfoData = (UserInfoData)msg.obj;
						isMyInfo = true;
						initViewByData(mUserInfoData);
					}
					
					if (loadUserInfoDialog != null && loadUserInfoDialog.isShowing()) {
						// Exceptions thrown while cancelling the dialog are ignored.
						try {
							loadUserInfoDialog.cancel();
						} catch (Exception e) {
						}
					}
				};
			}, isRefresh);
		}
		
	}

	
	/**
	 * With no data, only a toast is shown. The own profile without a middle image opens the pick
	 * menu. If a large image exists, the preview uses a live local portrait if there is one, else
	 * the URL; the last argument is true for other users. Otherwise nothing happens.
	 */
	private void previewOrSelectImage() {
		if (mUserInfoData == null) {
			Utils.showToastInfo(this, R.string.network_bugeili);
		} else {
			if (isMyInfo && (mUserInfoData.images == null || mUserInfoData.images.middle == null)) {
				imagePickerHelper.showPickMethod(null);
			} else if (mUserInfoData.images != null && mUserInfoData.images.large != null) {
				if (portraitBitmap == null || portraitBitmap.isRecycled()) {
					imagePickerHelper.showImagePreview(mUserInfoData.images.large, mUserInfoData.gender, isMyInfo ? false : true);
				} else {
					imagePickerHelper.showImagePreview(portraitBitmap);
				}
			}
		}
	}
	
	/**
	 * Four states: no data makes the button unclickable; friend gives delete; not friend gives
	 * add; any other status shows the waiting label and is not clickable.
	 */
	private void setAddFriendViewStyle(){
		if(friendRelationResponseData == null){
			mAddFriendViewButton.setClickable(false);
		} else if(friendRelationResponseData.isFriend()){
			mAddFriendViewButton.setText(R.string.mainMeActivity_delete_friend);
			mAddFriendViewButton.setClickable(true);
		} else if(friendRelationResponseData.isNotFriend()){
			mAddFriendViewButton.setText(R.string.mainMeActivity_add_friend);
			mAddFriendViewButton.setClickable(true);
		} else{
			mAddFriendViewButton.setText(R.string.friendTab_waitConfirm);
			mAddFriendViewButton.setClickable(false);
		}
	}
	
	/**
	 * Uploads a new portrait and blocks photo clicks while it runs. On success, the returned user
	 * is stored in LoginUserInfo and the image reloads from its URL with the local bitmap cleared.
	 * On error, the previous portrait is restored. A null bitmap does nothing.
	 */
	public void updateUserIcon(Bitmap bitmap) {
		if(bitmap != null){
			mPhoto.setClickable(false);
			mMagnifierIcon.setVisibility(View.GONE);
			final Dialog dialog = Utils.ShowDialog(this, getString(R.string.updateing));
			HttpConnection.NetworkFuture future = DataRequestor.getInstance(this).getPostResponse(DataRequestor.REQUEST_UPDATE_USER_INFO, getUpdateUserInfoParameter(bitmap), new AsyncDataCallback() {
				
				@Override
				public void execute(Object object) {
					if (object != null) {
						LoginUserInfo.getInstance().setUserInfoData((UserInfoData)object);
						mUserInfoData = (UserInfoData)object;
						Utils.showToastInfo(MainMeActivity.this, R.string.update_complete);
						mPhoto.loadImage(mUserInfoData.images.middle);
						mPhoto.setClickable(true);
						mMagnifierIcon.setVisibility(View.VISIBLE);
						mPhoto.setBitmap(null);
						mPhoto.setLocalImageDrawable(null);
						mPhoto.setBackgroundDrawable(null);
						ImageZoomHelper.getInstance().recyle();
					}
					dialog.dismiss();
				}
				
				@Override
				public void error(String message) {
					mPhoto.setClickable(true);
					try {
						if (mUserInfoData != null) {
							if (mUserInfoData.images != null && mUserInfoData.images.middle != null) {
								mPhoto.loadPortraitImage(mUserInfoData.gender, mUserInfoData.images.middle);
								mPhoto.loadImage(mUserInfoData.images.middle);
								mMagnifierIcon.setVisibility(View.VISIBLE);
								mPhoto.setBitmap(null);
								mPhoto.setLocalImageDrawable(null);
								mPhoto.setBackgroundDrawable(null);
							} else {
								mMagnifierIcon.setVisibility(View.GONE);
								mPhoto.loadPortraitImage(mUserInfoData.gender, null);
							}	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					Utils.showToastInfo(MainMeActivity.this, message);
				}
			});
			
			// Cancelling the progress dialog cancels the pending upload through its future.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					future.cancel();
				}
			});
		}
	}

	
	/**
	 * Encodes the bitmap with ImageUtils.bitmapToBytes (argument 35) under "icon". If encoding
	 * returns null, the map stays empty.
	 */
	private Map<String, Object> getUpdateUserInfoParameter(Bitmap bitmap) {
		Map<String, Object> map = new HashMap<String, Object>();
		byte[] datas = ImageUtils.bitmapToBytes(bitmap,35);
		if (datas != null) {
			map.put("icon", datas);
		}
		
		return map;
	}
	
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.main_me_refreshLayout:
				// Unlike the result path, this shows a dialog and always fetches.
				requestLoginUserInfo(true, true);
				break;
			case R.id.main_me_settingLayout: {//设置
				Intent intent = new Intent(MainMeActivity.this, UserProfileSettingActivity.class);
				// Uses 333, the same value as UPDATE_PROFILE_RESULTCODE.
				startActivityForResult(intent, 333);
				break;
			}

			case R.id.main_me_addFriendView:
				// Does nothing until the relation has loaded.
				if(friendRelationResponseData != null){
					if(friendRelationResponseData.isNotFriend()){
						addFriend();
					} else if(friendRelationResponseData.isFriend()){
						deleteFriend();
					} else{
						Utils.showToastInfo(MainMeActivity.this, R.string.mainMeActivity_waitAgrees);
					}
				}
				break;
			case R.id.otherPerson_menu://提问
				if (mUserInfoData != null) {
					// 是否是自己
					if(String.valueOf(mUserInfoData.uid).equals(Utils.getUserUID(MainMeActivity.this))){
						Utils.showToastInfo(MainMeActivity.this, R.string.mainMeActivity_canNot_asktoMe);
					} else {
						// With a null relation, nothing happens. Not-friend and waiting states
						// show prompts; any other status opens the ask screen with this user
						// attached.
						if(friendRelationResponseData != null){
							if(friendRelationResponseData.isNotFriend()){
								Utils.showToastInfo(MainMeActivity.this, R.string.mainMeActivity_ask_notFriendAsk_pormpt);
							} else if(friendRelationResponseData.isWaittingConfirm()){
								String message = MainMeActivity.this.getString(R.string.mainMeActivity_ask_notAgreed_pormpt);
								Utils.showToastInfo(MainMeActivity.this, message);
							} else{
								Intent intent = new Intent(MainMeActivity.this, MainAskActivity.class);
								intent.putExtra(MainAskActivity.ASK_FRIEND_FLAG, true);
								intent.putExtra(MainAskActivity.ASK_FRIEND_INFO, mUserInfoData);
								startActivity(intent);
							}
						}
					}
					
				}
				break;
			case R.id.main_me_myFriendLayout://我的好友
				Intent openMyFriends = new Intent(MainMeActivity.this, FriendsTabActivity.class);
				startActivityForResult(openMyFriends, FRIENDS_TAB_BACK);
				break;
			case R.id.main_me_findFriendLayout://查找好友
				Intent openFindFirends = new Intent(MainMeActivity.this, SearchFriendsActivity.class);
				startActivity(openFindFirends);
				break;
			case R.id.main_mainBoard:
				// 签名多于1行时切换展开/收起
				if(mSignature.getLineCount() > 1){
					boolean isStrech = true;
					if(mSignature.getTag() != null && mSignature.getTag() instanceof Boolean){
						isStrech = ((Boolean)mSignature.getTag()).booleanValue();
					}
					
					if(isStrech){
						mSignature.setMaxLines(mSignature.getLineCount());
						mSignature.setTag(false);
						mMeMainBoardArrorwView.setBackgroundResource(R.drawable.icon_greyarrow_up_2x);
					} else {
						mSignature.setMaxLines(1);
						mSignature.setTag(true);
						mMeMainBoardArrorwView.setBackgroundResource(R.drawable.icon_greyarrow_2x);
					}
					
				}
				
				break;
			case R.id.me_image:
				previewOrSelectImage();
				break;
			case R.id.main_me_starAnswerLayout:
				Intent openStarAnswers = new Intent(MainMeActivity.this, MyStarAnswersActivity.class);
				startActivity(openStarAnswers);
				break;
			case R.id.main_me_totalAskCountLayout:
				if(mUserInfoData != null){
					// When the user's question lock equals the CLOSE ordinal, a toast is shown
					// instead of the question list.
					if(mUserInfoData.privacy_settings != null && mUserInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.CLOSE.ordinal()){
						Utils.showToastInfo(MainMeActivity.this, R.string.question_lockall_message);
					} else {
						Intent openUserQuestionListActivity = new Intent(MainMeActivity.this, UserQuestionListActivity.class);
						openUserQuestionListActivity.putExtra("DATA", mUserInfoData);
						startActivity(openUserQuestionListActivity);
					}
				}
				
				break;
			}
		}
	};
	
	/**
	 * After a successful request, the relation is set to waiting-confirm locally instead of being
	 * fetched again. An analytics event records both genders as "mine|theirs".
	 */
	private void addFriend(){
		// 自己是不能增加自己为好友的
		if(mUserInfoData != null){
			if(String.valueOf(mUserInfoData.uid).equals(Utils.getUserUID(MainMeActivity.this))){
				Utils.showToastInfo(MainMeActivity.this, R.string.mainMeActivity_addOwnToFriend_prompt);
			} else{
				final Dialog dialog = Utils.ShowDialog(MainMeActivity.this, getString(R.string.friendRequest_addingFriends));
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("friend_uids", String.valueOf(mUserInfoData.uid));
				DataRequestor.getInstance(MainMeActivity.this).getPostResponse(DataRequestor.REQUEST_GET_FRIEND_ADD, params, new AsyncDataCallback() {
					
					@Override
					public void execute(Object object) {
						dialog.cancel();
						if(friendRelationResponseData != null){
							friendRelationResponseData.status = FriendRelationStatus.WAITINGCONFIRM.ordinal();
						}
						setAddFriendViewStyle();
						Utils.showToastInfo(MainMeActivity.this, R.string.mainMeActivity_addFriendRequest_sended);
						if(mLoginUserInfo != null && mUserInfoData != null){
							MobclickAgent.onEvent(MainMeActivity.this, "AddFriend", mLoginUserInfo.getUserGenderText() + "|" + mUserInfoData.getUserGenderText());
						}
					}
					
					@Override
					public void error(String message) {
						dialog.cancel();
						Utils.showToastInfo(MainMeActivity.this, message);
					}
				});
			}
		}

	}
	
	/**
	 * 删除好友
	 */
	private void deleteFriend(){
		if(mUserInfoData != null){
			Utils.getDefaultDialog(this, getString(R.string.mainMeActivity_deleteFriendMessage), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Dialog deleteDialog = Utils.ShowDialog(MainMeActivity.this, getString(R.string.mainMeActivity_deleteingFriend));
					// This request takes its parameters as a query string, e.g. "friend_uids=42".
					String params = "friend_uids=" + mUserInfoData.uid;
					DataRequestor.getInstance(MainMeActivity.this).getJsonObject(DataRequestor.REQUEST_GET_FRIENDS_DELETE, params, new AsyncDataCallback() 
					{
						
						
						@Override
						public void execute(Object object) {
							friendRelationResponseData.status = FriendRelationStatus.NOT_FRIEND.ordinal();
							setAddFriendViewStyle();
							Utils.showToastInfo(MainMeActivity.this, R.string.all_friends_deleted);
							deleteDialog.cancel();
							LoginUserInfo.getInstance().removeFriend(mUserInfoData);

						}
						
						@Override
						public void error(String message) {
							deleteDialog.cancel();
							Utils.showToastInfo(MainMeActivity.this, message);
							
						}
					});
				}
			});
		}
	}
	
	/**
	 * 获得两个人之间的关系
	 * @param dialog
	 */
	private void requestFriendRelation(final Dialog dialog){
		// A null result leaves the current relation and button as they are. Errors show the server
		// message.
		final String params = "uid=" + mUserInfoData.uid;
		DataRequestor.getInstance(MainMeActivity.this).getJsonObject(DataRequestor.REQUEST_GET_FRIEND_STATUS, params, new AsyncDataCallback() 
		{
			@Override
			public void execute(Object object) {
				if(object != null){
					friendRelationResponseData = (FriendRelationResponseData)object;
					setAddFriendViewStyle();
				}
				if(dialog != null){
					dialog.cancel();
				}
				
			}
			
			@Override
			public void error(String message) {
				if(dialog != null){
					dialog.cancel();
				}
				Utils.showToastInfo(MainMeActivity.this, message);
				
			}
		});
	}
	
	/**
	 * 获得另一个人的信息，不是自己
	 * @param uid
	 * @param dialog
	 */
	private void requestOtherUserInfo(long uid, final Dialog dialog){
		// Fetches another user by uid and renders the result. A null result keeps the current
		// view; the dialog, if given, is always closed.
		final String params = "uid=" + uid;
		DataRequestor.getInstance(MainMeActivity.this).getJsonObject(DataRequestor.REQUEST_GET_USER_GET, params, new AsyncDataCallback() 
		{
			
			@Override
			public void execute(Object object) {
				if(object != null){
					mUserInfoData = (UserInfoData)object;
					initViewByData(mUserInfoData);
				}
				
				if(dialog != null){
					dialog.cancel();
				}
				
			}
			
			@Override
			public void error(String message) {
				if(dialog != null){
					dialog.cancel();
				}
				Utils.showToastInfo(MainMeActivity.this, message);
				
			}
		});
	}

	/**
	 * 打开我的好友列表
	 */
	public void openMyFriendsPanel(){
		// Opens the friends screen with "CommitFriends" set to true.
		Intent intent = new Intent(MainMeActivity.this, FriendsTabActivity.class);
		intent.putExtra("CommitFriends", true);
		startActivity(intent);
	}
	
	public void openStarAnswersActivity(){
		Intent openStarAnswers = new Intent(MainMeActivity.this, MyStarAnswersActivity.class);
		startActivity(openStarAnswers);
	}


	/**
	 * Promotes the pending crop to the portrait: the old one is recycled, the new one is shown,
	 * then uploaded. With no live pending bitmap, only the preview closes.
	 */
	@Override
	public void onSubmit() {
		imagePickerHelper.closePreview();
		if (tempPortraitBitmap != null && !tempPortraitBitmap.isRecycled()) {
			mPhoto.setBitmap(null);
			if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
				BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(portraitBitmap);
				portraitBitmap = null;
			}
			portraitBitmap = tempPortraitBitmap;
			tempPortraitBitmap = null;
			mPhoto.setBitmap(portraitBitmap);
			updateUserIcon(portraitBitmap);
		}
	}

	@Override
	public void onCancel() {
		imagePickerHelper.closePreview();
		if (tempPortraitBitmap != null && !tempPortraitBitmap.isRecycled()) {
			Log.d("Test", "cancel preview, recycle bmp!");
			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(tempPortraitBitmap);
			tempPortraitBitmap = null;
		}
	}
	
	/**
	 * Rows come entirely from setData, so loadMore and refresh do nothing.
	 */
	private class AdvisorCategoriesAdapter extends RefreshLoadMoreListAdapter<AdvisorCategoryInfoData> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdvisorCategoryInfoData data = getItem(position);
			ViewHolder viewHolder = null;
			// Reuses a row only if it carries a ViewHolder tag; otherwise a new row is inflated
			// and tagged.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder)convertView.getTag();
			} else {
				convertView = LayoutInflater.from(MainMeActivity.this).inflate(R.layout.advisor_categories_item, null);
				viewHolder = new ViewHolder();
				viewHolder.starIcon = convertView.findViewById(R.id.advisor_categories_item_starIcon);
				viewHolder.categoryName = (TextView)convertView.findViewById(R.id.advisor_categories_item_categoryName);
				convertView.setTag(viewHolder);
			}
			
			// On the own profile, the icon shows advisor status (is_advisor 1 gives the star) and
			// the score is appended, e.g. "Math (12)". Others see a star and the name only.
			if (isMyInfo) {
				if (data.is_advisor == 1) {
					viewHolder.starIcon.setBackgroundResource(R.drawable.icon_small_star_2x);
				} else {
					viewHolder.starIcon.setBackgroundResource(R.drawable.icon_black_start_2x);
				}
				viewHolder.categoryName.setText(new StringBuilder(String.valueOf(data.category_name)).append(" (").append(data.score).append(")").toString());
			} else {
				viewHolder.starIcon.setBackgroundResource(R.drawable.icon_small_star_2x);
				viewHolder.categoryName.setText(data.category_name);
			}

			return convertView;
		}

		@Override
		public void loadMore() {
			
		}

		@Override
		public void refresh() {
			
		}
		
		/**
		 * Caches a row's two child views so getView can skip repeated lookups.
		 */
		private class ViewHolder {
			public View starIcon;
			public TextView categoryName;
		}
		
	}
	


}
