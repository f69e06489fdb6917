/*
 * Lets the signed-in user edit their profile on one screen: nickname, email, bio, password,
 * gender, birthday, relationship status, province and city, a question-lock privacy level, five
 * notification switches and four third-party account bindings. It also shows data-traffic totals.
 * onCreate loads the binding state and the user record through LoginUserInfo, and
 * initViewByUserInfo copies the record into the widgets and keeps it in loginUserInfo as the
 * baseline. Save runs validateInput, then compares the widgets with that baseline, or reads the
 * isUpdate flag set by the birthday picker, and posts the form built by
 * getUpdateUserInfoParameter; with no change it only moves on to the next screen. A ViewFlipper
 * swaps in a list page for choosing province and city, fed by LocationAdapter and LocationData,
 * while binding changes go through a web page started with request code 5.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.telvovex.activites.service.NotificationService;
import com.telvovex.common.LocationHelper;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.CityInfoData;
import com.telvovex.data.ProvinceInfoData;
import com.telvovex.data.QuestionLockData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.common.RelationshipStatus;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.common.TimeSelectHelper;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.ProvincesResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;
import com.telvovex.http.QAskTrafficStatsUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All views are looked up once in findViews and shared by one click listener, two check listeners
 * and the network callbacks. Because of that, the onCreate call order matters, and most methods
 * read widget state rather than fields.
 */
public class UserProfileSettingActivity extends Activity {

	/**
	 * Set by the birthday picker when the chosen date differs from the stored one. Save treats it
	 * as a change even when isUpdate() finds none, because the picker writes the new date straight
	 * into loginUserInfo and isUpdate() never compares birthdays.
	 */
	public boolean isUpdate;

	private EditText mNickName, mEmail, mIntroduction;
	private RadioButton mGenderMale;
	private RadioButton mGenderFemale;
	private View mTencentIcon;
	private View mSinaIcon;

	private View mGenderOptionsLy;
	private Button mSaveView;
	private TextView mBirthday;
	private View mSexArrows;

	private RadioButton mRelationSingletion;
	private RadioButton mRelationMarried;
	private RadioButton mRelationLove;
	private RadioButton mRelationUnKnown;

	private View mRelationshipOptionsView;
	private TextView mRelationshipStatusView;
	private View mRelationArrows;

	private View mSynchroSinaLy;
	private View mSynchroTencentLy;

	private View mSynchroRenrenLayout;
	private View mSynchroKaixinLayout;

	private View mRenrenIcon;
	private View mKaixinIcon;

	private View mRelationshipLayout;
	private TextView mGenderTextView;
	private TimeSelectHelper timeSelectHelper;

	private ViewFlipper mViewFlipper;
	private TextView mUserProvince;
	private TextView mUserCity;

	private ListView mLocationListView;

	/**
	 * True while the flipper shows the province/city list page. The back key reads it so that back
	 * returns to the form instead of leaving the screen.
	 */
	private boolean isShowLocationView;

	/**
	 * Baseline record from the server, set by initViewByUserInfo and replaced after a successful
	 * update. It stays null until the load succeeds, and while it is null validateInput and
	 * isUpdate return false and updateUserInfo only shows a toast.
	 */
	private UserInfoData loginUserInfo;
	private CheckBox mCommpentSwitch,
	mReplySwitch, mFriendQuestionSwitch,
			mFriendRequestSwitch, mAddStarSwitch;

	/**
	 * Cleared to null at the start of each binding load, so a binding row tapped before the data
	 * arrives only shows the "not obtained" toast.
	 */
	private LoginUserBindingInfo userBindingInfo;

	private EditText mOldPassword, mNewPasword;

	private NotificationReceiver notificationReceiver;

	private View mNotificationContentView, mCommentSwitchLayout,
			mReplySwitchLayout, mFriendRequestSwitchLayout,
			mFriendQuestionSwitchLayout, mAddStarSwitchLayout;
	private View mNotificationArrows;

	private TextView mNotificationSwitchText;

	private View mQuestionLockArrows;
	private TextView mQuestionLockTextView;
	private View mQuestionLockContentView;

	/**
	 * Flag of the binding in progress. It is stored when the authorize URL arrives so that
	 * oauthCallback knows which account to mark as bound after the web page returns.
	 */
	private ThirdPartyFlag mThirdPartyFlag;

	private View mQuestionLockAllSwitchLayout;
	private CheckBox mQuestionLockAllSwitch;

	private View mQuestionFriendStrangeLockSwitchLayout;
	private CheckBox mQuestionFriendStrangeLockSwitch;
	private View mQuestionFriendLockSwitchLayout;
	private CheckBox mQuestionFriendLockSwitch;
	private View mQuestionCloseAllLockSwitchLayout;
	private CheckBox mQuestionCloseAllLockSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initComponetns, because findViews looks up every widget in
		// it and the later steps use those references.
		setContentView(R.layout.user_profile);
		MobclickAgent.onError(this);
		initComponetns();
		// Both loads run after the views and listeners exist, since their callbacks write into
		// widgets. Each load shows and cancels its own progress dialog.
		requestUserBindingInfo();
		requestUserInfo();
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

	@Override
	protected void onStart() {
		super.onStart();
		// Registers the receiver built in initComponetns only while the screen is started; onStop
		// removes the same instance.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(
				notificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(
				notificationReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the location list page when it is showing. Otherwise, a user still
		// completing the profile (isPerfectUserInfo) must confirm leaving, and any other case
		// takes the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowLocationView) {
				backLocationView();
				return true;
			} else if (loginUserInfo != null && loginUserInfo.isPerfectUserInfo) {
				Utils.getDefaultDialog(this, getResources().getString(
						R.string.exit_app_message),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// On confirm, the shared LoginUserInfo flag is cleared and the
								// screen finishes with result 1, the same result the completion
								// flow uses elsewhere.
								LoginUserInfo.getInstance().isUpdateCommpelte = false;
								setResult(1);
								finish();

							}
						});
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must run before any location tap. The adapter created here starts with an empty
	 * LocationData, so the list has zero rows until a province or city load fills it.
	 */
	private void initComponetns() {
		findViews();
		setListener();
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(
				UserProfileSettingActivity.this);

		mLocationAdapter = new LocationAdapter();
		mLocationListView.setAdapter(mLocationAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Request code 5 is the OAuth page started by requestOAuthBindingByType, and its result
		// intent carries the callback URL.
		if (requestCode == 5) {
			oauthCallback(data);
		}

		// Separately from the request code, a result code of 1 from any child, such as the
		// categories screen started with request 1, closes this screen with result 1 as well,
		// passing the outcome up the stack.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void findViews() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mGenderTextView = (TextView) findViewById(R.id.user_profile_genderText);
		mGenderOptionsLy = findViewById(R.id.user_profile_genderOptions);
		mSaveView = (Button) findViewById(R.id.user_profile_save);

		mRelationshipStatusView = (TextView) findViewById(R.id.user_profile_relationshipStatus);
		mRelationshipOptionsView = findViewById(R.id.user_profile_relationshipOptions);
		mRelationshipLayout = findViewById(R.id.profile_relationshipLayouot);

		mNickName = (EditText) findViewById(R.id.user_setting_nickName);
		mEmail = (EditText) findViewById(R.id.user_setting_email);
		mIntroduction = (EditText) findViewById(R.id.user_setting_sign);
		mBirthday = (TextView) findViewById(R.id.user_setting_birthday);
		mGenderMale = (RadioButton) findViewById(R.id.user_setting_gender_male);
		mGenderFemale = (RadioButton) findViewById(R.id.user_setting_gender_frmael);

		mRelationSingletion = (RadioButton) findViewById(R.id.user_setting_relationSingletion);
		mRelationMarried = (RadioButton) findViewById(R.id.user_setting_relationMarried);
		mRelationLove = (RadioButton) findViewById(R.id.user_setting_relationLove);
		mRelationUnKnown = (RadioButton) findViewById(R.id.user_setting_relationUnknown);

		mSynchroSinaLy = findViewById(R.id.user_setting_synchroSina);
		mSynchroTencentLy = findViewById(R.id.user_setting_synchroTencnet);

		mSynchroRenrenLayout = findViewById(R.id.user_setting_synchrorRenren);
		mSynchroKaixinLayout = findViewById(R.id.user_setting_synchrorKaixin);

		mUserProvince = (TextView) findViewById(R.id.user_setting_userProvince);
		mUserCity = (TextView) findViewById(R.id.user_setting_userCity);

		mLocationListView = (ListView) findViewById(R.id.location_listView);

		mCommpentSwitch = (CheckBox) findViewById(R.id.user_setting_commentSwitch);
		mReplySwitch = (CheckBox) findViewById(R.id.user_setting_replySwitch);
		mFriendQuestionSwitch = (CheckBox) findViewById(R.id.user_setting_friendQuestionSwitch);
		mFriendRequestSwitch = (CheckBox) findViewById(R.id.user_setting_friendRequestSwitch);
		mAddStarSwitch = (CheckBox) findViewById(R.id.user_setting_addStarSwitch);

		mTencentIcon = findViewById(R.id.setting_tencent_icon);
		mSinaIcon = findViewById(R.id.setting_sina_icon);

		mRenrenIcon = findViewById(R.id.setting_renren_icon);
		mKaixinIcon = findViewById(R.id.setting_kaixin_icon);

		mSexArrows = findViewById(R.id.user_profile_sexArrows);
		mRelationArrows = findViewById(R.id.user_profile_relationArrows);

		mOldPassword = (EditText) findViewById(R.id.user_setting_oldPassword);
		mNewPasword = (EditText) findViewById(R.id.user_setting_newPassword);

		mNotificationContentView = findViewById(R.id.profile_notificationContentView);
		mNotificationArrows = findViewById(R.id.user_profile_notificationArrows);
		mCommentSwitchLayout = findViewById(R.id.profile_commentSwitchLayout);
		mReplySwitchLayout = findViewById(R.id.profile_replySwitchLayout);
		mFriendRequestSwitchLayout = findViewById(R.id.profile_friendRequestSwitchLayout);
		mFriendQuestionSwitchLayout = findViewById(R.id.profile_friendQuestionSwitchLayout);
		mAddStarSwitchLayout = findViewById(R.id.profile_addStartSwitchLayout);
		mNotificationSwitchText = (TextView) findViewById(R.id.profile_notificationSwitchText);
		mQuestionLockArrows = findViewById(R.id.user_profile_questionLockArrows);
		mQuestionLockTextView = (TextView) findViewById(R.id.profile_questionLockSwitchText);
		mQuestionLockContentView = findViewById(R.id.profile_QuestionLockContentView);
		mQuestionLockAllSwitchLayout = findViewById(R.id.profile_questionLockAllSwitchLayout);
		mQuestionLockAllSwitch = (CheckBox) findViewById(R.id.user_setting_questionLockAllSwitch);
		mQuestionFriendStrangeLockSwitchLayout = findViewById(R.id.profile_questionFriendStrangeLockSwitchLayout);
		mQuestionFriendStrangeLockSwitch = (CheckBox) findViewById(R.id.user_setting_questionFriendStrangeLockSwitch);
		mQuestionFriendLockSwitchLayout = findViewById(R.id.profile_questionFriendLockSwitchLayout);
		mQuestionFriendLockSwitch = (CheckBox) findViewById(R.id.user_setting_questionFriendLockSwitch);
		mQuestionCloseAllLockSwitchLayout = findViewById(R.id.profile_questionCloseAllLockSwitchLayout);
		mQuestionCloseAllLockSwitch = (CheckBox) findViewById(R.id.user_setting_questionCloseAllLockSwitch);
	}

	/**
	 * Rows and labels share one click listener that branches on view id. Gender, relationship and
	 * lock boxes share mCheckedChangeListener, which relabels their summaries. The five
	 * notification boxes use their own listener, which keeps the notification summary text in
	 * step.
	 */
	private void setListener() {
		mNotificationSwitchText.setOnClickListener(_viewClickListener);
		mGenderTextView.setOnClickListener(_viewClickListener);
		mSaveView.setOnClickListener(_viewClickListener);
		mRelationshipLayout.setOnClickListener(_viewClickListener);

		mBirthday.setOnClickListener(_viewClickListener);
		mSynchroSinaLy.setOnClickListener(_viewClickListener);
		mSynchroTencentLy.setOnClickListener(_viewClickListener);
		mSynchroRenrenLayout.setOnClickListener(_viewClickListener);
		mSynchroKaixinLayout.setOnClickListener(_viewClickListener);
		mUserProvince.setOnClickListener(_viewClickListener);
		mUserCity.setOnClickListener(_viewClickListener);

		mNickName.setOnKeyListener(_onKeyListener);
		mGenderFemale.setOnCheckedChangeListener(mCheckedChangeListener);
		mGenderMale.setOnCheckedChangeListener(mCheckedChangeListener);
		mRelationMarried.setOnCheckedChangeListener(mCheckedChangeListener);
		mRelationSingletion.setOnCheckedChangeListener(mCheckedChangeListener);
		mRelationLove.setOnCheckedChangeListener(mCheckedChangeListener);
		mRelationUnKnown.setOnCheckedChangeListener(mCheckedChangeListener);

		mCommentSwitchLayout.setOnClickListener(_viewClickListener);
		mReplySwitchLayout.setOnClickListener(_viewClickListener);
		mFriendRequestSwitchLayout.setOnClickListener(_viewClickListener);
		mFriendQuestionSwitchLayout.setOnClickListener(_viewClickListener);
		mAddStarSwitchLayout.setOnClickListener(_viewClickListener);

		mCommpentSwitch
				.setOnCheckedChangeListener(mNotificationCheckedChangeListener);
		mReplySwitch
				.setOnCheckedChangeListener(mNotificationCheckedChangeListener);

		mFriendRequestSwitch
				.setOnCheckedChangeListener(mNotificationCheckedChangeListener);
		mFriendQuestionSwitch
				.setOnCheckedChangeListener(mNotificationCheckedChangeListener);
		mAddStarSwitch
				.setOnCheckedChangeListener(mNotificationCheckedChangeListener);
		mQuestionCloseAllLockSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
		mQuestionFriendLockSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
		mQuestionFriendStrangeLockSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
		mQuestionLockAllSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
		mQuestionLockAllSwitchLayout.setOnClickListener(_viewClickListener);
		mQuestionFriendStrangeLockSwitchLayout.setOnClickListener(_viewClickListener);
		mQuestionFriendLockSwitchLayout.setOnClickListener(_viewClickListener);
		mQuestionCloseAllLockSwitchLayout.setOnClickListener(_viewClickListener);
		mQuestionLockTextView.setOnClickListener(_viewClickListener);
		
		
	}

	/**
	 * Any switch turned on sets the summary to "open". Turning one off sets "close" only when all
	 * five are off. Example: with comment and reply both on, turning comment off leaves "open"
	 * because reply is still checked.
	 */
	private CompoundButton.OnCheckedChangeListener mNotificationCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mNotificationSwitchText.setText(getString(R.string.open));
			} else if (!mCommpentSwitch.isChecked()
					&& !mAddStarSwitch
							.isChecked()
					&& !mFriendQuestionSwitch.isChecked()
					&& !mFriendRequestSwitch.isChecked()
					&& !mReplySwitch.isChecked()) {
				mNotificationSwitchText.setText(getString(R.string.close));
			}
		}
	};

	/**
	 * Returns whether the form differs from loginUserInfo, and false while no record is loaded. A
	 * non-empty new password counts as a change by itself. Text fields are checked first and
	 * return at once. Then a single else-if chain covers gender, city, province and relationship,
	 * and only when none of those differ are the question lock and notification switches compared.
	 */
	private boolean isUpdate() {
		boolean result = false;
		if (loginUserInfo != null) {
			if (!TextUtils.isEmpty(mNewPasword.getText().toString())) {
				result = true;
			} else {

				// An empty stored value matches an empty box, so stored null with an empty box is
				// no change. Stored "Ann" with "Anna" in the box returns true.
				if (TextUtils.isEmpty(loginUserInfo.name)) {
					if (!TextUtils.isEmpty(mNickName.getText().toString())) {
						return true;
					}
				} else if (!mNickName.getText().toString()
						.equals(loginUserInfo.name)) {
					return true;
				}
				if (TextUtils.isEmpty(loginUserInfo.email)) {
					if (!TextUtils.isEmpty(mEmail.getText().toString())) {
						return true;
					}
				} else if (!mEmail.getText().toString()
						.equals(loginUserInfo.email)) {
					return true;
				}

				if (TextUtils.isEmpty(loginUserInfo.bio)) {
					if (!TextUtils.isEmpty(mIntroduction.getText().toString())) {
						return true;
					}
				} else if (!mIntroduction.getText().toString()
						.equals(loginUserInfo.bio)) {
					return true;
				}

				// Each checked radio's enum ordinal is compared with the stored int. If neither
				// gender radio is checked, no gender change is seen.
				if (mGenderFemale.isChecked()
						&& loginUserInfo.gender != Gender.FEMALE.ordinal()) {
					result = true;
				} else if (mGenderMale.isChecked()
						&& loginUserInfo.gender != Gender.MALE.ordinal()) {
					result = true;
				} else if (mCurremtSelectCity != null
						&& !mCurremtSelectCity.equals(loginUserInfo.city)) {
					result = true;
				} else if (mCurrentSelectProvince != null
						&& !mCurrentSelectProvince
								.equals(loginUserInfo.province)) {
					result = true;
				} else if (mRelationLove.isChecked()
						&& loginUserInfo.marital_status != RelationshipStatus.LOVE
								.ordinal()) {
					result = true;
				} else if (mRelationMarried.isChecked()
						&& loginUserInfo.marital_status != RelationshipStatus.MARRIED
								.ordinal()) {
					result = true;
				} else if (mRelationSingletion.isChecked()
						&& loginUserInfo.marital_status != RelationshipStatus.SINGLETON
								.ordinal()) {
					result = true;
				} else if (mRelationUnKnown.isChecked()
						&& loginUserInfo.marital_status != RelationshipStatus.UNKNOWN
								.ordinal()) {
					result = true;
				} else {
					if (loginUserInfo.privacy_settings != null) {
						// checkIndex starts at the stored value, so if no lock box is checked the
						// result is no change. Otherwise the first checked box in the order CLOSE,
						// FRIEND_STRANGERLOCK, ALL, FRIEND decides the value compared.
						int lockIndex = loginUserInfo.privacy_settings.question_lock;
						int checkIndex = lockIndex;
						if (mQuestionCloseAllLockSwitch.isChecked()) {
							checkIndex = QuestionLockData.QuestionLock.CLOSE.ordinal();
						} else if (mQuestionFriendStrangeLockSwitch.isChecked()) {
							checkIndex = QuestionLockData.QuestionLock.FRIEND_STRANGERLOCK.ordinal();
						} else if (mQuestionLockAllSwitch.isChecked()) {
							checkIndex = QuestionLockData.QuestionLock.ALL.ordinal();
						} else if (mQuestionFriendLockSwitch.isChecked()) {
							checkIndex = QuestionLockData.QuestionLock.FRIEND.ordinal();
						}
						if (lockIndex != checkIndex) {
							return true;
						}
					}
					// When the record has notification settings, each switch must match its stored
					// flag. When it has none, any switch that is on counts as a change.
					if (loginUserInfo.notifications != null) {
						if (mCommpentSwitch.isChecked() != loginUserInfo.notifications.comment) {
							return true;
						} else if (mFriendQuestionSwitch.isChecked() != loginUserInfo.notifications.friend_question) {
							return true;
						} else if (mFriendRequestSwitch.isChecked() != loginUserInfo.notifications.friend_request) {
							return true;
						} else if (mReplySwitch.isChecked() != loginUserInfo.notifications.reply) {
							return true;
						} else if (mAddStarSwitch.isChecked() != loginUserInfo.notifications.mark_helpful) {
							return true;
						}
					} else if (mCommpentSwitch.isChecked()
							|| mFriendQuestionSwitch.isChecked()
							|| mReplySwitch.isChecked()
							|| mFriendRequestSwitch.isChecked()
							|| mAddStarSwitch.isChecked()) {
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reacts only when a box becomes checked, writing its label into the shared summary text.
	 * Unchecking does nothing, so each summary shows the last box that was checked, including
	 * checks made by initViewByUserInfo.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (buttonView == mGenderFemale) {
					mGenderTextView.setText(getString(R.string.gender_woman));
				} else if (buttonView == mGenderMale) {
					mGenderTextView.setText(getString(R.string.gender_man));
				} else if (buttonView == mRelationSingletion) {
					mRelationshipStatusView
							.setText(R.string.relation_ship_single);
				} else if (buttonView == mRelationMarried) {
					mRelationshipStatusView
							.setText(R.string.relation_ship_married);
				} else if (buttonView == mRelationLove) {
					mRelationshipStatusView
							.setText(R.string.relation_ship_love);
				} else if (buttonView == mRelationUnKnown) {
					mRelationshipStatusView
							.setText(R.string.relation_ship_unknown);
				}else if(buttonView == mQuestionCloseAllLockSwitch) {
					mQuestionLockTextView.setText(R.string.questionCloseAllLock);
				} else if(buttonView == mQuestionFriendLockSwitch) {
					mQuestionLockTextView.setText(R.string.questionFriendLock);
				} else if(buttonView == mQuestionFriendStrangeLockSwitch) {
					mQuestionLockTextView.setText(R.string.questionFriendStrangeLock);
				} else if(buttonView == mQuestionLockAllSwitch) {
					mQuestionLockTextView.setText(R.string.questionLockAll);
				}
			}
		}
	};

	// Swallows the Enter key so the nickname stays on one line
	private View.OnKeyListener _onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}
	};

	/**
	 * One handler for every clickable row, dispatched by view id. Taps on location list rows also
	 * arrive here through radioitem_checkbox, with the row position in the view's tag.
	 */
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The title labels of the lock, notification, gender and relationship sections only
			// expand or collapse their option blocks through switchViewDisplay.
			case R.id.profile_questionLockSwitchText:
				switchViewDisplay(mQuestionLockContentView);
				break;
			case R.id.profile_questionLockAllSwitchLayout:
				checkedQuestionLockSwitch(mQuestionLockAllSwitch);
				break;
			case R.id.profile_questionFriendStrangeLockSwitchLayout:
				checkedQuestionLockSwitch(mQuestionFriendStrangeLockSwitch);
				break;
			case R.id.profile_questionFriendLockSwitchLayout:
				checkedQuestionLockSwitch(mQuestionFriendLockSwitch);
				break;
			case R.id.profile_questionCloseAllLockSwitchLayout:
				checkedQuestionLockSwitch(mQuestionCloseAllLockSwitch);
				break;
			case R.id.profile_notificationSwitchText:
				switchViewDisplay(mNotificationContentView);
				break;
			case R.id.profile_commentSwitchLayout:
				// Tapping the row toggles its check box, which then fires
				// mNotificationCheckedChangeListener to update the summary text.
				mCommpentSwitch.setChecked(mCommpentSwitch.isChecked() ? false
						: true);
				break;
			case R.id.profile_replySwitchLayout:
				mReplySwitch
						.setChecked(mReplySwitch.isChecked() ? false : true);
				break;
			case R.id.profile_friendRequestSwitchLayout:
				mFriendRequestSwitch.setChecked(mFriendRequestSwitch
						.isChecked() ? false : true);
				break;
			case R.id.profile_friendQuestionSwitchLayout:
				mFriendQuestionSwitch
						.setChecked(mFriendQuestionSwitch.isChecked() ? false
								: true);
				break;
			case R.id.profile_addStartSwitchLayout:
				mAddStarSwitch.setChecked(mAddStarSwitch.isChecked() ? false
						: true);
				break;
			case R.id.user_profile_genderText:
				switchViewDisplay(mGenderOptionsLy);
				break;

			case R.id.user_profile_save:
				// validateInput returns true only once loginUserInfo is loaded, so the record used
				// below is always present.
				if (validateInput()) {

					// When something changed, updateUserInfo posts it and decides navigation in
					// its callback. Otherwise the same navigation runs here without a request: a
					// new user still completing the profile goes to categories with request 1,
					// other completing users finish with result 1, and normal edits finish with no
					// result.
					if (isUpdate || isUpdate()) {
						updateUserInfo();
					} else {
						if (loginUserInfo.isPerfectUserInfo) {
							if (loginUserInfo.isNewUser) {
								Intent intent = new Intent(
										UserProfileSettingActivity.this,
										UserCategoriesSettingActivity.class);
								startActivityForResult(intent, 1);
							} else {
								setResult(1);
								finish();
							}
						} else {
							finish();
						}
					}
				}
				break;
			case R.id.profile_relationshipLayouot:
				switchViewDisplay(mRelationshipOptionsView);
				break;
			case R.id.user_setting_birthday:
				// The picker reports milliseconds while loginUserInfo.birthday holds seconds, so
				// the value is divided by 1000 here and multiplied when the dialog opens. Example:
				// a pick of 631152000000 ms is stored as 631152000. Only DIALOG_DATE results are
				// taken.
				timeSelectHelper = TimeSelectHelper.getInstance(
						UserProfileSettingActivity.this,
						new TimeSelectHelper.SelectTimeCallBack() {

							@Override
							public void selectComplate(long birthDayMillis,
									String describeTime, int dialogType) {
								if (dialogType == TimeSelectHelper.DIALOG_DATE) {
									mBirthday.setText(describeTime);
									if (loginUserInfo != null) {
										if (loginUserInfo.birthday != birthDayMillis / 1000) {
											isUpdate = true;
										}
										// The new date overwrites the baseline record itself, so
										// the isUpdate flag set just above is the only trace of
										// the change that save can see.
										loginUserInfo.birthday = birthDayMillis / 1000;
									}
								}
							}
						});
				// A stored birthday of zero or less opens the picker at its default date instead
				// of the epoch.
				if (loginUserInfo != null && loginUserInfo.birthday > 0) {
					timeSelectHelper.showDialog(TimeSelectHelper.DIALOG_DATE,
							loginUserInfo.birthday * 1000);
				} else {
					timeSelectHelper.showDialog(TimeSelectHelper.DIALOG_DATE);
				}

				break;

			case R.id.user_setting_synchroSina:
				handleBindingViewClick(ThirdPartyFlag.SINA_WEIBO);
				break;
			case R.id.user_setting_synchroTencnet:
				handleBindingViewClick(ThirdPartyFlag.TENCENT_WEIBO);
				break;
			case R.id.user_setting_synchrorKaixin:
				handleBindingViewClick(ThirdPartyFlag.KAIXIN);
				break;
			case R.id.user_setting_synchrorRenren:
				handleBindingViewClick(ThirdPartyFlag.RENREN);
				break;
			case R.id.user_setting_userProvince:
				// Flips to the list page first and then loads provinces. The list keeps showing
				// its previous rows until the handler installs a new province-mode LocationData.
				showLocationView();
				initLocationViewByData();
				break;
			case R.id.user_setting_userCity:
				// A city needs a province first. When the chosen province has no city list, the
				// full province is fetched by prov_id and replaces mCurrentSelectProvince before
				// its cities are listed. A fresh LocationData has isShowProvince false, which puts
				// the adapter in city mode.
				if (mCurrentSelectProvince == null) {
					Utils.showToastInfo(UserProfileSettingActivity.this,
							R.string.no_select_provice);
				} else if (mCurrentSelectProvince.cities == null) {

					LocationHelper.getInstance().getProvinceByPid(
							UserProfileSettingActivity.this, new Handler() {

								@Override
								public void handleMessage(Message msg) {
									if (msg != null && msg.obj != null) {
										mCurrentSelectProvince = (ProvinceInfoData) msg.obj;

										LocationData locationData = new LocationData();
										locationData
												.addCityInfoDatas(mCurrentSelectProvince.cities);
										mLocationAdapter
												.setLocationData(locationData);
									}
								}

							}, mCurrentSelectProvince.prov_id);

				} else {
					LocationData locationData = new LocationData();
					locationData.addCityInfoDatas(mCurrentSelectProvince.cities);
					mLocationAdapter.setLocationData(locationData);
				}
				// The page flips only when a province exists; without one, only the toast shows.
				if (mCurrentSelectProvince != null) {
					showLocationView();
				}
				break;
			// 省份 城市 button
			case R.id.radioitem_checkbox:
				// The row's tag holds its position. Choosing a province also resets the city to
				// that province's first city, or clears it when the province has none, so the two
				// picks stay consistent. Choosing a city changes only the city. Both cases return
				// to the form.
				if (mLocationAdapter.locationData.isShowProvince) {
					mCurrentSelectProvince = (ProvinceInfoData) mLocationAdapter.locationData
							.getItem((Integer) v.getTag());
					mUserProvince.setText(mCurrentSelectProvince.name);
					if (mCurrentSelectProvince.cities != null
							&& mCurrentSelectProvince.cities.size() > 0) {
						mCurremtSelectCity = mCurrentSelectProvince.cities
								.get(0);
						mUserCity.setText(mCurremtSelectCity.name);
					} else {
						mCurremtSelectCity = null;
						mUserCity.setText(R.string.no_select_city);
					}
				} else {
					mCurremtSelectCity = (CityInfoData) mLocationAdapter.locationData
							.getItem((Integer) v.getTag());
					mUserCity.setText(mCurremtSelectCity.name);
				}
				backLocationView();
				break;
			}
		}
	};

	/**
	 * Steps the flipper forward one child with the push_left animations and sets the flag the back
	 * key reads. It is paired with backLocationView, which undoes both.
	 */
	public void showLocationView() {
		mViewFlipper.setInAnimation(this, R.anim.push_left_in);
		mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
		mViewFlipper.showNext();
		isShowLocationView = true;
	}

	/**
	 * Reverse of showLocationView: swaps the animation pair, steps back one child and clears
	 * isShowLocationView.
	 */
	public void backLocationView() {
		mViewFlipper.setInAnimation(this, R.anim.push_right_out);
		mViewFlipper.setOutAnimation(this, R.anim.push_right_in);
		mViewFlipper.showPrevious();
		isShowLocationView = false;
	}

	/**
	 * Has three outcomes. If the binding state is not loaded yet, a toast is shown. A bound
	 * account asks for confirmation and then calls cancelBingding. An unbound account starts the
	 * OAuth flow. The confirmation text is chosen per flag and stays null for any flag outside the
	 * four listed.
	 */
	private void handleBindingViewClick(final ThirdPartyFlag thirdPartyFlag) {

		if (userBindingInfo == null) {
			Utils.showToastInfo(this, R.string.not_obtain_bindinginfo_message);
		} else if (userBindingInfo.isBindingThrityParty(thirdPartyFlag)) {
			String message = null;
			if (thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
				message = getString(R.string.cancel_sinaweibo_message);
			} else if (thirdPartyFlag == ThirdPartyFlag.KAIXIN) {
				message = getString(R.string.cancel_kaixin_message);
			} else if (thirdPartyFlag == ThirdPartyFlag.TENCENT_WEIBO) {
				message = getString(R.string.cancel_tencentweibo_message);
			} else if (thirdPartyFlag == ThirdPartyFlag.RENREN) {
				message = getString(R.string.cancel_renren_message);
			}
			Utils.getDefaultDialog(this, message,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelBingding(thirdPartyFlag);
						}
					});
		} else {
			requestOAuthBindingByType(thirdPartyFlag);
		}
	}

	/**
	 * Makes the four lock boxes act like radio buttons that can also be toggled: the tapped box
	 * flips and the other three are cleared. Example: with ALL on, tapping ALL turns it off, which
	 * leaves all four off, so the check below turns on the friend/stranger lock.
	 */
	private void checkedQuestionLockSwitch(CheckBox check) {
		mQuestionCloseAllLockSwitch
				.setChecked(check == mQuestionCloseAllLockSwitch ? !mQuestionCloseAllLockSwitch
						.isChecked() : false);
		mQuestionFriendLockSwitch
				.setChecked(check == mQuestionFriendLockSwitch ? !mQuestionFriendLockSwitch
						.isChecked() : false);
		mQuestionFriendStrangeLockSwitch
				.setChecked(check == mQuestionFriendStrangeLockSwitch ? !mQuestionFriendStrangeLockSwitch
						.isChecked() : false);
		mQuestionLockAllSwitch
				.setChecked(check == mQuestionLockAllSwitch ? !mQuestionLockAllSwitch
						.isChecked() : false);

		// Fall back to the friend/stranger lock when everything is unchecked
		if (!check.isChecked() && !mQuestionCloseAllLockSwitch.isChecked()
				&& !mQuestionFriendLockSwitch.isChecked()
				&& !mQuestionFriendStrangeLockSwitch.isChecked()
				&& !mQuestionLockAllSwitch.isChecked()) {
			mQuestionFriendStrangeLockSwitch.setChecked(true);
		}
	}

	private void requestUserInfo() {
		// Shows a progress dialog and cancels it on either outcome. A null reply leaves
		// loginUserInfo null, which keeps save and change detection from doing anything, and shows
		// a toast.
		final Dialog dialog = Utils.ShowDialog(this);
		LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					initViewByUserInfo((UserInfoData) msg.obj);
				} else {
					Utils.showToastInfo(UserProfileSettingActivity.this,
							R.string.get_userinfo_failed);
				}
				dialog.cancel();
			}

		});
	}

	/**
	 * Fills every widget from the record and sets it as the baseline for isUpdate. Highlight
	 * backgrounds are applied first. Province and city picks are seeded from the record, so an
	 * unchanged save sends them back as they were.
	 */
	private void initViewByUserInfo(UserInfoData userInfoData) {
		// An account with an empty password gets its two password rows highlighted. For such
		// accounts validateInput skips every password check.
		if (userInfoData.isEmptyPassword()) {
			findViewById(R.id.oldPassword_layout).setBackgroundResource(
					R.drawable.perfect_input_bg_2x);
			findViewById(R.id.newPassword_layout).setBackgroundResource(
					R.drawable.perfect_input_bg_2x);
		}
		// A new user still completing the profile sees "next step" on the save button and
		// highlighted gender and birthday rows. Users not registered locally also get the
		// password, nickname and email rows highlighted.
		if (userInfoData.isPerfectUserInfo && userInfoData.isNewUser) {
			mSaveView.setText(R.string.next_step);
			findViewById(R.id.gender_layout).setBackgroundResource(
					R.drawable.perfect_input_bg_2x);
			findViewById(R.id.birthday_layout).setBackgroundResource(
					R.drawable.perfect_input_bg_2x);
			findViewById(R.id.profile_firstGenderSeparateView)
					.setBackgroundColor(Color.parseColor("#96582a"));
			findViewById(R.id.profile_secondGenderSeparateView)
					.setBackgroundColor(Color.parseColor("#96582a"));
			if (!userInfoData.isLocalRegister) {
				findViewById(R.id.oldPassword_layout).setBackgroundResource(
						R.drawable.perfect_input_bg_2x);
				findViewById(R.id.newPassword_layout).setBackgroundResource(
						R.drawable.perfect_input_bg_2x);
				findViewById(R.id.nickName_layout).setBackgroundResource(
						R.drawable.perfect_input_bg_2x);
				findViewById(R.id.email_layout).setBackgroundResource(
						R.drawable.perfect_input_bg_2x);
			}
		}
		loginUserInfo = userInfoData;
		mNickName.setText(userInfoData.name);
		mEmail.setText(userInfoData.email);
		// Any gender value other than MALE's ordinal shows the female label. The radios, however,
		// are set by exact match, so a value that is neither MALE nor FEMALE leaves both
		// unchecked.
		mGenderTextView
				.setText((userInfoData.gender == Gender.MALE.ordinal()) ? getString(R.string.gender_man)
						: getString(R.string.gender_woman));
		mGenderMale.setChecked(userInfoData.gender == Gender.MALE.ordinal());
		mGenderFemale
				.setChecked(userInfoData.gender == Gender.FEMALE.ordinal());

		mCurrentSelectProvince = userInfoData.province;
		mCurremtSelectCity = userInfoData.city;
		// Each lock box is set by comparing the stored ordinal with its own, so these calls check
		// at most one box. Without privacy_settings, all four keep their layout state.
		if (userInfoData.privacy_settings != null) {
			mQuestionLockAllSwitch.setChecked(userInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.ALL.ordinal());
			mQuestionFriendStrangeLockSwitch.setChecked(userInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.FRIEND_STRANGERLOCK.ordinal());
			mQuestionFriendLockSwitch.setChecked(userInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.FRIEND.ordinal());
			mQuestionCloseAllLockSwitch.setChecked(userInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.CLOSE.ordinal() ? true : false);
		}
		
		if (userInfoData.bio != null) {
			// Carriage returns become newlines for the multi-line box.
			mIntroduction.setText(userInfoData.bio.replaceAll("\r", "\n"));
		}
		// Seconds times 1000 gives the milliseconds the formatter expects. A value of zero or less
		// leaves the label as laid out.
		if (userInfoData.birthday > 0) {
			mBirthday.setText(Utils.formatByPattern(
					"yyyy\u5e74MM\u6708dd\u65e5", userInfoData.birthday * 1000));
		}

		// Any marital_status other than LOVE, SINGLETON or MARRIED falls to UNKNOWN, so one
		// relationship radio is always checked after loading.
		if (userInfoData.marital_status == RelationshipStatus.LOVE.ordinal()) {
			mRelationshipStatusView.setText(R.string.relation_ship_love);
			mRelationLove.setChecked(true);
		} else if (userInfoData.marital_status == RelationshipStatus.SINGLETON
				.ordinal()) {
			mRelationshipStatusView.setText(R.string.relation_ship_single);
			mRelationSingletion.setChecked(true);
		} else if (userInfoData.marital_status == RelationshipStatus.MARRIED
				.ordinal()) {
			mRelationshipStatusView.setText(R.string.relation_ship_married);
			mRelationMarried.setChecked(true);
		} else {
			mRelationshipStatusView.setText(R.string.relation_ship_unknown);
			mRelationUnKnown.setChecked(true);
		}

		// The summary is only set to "open" here; otherwise it keeps its layout text. Checking the
		// boxes below also fires mNotificationCheckedChangeListener.
		if (userInfoData.notifications != null) {
			if(userInfoData.notifications.haveNotification()) {
				mNotificationSwitchText.setText(getString(R.string.open));
			}
			mCommpentSwitch.setChecked(userInfoData.notifications.comment);
			mFriendQuestionSwitch
					.setChecked(userInfoData.notifications.friend_question);
			mFriendRequestSwitch
					.setChecked(userInfoData.notifications.friend_request);
			mReplySwitch.setChecked(userInfoData.notifications.reply);
			mAddStarSwitch
					.setChecked(userInfoData.notifications.mark_helpful);
		}

		if (userInfoData.province != null) {
			mUserProvince.setText(userInfoData.province.name);
		} else {
			mUserProvince.setText(R.string.no_select_provice);
		}
		if (userInfoData.city != null) {
			mUserCity.setText(userInfoData.city.name);
		} else {
			mUserCity.setText(R.string.no_select_city);
		}
		// Each total is bytes divided by 1024 twice, printed with two decimals and an "M" suffix.
		// Example: 5242880 bytes shows as 5.00M, and 1572864 bytes shows as 1.50M.
		DecimalFormat df = new DecimalFormat("0.00");
		((TextView) findViewById(R.id.setting_dayMobileTrafficStatsTextview))
				.setText(new StringBuilder(df
						.format(((double) QAskTrafficStatsUtils.getInstance()
								.getDayTrafficStats().getMobileTotalBytesSize()) / 1024 / 1024))
						.append("M").toString());
		// 天
		((TextView) findViewById(R.id.setting_dayWifiTrafficStatsTextview))
				.setText(new StringBuilder(df
						.format(((double) QAskTrafficStatsUtils.getInstance()
								.getDayTrafficStats().getWifiTotalBytesSize()) / 1024 / 1024))
						.append("M").toString());
		// 周
		((TextView) findViewById(R.id.setting_weekMobileTrafficStatsTextview))
				.setText(new StringBuilder(df
						.format(((double) QAskTrafficStatsUtils.getInstance()
								.getWeekTrafficStats()
								.getMobileTotalBytesSize()) / 1024 / 1024))
						.append("M").toString());
		// 周
		((TextView) findViewById(R.id.setting_weekWifiTrafficStatsTextview))
				.setText(new StringBuilder(df
						.format(((double) QAskTrafficStatsUtils.getInstance()
								.getWeekTrafficStats().getWifiTotalBytesSize()) / 1024 / 1024))
						.append("M").toString());

		// 月
		((TextView) findViewById(R.id.setting_monthMobileTrafficStatsTextview))
				.setText(new StringBuilder(df
						.format(((double) QAskTrafficStatsUtils.getInstance()
								.getMonthTrafficStats()
								.getMobileTotalBytesSize()) / 1024 / 1024))
						.append("M").toString());
		// 月
		((TextView) findViewById(R.id.setting_monthWifiTrafficStatsTextview))
				.setText(new StringBuilder(df
						.format(((double) QAskTrafficStatsUtils.getInstance()
								.getMonthTrafficStats().getWifiTotalBytesSize()) / 1024 / 1024))
						.append("M").toString());

	}

	/**
	 * Returns true only when a record is loaded and every check passes, showing a toast for the
	 * first failure. A nickname or email that was stored may not be cleared. For accounts that
	 * have a password, filling either password box requires the other, and both must be 6 to 30
	 * characters long.
	 */
	private boolean validateInput() {
		boolean result = false;
		if (loginUserInfo != null) {
			if (!TextUtils.isEmpty(loginUserInfo.name) && TextUtils.isEmpty(mNickName.getText().toString())) {
				Utils.showToastInfo(this, getString(R.string.nickname_setting_bankMessage));
			} else if (!TextUtils.isEmpty(loginUserInfo.email) && TextUtils.isEmpty(mEmail.getText().toString())) {
				Utils.showToastInfo(this, getString(R.string.email_setting_bankMessage));
			} else {
				if (!loginUserInfo.isEmptyPassword()) {
					int passwordLenght;
					// Example: old "abc123" with new "abc" passes the old-password check, then
					// fails because the new password is only 3 characters.
					if(!TextUtils.isEmpty(mNewPasword.getText().toString())) {
						if (TextUtils.isEmpty(mOldPassword.getText().toString())) {
							Utils.showToastInfo(this, getString(R.string.inputOldPassword_setting_bankMessage));
							return result;
						}
						passwordLenght = mOldPassword.getText().toString().length();
						if(passwordLenght < 6 || passwordLenght > 30) {
							Utils.showToastInfo(this, R.string.password_lenght_errorMessage);
							return result;
						}
						passwordLenght = mNewPasword.getText().toString().length();
						if(passwordLenght < 6 || passwordLenght > 30) {
							Utils.showToastInfo(this, R.string.password_lenght_errorMessage);
							return result;
						}
					}
					// Mirrors the block above from the old-password side, so filling only the old
					// box fails with the "enter new password" message.
					if (!TextUtils.isEmpty(mOldPassword.getText().toString())){
						if (TextUtils.isEmpty(mNewPasword.getText().toString())) {
							Utils.showToastInfo(this, getString(R.string.password_setting_bankMessage));
							return result;
						}
						passwordLenght = mOldPassword.getText().toString().length();
						if(passwordLenght < 6 || passwordLenght > 30) {
							Utils.showToastInfo(this, R.string.password_lenght_errorMessage);
							return result;
						}
						passwordLenght = mNewPasword.getText().toString().length();
						if(passwordLenght < 6 || passwordLenght > 30) {
							Utils.showToastInfo(this, R.string.password_lenght_errorMessage);
							return result;
						}
					}
					
				}
				// Reached when no check returned early, including for accounts with an empty
				// password, which may set a new password without giving an old one.
				result = true;
			}

		}
		return result;
	}

	/**
	 * Builds the full form on every save, not only the changed fields. Marital status, lock level
	 * and gender are sent as enum ordinals in strings, and the switches as "1" or "0". The chains
	 * test the boxes in fixed orders, so the first checked box wins.
	 */
	private Map<String, Object> getUpdateUserInfoParameter() {
		Map<String, Object> params = new HashMap<String, Object>();

		if (mRelationMarried.isChecked()) {
			params.put("marital_status",
					String.valueOf(RelationshipStatus.MARRIED.ordinal()));
		} else if (mRelationSingletion.isChecked()) {
			params.put("marital_status",
					String.valueOf(RelationshipStatus.SINGLETON.ordinal()));
		} else if (mRelationLove.isChecked()) {
			params.put("marital_status",
					String.valueOf(RelationshipStatus.LOVE.ordinal()));
		} else if (mRelationUnKnown.isChecked()) {
			params.put("marital_status",
					String.valueOf(RelationshipStatus.UNKNOWN.ordinal()));
		}
		
		if(mQuestionCloseAllLockSwitch.isChecked()) {
			params.put("question_lock", String.valueOf(QuestionLockData.QuestionLock.CLOSE.ordinal()));
		} else if(mQuestionFriendLockSwitch.isChecked()) {
			params.put("question_lock", String.valueOf(QuestionLockData.QuestionLock.FRIEND.ordinal()));
		} else if(mQuestionFriendStrangeLockSwitch.isChecked()) {
			params.put("question_lock", String.valueOf(QuestionLockData.QuestionLock.FRIEND_STRANGERLOCK.ordinal()));
		} else if(mQuestionLockAllSwitch.isChecked()) {
			params.put("question_lock", String.valueOf(QuestionLockData.QuestionLock.ALL.ordinal()));
		}

		if (!TextUtils.isEmpty(mEmail.getText().toString())) {
			params.put("email", mEmail.getText().toString());
		}
		// City and province are put as null when nothing is chosen, so both keys are always
		// present.
		if (mCurremtSelectCity != null) {
			params.put("city", String.valueOf(mCurremtSelectCity.city_id));
		} else {
			params.put("city", null);
		}
		if (mCurrentSelectProvince != null) {
			params.put("province",
					String.valueOf(mCurrentSelectProvince.prov_id));
		} else {
			params.put("province", null);
		}

		// The new and old passwords are sent only together, and only when a new password was
		// typed.
		if (!TextUtils.isEmpty(mNewPasword.getText().toString())) {
			params.put("password", mNewPasword.getText().toString());
			params.put("old_password", mOldPassword.getText().toString());
		}

		params.put("name", mNickName.getText().toString());
		params.put("bio", mIntroduction.getText().toString());

		// Gender is MALE only when that radio is checked; every other case, including neither
		// being checked, sends FEMALE.
		params.put("gender", String.valueOf((mGenderMale.isChecked() ? Gender.MALE
				.ordinal() : Gender.FEMALE.ordinal())));
		// Birthday goes in seconds, as stored, and only when positive; the picker may already have
		// overwritten it.
		if (loginUserInfo != null && loginUserInfo.birthday > 0) {
			params.put("birthday", String.valueOf(loginUserInfo.birthday));
		}
		params.put("notify_comment", mCommpentSwitch.isChecked() ? "1" : "0");
		params.put("notify_reply", mReplySwitch.isChecked() ? "1" : "0");
		params.put("notify_friend_request", mFriendRequestSwitch.isChecked() ? "1"
				: "0");
		params.put("notify_friend_question", mFriendQuestionSwitch.isChecked() ? "1"
				: "0");
		params.put("notify_mark_helpful", mAddStarSwitch.isChecked() ? "1" : "0");
		return params;
	}

	private void updateUserInfo() {
		// With no record loaded, nothing is posted and only a toast is shown.
		if (loginUserInfo == null) {
			Utils.showToastInfo(this, R.string.get_userinfo_failed);
		} else {
			final Dialog dialog = Utils.ShowDialog(this,
					getString(R.string.updateing));
			DataRequestor.getInstance(this).getPostResponse(
					DataRequestor.REQUEST_UPDATE_USER_INFO,
					getUpdateUserInfoParameter(), new AsyncDataCallback() {

						@Override
						public void execute(Object o) {
							// A null reply only closes the dialog and leaves the screen open
							// without a message.
							if (o != null) {
								UserInfoData userInfoData = (UserInfoData) o;
								LoginUserInfo.getInstance().setUserInfoData(
										userInfoData);
								Utils.showToastInfo(
										UserProfileSettingActivity.this,
										R.string.update_complete);
								// Stores whether any notification is on under
								// IS_RUN_NOTIFICATION_KEY, then starts NotificationService if it
								// is not already started, or stops it when all notifications are
								// off.
								Utils.setSystemPreferencesValue(UserProfileSettingActivity.this, "IS_RUN_NOTIFICATION_KEY", userInfoData.notifications != null && userInfoData.notifications.haveNotification());
								
								if (userInfoData.notifications != null
										&& userInfoData.notifications
												.haveNotification()) {
									if (!NotificationService.isStarted()) {
										startService(new Intent(
												UserProfileSettingActivity.this,
												NotificationService.class));
									}
								} else {
									stopService(new Intent(
											UserProfileSettingActivity.this,
											NotificationService.class));
								}
								// The reply becomes the new baseline, but the screen-flow flags
								// are copied from the old record so that the reply's values for
								// them cannot change the navigation below.
								UserInfoData oldLoginUserInfo = loginUserInfo;
								loginUserInfo = userInfoData;
								loginUserInfo.isPerfectUserInfo = oldLoginUserInfo.isPerfectUserInfo;
								loginUserInfo.isNewUser = oldLoginUserInfo.isNewUser;
								// A new user still completing the profile goes on to categories,
								// and the child's result 1 is forwarded by onActivityResult. Other
								// completing users finish with 1, and normal edits finish with
								// UPDATE_PROFILE_RESULTCODE.
								if (loginUserInfo.isPerfectUserInfo) {
									if (loginUserInfo.isNewUser) {
										Intent intent = new Intent(
												UserProfileSettingActivity.this,
												UserCategoriesSettingActivity.class);
										startActivityForResult(intent, 1);
									} else {
										setResult(1);
										finish();
									}
								} else {
									setResult(MainMeActivity.UPDATE_PROFILE_RESULTCODE);
									finish();
								}
							}
							dialog.cancel();
						}

						@Override
						public void error(String msg) {
							dialog.cancel();
							Utils.showToastInfo(
									UserProfileSettingActivity.this, msg);
						}
					});
		}
	}

	/**
	 * Toggles a section between GONE and VISIBLE, showing the arrow up when it opens and down when
	 * it closes. Any view other than the gender, notification or lock sections is treated as the
	 * relationship section for its arrow. A section that is INVISIBLE counts as open and gets
	 * closed.
	 */
	private void switchViewDisplay(View optionsView) {
		if (optionsView.getVisibility() == View.GONE) {
			optionsView.setVisibility(View.VISIBLE);
			if (optionsView == mGenderOptionsLy) {
				mSexArrows.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			} else if (optionsView == mNotificationContentView) {
				mNotificationArrows
						.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			} else if(optionsView == mQuestionLockContentView) {
				mQuestionLockArrows
					.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			} else {
				mRelationArrows
						.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			}
		} else {
			if (optionsView == mGenderOptionsLy) {
				mSexArrows.setBackgroundResource(R.drawable.icon_down_arrow_2x);
			} else if (optionsView == mNotificationContentView) {
				mNotificationArrows
						.setBackgroundResource(R.drawable.icon_down_arrow_2x);
			} else if(optionsView == mQuestionLockContentView) {
				mQuestionLockArrows
					.setBackgroundResource(R.drawable.icon_down_arrow_2x);
			} else {
				mRelationArrows
						.setBackgroundResource(R.drawable.icon_down_arrow_2x);
			}
			optionsView.setVisibility(View.GONE);
		}
	}

	private void requestOAuthBindingByType(final ThirdPartyFlag thirdPartyFlag) {
		final Dialog dialog = Utils.ShowDialog(this);
		// The flag travels as its enum ordinal in a query-style string; cancelBingding uses the
		// same form.
		String paramters = "third_party=" + thirdPartyFlag.ordinal();
		DataRequestor.getInstance(this).getJsonObject(
				DataRequestor.REQUEST_GET_OAUTH_BINGDING, paramters,
				new AsyncDataCallback() {

					@Override
					public void execute(Object o) {
						// On a reply, the flag is stored for oauthCallback and the authorize and
						// callback URLs are passed under the extra keys "reqeust_url" and
						// "callback_url". Request 5 routes the result back through
						// onActivityResult.
						if (o != null) {
							mThirdPartyFlag = thirdPartyFlag;
							OAuthLoginResponseData responseData = (OAuthLoginResponseData) o;
							String authorize_url = responseData
									.getAuthorize_url();
							String callback_url = responseData
									.getCallback_url();
							Intent intent = new Intent(
									UserProfileSettingActivity.this,
									WebViewOAthActivity.class);
							intent.putExtra("reqeust_url", authorize_url);
							intent.putExtra("callback_url", callback_url);
							startActivityForResult(intent, 5);
						}
						dialog.cancel();
					}

					@Override
					public void error(String msg) {
						dialog.cancel();
						Utils.showToastInfo(UserProfileSettingActivity.this,
								msg);
					}
				});
	}

	/**
	 * Sends the callback URL returned by the web page to the server to finish binding. A null
	 * intent does nothing.
	 */
	public void oauthCallback(Intent data) {
		if (data != null) {
			final Dialog dialog = Utils.ShowDialog(this,
					getString(R.string.bindiing));
			String callbackurl = data.getStringExtra("callback_url");
			PostParameter[] parameters = { new PostParameter("callback_url",
					callbackurl) };
			String params = PostParameter.encodeParameters(parameters);
			DataRequestor.getInstance(this).getJsonObject(
					DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK, params,
					new AsyncDataCallback() {
						@Override
						public void execute(Object o) {
							// The success toast shows for any reply. The cached binding response
							// is then marked bound for mThirdPartyFlag and the icons are redrawn,
							// or the binding state is reloaded when that cache is missing.
							dialog.cancel();
							Utils.showToastInfo(UserProfileSettingActivity.this,
									R.string.bindiing_success);
							if (mThirdPartyFlag != null
									&& LoginUserInfo.getInstance()
											.getLoginUserBindingInfo() != null) {
								UserBindingInfoResonseData userBindingInfoResonseData = LoginUserInfo
										.getInstance()
										.getLoginUserBindingInfo()
										.getBindingInfoResonseData();
								if (userBindingInfoResonseData != null) {
									userBindingInfoResonseData
											.bind(mThirdPartyFlag);
									refreshThirtyIcon();
								} else {
									requestUserBindingInfo();
								}

							}
						}

						@Override
						public void error(String msg) {
							dialog.cancel();
							Utils.showToastInfo(UserProfileSettingActivity.this,
									msg);
						}

					});

		}
	}

	/**
	 * Unbinds the account on the server, then marks it unbound in LoginUserInfo's cached binding
	 * response and redraws the icons. The toast joins the success text with the account's name
	 * string.
	 */
	private void cancelBingding(final ThirdPartyFlag thirdPartyFlag) {
		final Dialog dialog = Utils.ShowDialog(this, getString(R.string.canceling));
		String paramters = "third_party=" + thirdPartyFlag.ordinal();
		DataRequestor.getInstance(this).getJsonObject(
				DataRequestor.REQUEST_GET_OAUTH_UNBINGDING, paramters,
				new AsyncDataCallback() {

					@Override
					public void execute(Object o) {
						// A flag outside the four listed leaves the toast as the bare success
						// text.
						String prompText = getString(R.string.cancle_bindiing_success);
						if (thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
							prompText += getString(R.string.sina_weibo);
						} else if (thirdPartyFlag == ThirdPartyFlag.TENCENT_WEIBO) {
							prompText += getString(R.string.tencent_weibo);
						} else if (thirdPartyFlag == ThirdPartyFlag.RENREN) {
							prompText += getString(R.string.renren);
						} else if (thirdPartyFlag == ThirdPartyFlag.KAIXIN) {
							prompText += getString(R.string.kaixin);
						}

						UserBindingInfoResonseData userBindingInfoResonseData = LoginUserInfo
								.getInstance().getLoginUserBindingInfo()
								.getBindingInfoResonseData();
						if (userBindingInfoResonseData != null) {
							userBindingInfoResonseData.unBind(thirdPartyFlag);
							refreshThirtyIcon();
						}
						Utils.showToastInfo(UserProfileSettingActivity.this,
								prompText);
						dialog.cancel();
					}

					@Override
					public void error(String msg) {
						dialog.cancel();
						Utils.showToastInfo(UserProfileSettingActivity.this,
								msg);
					}

				});
	}

	private void requestUserBindingInfo() {
		final Dialog dialog = Utils.ShowDialog(this);
		// Cleared before loading, so binding taps are refused until this load succeeds.
		userBindingInfo = null;
		LoginUserInfo.getInstance().getLocalBindingData(this, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					userBindingInfo = (LoginUserBindingInfo) msg.obj;
					refreshThirtyIcon();
				} else {
					// On an empty reply it calls itself again and shows a toast, so it keeps
					// retrying until data arrives. Each attempt opens its own dialog, and this
					// attempt's dialog is closed by the line below.
					requestUserBindingInfo();
					Utils.showToastInfo(UserProfileSettingActivity.this,
							R.string.user_bingding_info_cannot);
				}
				dialog.cancel();
			}

		}, false);
	}

	/**
	 * Current location picks, seeded from the user record and changed by list taps.
	 * getUpdateUserInfoParameter sends them, isUpdate compares them and the adapter uses them to
	 * tick the matching row.
	 */
	private LocationAdapter mLocationAdapter;
	private CityInfoData mCurremtSelectCity;
	private ProvinceInfoData mCurrentSelectProvince;

	/**
	 * Shows the province or city list from its LocationData, one check box row per entry. The
	 * click handler reads entries from locationData directly, since getItem here returns null.
	 */
	private class LocationAdapter extends BaseAdapter {
		public LocationData locationData = new LocationData();

		@Override
		public int getCount() {
			return locationData.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row without a ViewHolder tag is inflated again, so the cast in the else
			// branch always finds a holder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(
						UserProfileSettingActivity.this).inflate(
						R.layout.radiobutton_item, null);
				viewHolder = new ViewHolder();
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.radioitem_checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.checkBox.setText(locationData
					.getNameByPosition(position));
			// The position tag is what the click handler uses to find the chosen entry. The
			// listener is set again on each bind because rows are recycled.
			viewHolder.checkBox.setTag(position);
			viewHolder.checkBox.setOnClickListener(_viewClickListener);
			// Rows are ticked by equals against the current pick of the mode being shown, and only
			// while a city pick exists.
			if (locationData.isShowProvince) {
				ProvinceInfoData provinceInfoData = (ProvinceInfoData) locationData
						.getItem(position);
				if (mCurremtSelectCity != null) {
					viewHolder.checkBox
							.setChecked(mCurrentSelectProvince.equals(provinceInfoData));
				}
			} else {
				CityInfoData cityInfoData = (CityInfoData) locationData
						.getItem(position);
				if (mCurremtSelectCity != null) {
					viewHolder.checkBox
							.setChecked(mCurremtSelectCity.equals(cityInfoData));
				}
			}
			return convertView;
		}

		/**
		 * Replaces the whole data set and redraws. Callers pass a fresh LocationData each time, so
		 * the mode flag always comes with its list.
		 */
		public void setLocationData(LocationData locationData) {
			this.locationData = locationData;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			public CheckBox checkBox;
		}
	}

	/**
	 * Holds either provinces or cities, and isShowProvince selects which list every accessor
	 * reads. Only addProvinceInfoDatas sets the flag, so a fresh instance filled with cities stays
	 * in city mode.
	 */
	private class LocationData {
		public boolean isShowProvince;
		private List<ProvinceInfoData> provinceInfoDatas = new ArrayList<ProvinceInfoData>();
		private List<CityInfoData> cityInfoDatas = new ArrayList<CityInfoData>();

		/**
		 * Clears before copying, so the list is replaced rather than appended to, and switches
		 * this instance to province mode.
		 */
		public void addProvinceInfoDatas(List<ProvinceInfoData> provinceInfoDatas) {
			this.provinceInfoDatas.clear();
			this.provinceInfoDatas.addAll(provinceInfoDatas);
			isShowProvince = true;
		}

		public void addCityInfoDatas(List<CityInfoData> cityInfoDatas) {
			this.cityInfoDatas.clear();
			this.cityInfoDatas.addAll(cityInfoDatas);
		}

		/**
		 * The position must be within getCount for the current mode.
		 */
		public String getNameByPosition(int position) {
			return isShowProvince ? provinceInfoDatas.get(position).name
					: cityInfoDatas.get(position).name;
		}

		public int getCount() {
			return isShowProvince ? provinceInfoDatas.size() : cityInfoDatas
					.size();
		}

		public Object getItem(int position) {
			return isShowProvince ? provinceInfoDatas.get(position)
					: cityInfoDatas.get(position);
		}
	}

	/**
	 * Loads provinces through LocationHelper and, when the handler receives a reply, installs them
	 * in province mode. With no reply, the adapter keeps its previous data.
	 */
	private void initLocationViewByData() {

		LocationHelper.getInstance().getProviceInfoData(this, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					ProvincesResponseData provinceInfoData = (ProvincesResponseData) msg.obj;
					LocationData locationData = new LocationData();
					locationData.addProvinceInfoDatas(provinceInfoData.provinces);
					mLocationAdapter.setLocationData(locationData);
				}
			}
		});

	}

	/**
	 * Redraws the four account icons and their bound/not-bound labels from userBindingInfo, and
	 * does nothing while it is null.
	 */
	private void refreshThirtyIcon() {
		if (userBindingInfo != null) {
			mSinaIcon.setBackgroundResource(userBindingInfo.isBindingSina() ? R.drawable.setting_sina_icon_2x
					: R.drawable.icon_sina_gray_2x);
			mTencentIcon.setBackgroundResource(userBindingInfo
					.isBindingTencent() ? R.drawable.icon_tencent_2x
					: R.drawable.icon_tencent_gray_2x);
			mRenrenIcon.setBackgroundResource(userBindingInfo.isBindingRenren() ? R.drawable.icon_renren_2x
					: R.drawable.icon_renren_gray_2x);
			mKaixinIcon.setBackgroundResource(userBindingInfo.isBindingKaiXin() ? R.drawable.icon_kanxin_dl_2x
					: R.drawable.icon_kanxin_dl_press_2x);
			((TextView) findViewById(R.id.setting_sinaIsBinding))
					.setText(userBindingInfo.isBindingSina() ? getString(R.string.bindinged)
							: getString(R.string.not_binding));
			((TextView) findViewById(R.id.setting_tencentIsBinding))
					.setText(userBindingInfo.isBindingTencent() ? getString(R.string.bindinged)
							: getString(R.string.not_binding));
			((TextView) findViewById(R.id.setting_renrenIsBinding))
					.setText(userBindingInfo.isBindingRenren() ? getString(R.string.bindinged)
							: getString(R.string.not_binding));
			((TextView) findViewById(R.id.setting_kaixinIsBinding))
					.setText(userBindingInfo.isBindingKaiXin() ? getString(R.string.bindinged)
							: getString(R.string.not_binding));
		}

	}
}
