/*
 * Drives the question-posting screen: the user picks a question image, writes text, chooses a
 * category and an audience, then submits. The compose page holds a dropdown panel with four tabs
 * for audience, friends, phone contacts and third-party sync, and switchTab and
 * switchDisplayDropdownmenu decide which panel is open. On submit, validateAskQuestionData guards
 * the input. addQuestion then posts the map from buildAddQuestionParameter, texts the contacts
 * listed in the reply, and flips mViewFlipper to the success page, where the question can be
 * shared to bound accounts. askHelper carries the category, image, image URL and sync flags
 * between these steps. An OAuth binding round trip (request code 5) can start from either page and
 * resumes the share through isShareQuestion and mThirdPartyFlag.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.telvovex.activites.R;
import com.telvovex.adapter.AskContactsAdapter;
import com.telvovex.adapter.ContactManager;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.AnimationFactory;
import com.telvovex.common.AskHelper;
import com.telvovex.common.BitmapCache;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.SendQuestionBySms;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.entity.ContactDetail;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.FriendsResponseData;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;
import com.telvovex.smiley.SmileyDisplayer;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.ContactLetterListView;
import com.telvovex.view.MyDialog;
import com.telvovex.view.RoundCornerImageView;
import com.telvovex.view.SizeChangingLinearLayout;
import com.telvovex.view.WebImageViewEnhanceView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发布、邀请、同步分发页面
 */
public class MainAskActivity extends Activity implements SizeChangingLinearLayout.ResizeListener, SmileyDisplayer.SmileyDisplayerListener {

	/** 发布时不再提示联系人确认的用户ID键 **/
	public static final String ASK_SELECT_USER_ID = "ASK_SELECT_USER_ID";
	/** 挑选完毕时不再提示联系人确认的用户ID键 **/
	public static final String CONTACT_USER_ID = "CONTACT_USER_ID";
	/**
	 * Name of the SharedPreferences file that holds the "don't ask again" user ids;
	 * saveSelectPromptUserId writes it and selectContactDisplayMessageUserId reads it.
	 */
	public static final String CONTACT_PROMPT = "CONTACT_PROMPT";
	/**
	 * typeId for the contact-confirmation dialog raised by the "selection complete" button; it
	 * also selects the CONTACT_USER_ID preference key.
	 */
	public static final int CONTACT_SELECT_OK_USERID = 0;
	/**
	 * typeId for the confirmation raised on submit when phone contacts are selected; it also
	 * selects the ASK_SELECT_USER_ID preference key.
	 */
	public static final int ASK_SELECT_OK_USERID = 1;
	/**
	 * typeId for the confirmation raised by confirmClick when the dropdown closes; it has no key
	 * of its own, so its "don't ask again" choice is stored under CONTACT_USER_ID.
	 */
	public static final int ASK_SELECT_DOWN_MENU = 2;
	/** 向指定好友提问的标识 **/
	public static final String ASK_FRIEND_FLAG = "ask_friend";
	/** 单个同步问答好友用户信息Key值标识 **/
	public static final String ASK_FRIEND_INFO = "friend_info";
	/** 图片压缩质量,取值1~100 **/
	public static final int IMAGE_COMPRESS_QUALITY = 35;

	// 页面
	private View mSelectPersonView; // 看图说话页
	/**
	 * Dropdown panel listing the four third-party sync rows; switchTab shows at most one of the
	 * four panels at a time.
	 */
	private View mSynchroView; // 同步的页面
	private View mFriendsView; // 好友列表
	private View mContactsView; // 本地联系人列表
	private View mPeoplesPageArrows;
	private View mFriendsPageArrows;
	private View mContactsPageArrows;

	// 组织单向好友问答组件
	private View mAskSomeoneQuestionMenuLayout;
	/**
	 * Loading indicator in the contact panel; initContactViewsAndAdapters shows it and hides it
	 * again in the same call.
	 */
	private View mFieldContactLoading; // 联系人加载菊花图
	/**
	 * Dropdown container holding the tab panels; its visibility is the open/closed state that
	 * onKeyDown, switchTab and switchDisplayDropdownmenu test.
	 */
	private View mTabPageLayout; // 下拉菜单
	private View mAsk_publicFrameLayout;

	private View ask_title_content;

	// 同步信息的勾选框
	private CheckBox mSynchroViewSinaChckBox;
	private CheckBox mSynchroViewTencentChckBox;
	private CheckBox mSynchroViewRenRenCheckBox;
	private CheckBox mSynchroViewKaixinCheckBox;
	private CheckBox mFriendsViewReverseSelectCheckBox;

	private View mSynchronViewSinaLayout; // 新浪开头
	private View mSynchronViewTencentLayout; // 腾讯开头
	private View mSynchronViewRenrenLayout; // 人人开头
	private View mSynchronViewKaixinLayout; // 开心开头
	/**
	 * On/off label that updateSynchronViewStyle sets from the four askHelper sync flags.
	 */
	private TextView mSynchroViewIsOpenFlag;
	private View mSynchronViewSinaIcon; // 新浪Icon
	private View mSynchronViewTencentIcon; // 腾讯Icon
	private View mSynchronViewRenRenIcon; // 人人Icon
	private View mSynchronViewKaixinIcon; // 开心Icon

	private TextView mSubTabSynchronSinaTextView;
	private TextView mSubTabSynchronTencentTextView;
	private TextView mSubTabSynchronRenrenTextView;
	private TextView mSubTabSynchronKaixinTextView;

	private View mFriendsTab;
	private View mContactTab;
	private View mSelectPersonViewTab;
	private View mCategoryView;
	private View mAskAllPersonLy;
	private View mJustAskMaleLy;
	private View mPictureSelectLy;
	private View mJustAskFemaleLy;
	private View mNotAskPublicLayout;
	private View mSynchroTab;

	private View mContentPanelView;

	private TextView askTargetPersonTextView;
	/**
	 * Badge showing how many phone contacts are selected; the contact adapter receives it, and
	 * addQuestion hides it after a successful post.
	 */
	public TextView mContectSelectedCountView;
	/**
	 * Badge showing how many friends are selected, kept current by
	 * FriendsAdapter.showAskFriendsCount.
	 */
	public TextView mFriendsSelectedCountView;
	private RoundCornerImageView mAskQuestionImage;
	private EditText mQuestionContent;
	private Button mStartAsk;

	private RadioButton mNotAskPublicRadioButton;
	private RadioButton mAllPersonalRaditoButton;
	private RadioButton mJustAskFramelRadioButton;
	private RadioButton mJustAskMaleRadioButton;

	private View mPictureSelectPopupWindowView;
	private ContactLetterListView mContactLetterListView;
	private ListView mFriendsListView;
	private ListView mContactListView;
	/**
	 * Category of the last posted question, saved by addQuestion before resetView clears
	 * askHelper, so shareQuestion can still label its analytics event.
	 */
	public QuestionCategoryInfoData ymQuestionCategoryInfoData;

	/**
	 * Panel shown by the last switchTab call; tapping the tab of this same panel while the
	 * dropdown is open closes the dropdown through confirmClick.
	 */
	private View preShowTabView;
	private View mExpressionButton; // 回复描述添加表情按钮
	/**
	 * Audience item whose icons are currently green; changeAskTagetItemStyle turns it grey before
	 * highlighting the newly chosen item.
	 */
	private View preAskPersonTypeView;

	private FriendsAdapter mFriendsAdapter;
	/**
	 * Every ViewHolder that FriendsAdapter.getView creates, kept so onDestroy can reset each
	 * holder's photo view.
	 */
	private List<ViewHolder> viewHolderList;

	/**
	 * Row holder for the friend list; itemParentView's tag points back to the holder so the shared
	 * click listener can find the row's user.
	 */
	private static class ViewHolder {
		public UserInfoData currentUser;
		public TextView userName;
		public TextView userGender;
		public WebImageViewEnhanceView userPhoto;
		public CheckBox itemCheckBox;
		public View itemParentView;
	}

	// 同步给第三方的Icon
	private View mSuccessPageSynchroTencentLayout;
	private View mSuccessPageSynchroSinaLayout;
	private View mSuccessPageSynchroRenRenLayout;
	private View mSuccessPageSynchroKaixinLayout;
	private View mSuccessPageTencentIcon;
	private View mSuccessPageSinaIcon;
	private View mSuccessPageRenRenIcon;
	private View mSuccessPageKaixinIcon;

	private TextView mSuccessPageSynchronSinaTextView; // 新浪同步信息
	private TextView mSuccessPageSynchronTencentTextView; // 腾讯同步信息
	private TextView mSuccessPageSynchronRenRenTextView; // 人人同步信息
	private TextView mSuccessPageSynchronKaixinTextView; // 开心同步信息

	private ViewFlipper mViewFlipper;
	/**
	 * Flipper child index of the success page; child 0 is the compose page that previousPage
	 * returns to with showPrevious.
	 */
	private final int SUCCESS_PAGE_INDEX = 1;
	private WindowManager mWindowManager;
	/** 联系人字母列表高度 **/
	private int contactLettelHeight = 0;
	private LayoutInflater inflate;
	/**
	 * Window parameters shared by both floating letter overlays, mDialogLetterText and
	 * mDialogContactText.
	 */
	private WindowManager.LayoutParams lp;

	// 内容滚动视图
	private ScrollView mContentScrollView;
	private ViewStub mSmileyViewStub;

	public Display display;
	AskContactsAdapter contactAdapter;
	/**
	 * Progress dialog shown while GetContactTask builds the contact adapter.
	 */
	private Dialog contactDialog = null;

	private SmileyDisplayer mSmileyDisplayer;

	private ImagePickerHelper imagePickerHelper;
	private AskHelper askHelper;
	/** 是否向指定好友提问 **/
	private boolean isAskFriend;
	/**
	 * Current user, filled in asynchronously in onCreate; while it is still null, addQuestion and
	 * shareQuestion skip their analytics events.
	 */
	private UserInfoData userInfoData;

	/**
	 * Binding state for third-party accounts; while it is null, isBindingThrityParty returns false
	 * and checkThirdParty only shows a toast.
	 */
	private LoginUserBindingInfo mLoginUserBindingInfo;
	// 记录添加问题成功后返回ID
	private long newQuestionQid;
	/**
	 * Per-recipient SMS entries from the add-question reply; each one's mobile id is mapped to a
	 * local contact phone number.
	 */
	private SendQuestionBySms[] newQuestionsms_receiver;
	private String newQuestionSms_text;

	/** 是否分享问题 **/
	private boolean isShareQuestion;
	/**
	 * Third party whose OAuth binding is in progress, set before the authorize page opens so
	 * oauthCallback knows which account it has just bound.
	 */
	private ThirdPartyFlag mThirdPartyFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideSoftInput(this);
		// Ask-friend mode targets one friend: it hides the public audience options and skips
		// binding lookups, and askComplete finishes the activity after posting.
		isAskFriend = this.getIntent().getBooleanExtra(ASK_FRIEND_FLAG, false);

		askHelper = new AskHelper();
		if (isAskFriend) {
			// 设置单相思问答好友的用户信息数据
			Serializable seriableObject = getIntent().getSerializableExtra(ASK_FRIEND_INFO);
			// Only a UserInfoData extra is taken as the target friend; any other extra type is
			// ignored.
			if (seriableObject != null && seriableObject instanceof UserInfoData) {
				askHelper.askFriendInfo = (UserInfoData) seriableObject;
			}
		}
		// The screen size is read once here; height chooses the layout and later sizes the contact
		// letter list in showContactList.
		display = this.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// 屏幕高度较小时使用低分辨率布局
		if (height <= 320 && !isAskFriend) {
			// For example, a height of 320 in normal mode picks the low-resolution layout, while
			// ask-friend mode always uses main_ask whatever the height.
			setContentView(R.layout.main_ask_low_resolution);
		} else {
			setContentView(R.layout.main_ask);
		}
		// 未捕获的异常数据收集
		MobclickAgent.onError(this);
		// initComponents must run after setContentView, because findViews looks the views up in
		// the inflated layout and initListener attaches to them.
		initComponents();
		// Starts the asynchronous binding lookup; its handler refreshes the sync icons once the
		// data arrives.
		getLoginUserBindingInfo();
		// 获取当前用户信息
		LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					// Stored for analytics only; a null reply leaves userInfoData unset.
					userInfoData = (UserInfoData) msg.obj;
				}
			};
		});
		// 图片选择页面帮助类
		imagePickerHelper = new ImagePickerHelper(this, null);
		// The holder list is created here, but FriendsAdapter.getView only adds to it once friend
		// data has been set on the list view.
		viewHolderList = new ArrayList<ViewHolder>();

		// Returning true consumes every touch on the scroll view, so the user cannot drag it; it
		// moves only through fullScroll in scrollViewFocusDonwRunable.
		mContentScrollView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// 重新挑选问题分类后的处理
		if (askHelper.questionCategoryInfoData != null) {
			((TextView) mCategoryView.findViewById(R.id.ask_categoryName)).setText(askHelper.questionCategoryInfoData.name);
			// The hint is only replaced when the category has a sample question; otherwise the
			// previous hint stays.
			if (!TextUtils.isEmpty(askHelper.questionCategoryInfoData.sample_question)) {
				// 提示语赋值
				String askContentString = getString(R.string.ask_inputAskQuestionContentPrompt);
				mQuestionContent.setHint(String.format(askContentString, askHelper.questionCategoryInfoData.sample_question));
			}
		}
		// 添加问题之后回退页面重新加载同步信息的Icon
		if (mViewFlipper.getDisplayedChild() == SUCCESS_PAGE_INDEX && isShareQuestion == false) {
			// On return, the success page gives way to the compose page unless a share is waiting
			// for an OAuth binding (isShareQuestion true), so that oauthCallback can finish the
			// share first.
			previousPage();
		}
		// 刷新第三方同步信息Icon状态
		refreshThirtyIcon();
		super.onResume();

		// After 300 ms this restores the focusability that onPause removed, and it reloads phone
		// contacts only if the contact adapter was built earlier.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mQuestionContent.setFocusableInTouchMode(true);
				// 解决手机重置手机通讯录人名变更
				if (contactAdapter != null) {
					ContactManager.getInstance(MainAskActivity.this).refreshContacts();
				}
			}
		}, 300);
	}

	/**
	 * 禁止EditText 默认获取焦点弹出软键盘
	 * */
	@Override
	protected void onPause() {
		// Focus is removed so the EditText does not grab focus and pop up the keyboard when the
		// screen comes back; the delayed task in onResume restores it.
		mQuestionContent.setFocusable(false);
		MobclickAgent.onPause(this);
		super.onPause();
		// Hides the floating letter overlay if it is showing, so it does not stay on top after the
		// activity pauses.
		removeWindow();
	}

	@Override
	protected void onDestroy() {
		// resetView clears the image, text, category and selections before the holders' photo
		// views are reset.
		resetView();
		for (ViewHolder viewHolder : viewHolderList) {
			if (viewHolder.userPhoto != null) {
				viewHolder.userPhoto.resetImageView();
			}
		}
		// The letter overlay is added through a posted runnable, so it is removed only if it
		// actually has a parent window.
		if (mDialogLetterText.getParent() != null) {
			mWindowManager.removeView(mDialogLetterText);
		}
		// mDialogContactText exists only after contactListOnScorll has run, that is, after the
		// contact tab was opened once.
		if (mDialogContactText != null) {
			mWindowManager.removeView(mDialogContactText);
		}
		super.onDestroy();
	}

	/**
	 * 移除联系人列表提示，缓存数据恢复到初始化数据
	 * */
	private void removeWindow() {
		// Used by onPause and by RemoveWindow; setting the alpha back to 50 restores the dim
		// background of the letter list.
		if (mContactLetterListView.isShowing()) {
			mContactLetterListView.setShowing(false);
			mContactLetterListView.getBackground().setAlpha(50);
			// 隐藏提示语应提示语动画删除隐藏
			mDialogLetterText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
			Utils.hideSoftInput(this);

		// Back is handled in this order: close the open dropdown, leave the success page, dismiss
		// the smiley panel, and otherwise hand the key to the hosting parent activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTabPageLayout != null && mTabPageLayout.getVisibility() == View.VISIBLE) {
				switchDisplayDropdownmenu();
				return true;
			}
			if (this.mViewFlipper.getDisplayedChild() == SUCCESS_PAGE_INDEX) {
				previousPage();
				return true;
			}
			if (mSmileyDisplayer != null && mSmileyDisplayer.isShowing()) {
				mSmileyDisplayer.dismiss();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
				return getParent().onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 问题图片返回结果处理
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 成功后的处理
		if (resultCode == RESULT_OK) {
			// 直接从本地获取返回数据
			if (requestCode == 4) {
				// Clearing the URL makes buildAddQuestionParameter upload this local bitmap's
				// bytes instead of sending a web image URL.
				askHelper.questionImage_url = null;
				imagePickerHelper.closePreview();
				String tmpImageName = null;
				// The image location comes from the data string, or from the intent action if
				// there is no data string; with neither, nothing changes.
				if (data != null) {
					if (data.getDataString() != null) {
						tmpImageName = data.getDataString();
					} else if (data.getAction() != null) {
						tmpImageName = data.getAction();
					}
					if (tmpImageName != null) {
						Bitmap bitmap = PictureAcquire.loadLocalBitmap(this, true, tmpImageName);
						if (bitmap != null && !bitmap.isRecycled()) {
							mAskQuestionImage.setBackgroundDrawable(null);
							mAskQuestionImage.setImageBitmap(bitmap);
							mAskQuestionImage.setVisibility(View.VISIBLE);
							// The previous question bitmap is recycled through BitmapFactoryHelper
							// before the new one replaces it, so only one picked bitmap is kept by
							// askHelper.
							if (askHelper.getAskQuestionImage() != null) {
								if (!askHelper.getAskQuestionImage().isRecycled()) {

									BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(askHelper.getAskQuestionImage());
								}
								askHelper.setQuestionImage(null);
							}
							askHelper.setQuestionImage(bitmap);
						}
					}
				}
				// 照相机返回图片数据
			} else if (requestCode == 3) {
				// Camera branch: like the local branch, but the bitmap is loaded from the camera
				// file instead of an intent path.
				askHelper.questionImage_url = null;
				imagePickerHelper.closePreview();
				Bitmap bitmap = PictureAcquire.loadCameraFile(this, true);
				if (bitmap != null && !bitmap.isRecycled()) {
					mAskQuestionImage.setBackgroundDrawable(null);
					mAskQuestionImage.setImageBitmap(bitmap);
					mAskQuestionImage.setVisibility(View.VISIBLE);
					if (askHelper.getAskQuestionImage() != null) {
						if (!askHelper.getAskQuestionImage().isRecycled()) {
							BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(askHelper.getAskQuestionImage());
						}
						askHelper.setQuestionImage(null);
					}
					askHelper.setQuestionImage(bitmap);
				}
				// 看图说话重新挑去类型后的返回
			} else if (requestCode == CategorySelectionActivity.SELECT_CATEGORY) {
				// A returned category replaces askHelper's category and updates the visible name
				// and, when a sample question exists, the hint.
				if (data != null) {
					Serializable model = data.getSerializableExtra(CategorySelectionActivity.SELECTED_CID_DATA);
					if (model != null && model instanceof QuestionCategoryInfoData) {
						askHelper.questionCategoryInfoData = (QuestionCategoryInfoData) model;
						((TextView) mCategoryView.findViewById(R.id.ask_categoryName)).setText(askHelper.questionCategoryInfoData.name);
						// 根据重新挑选的问题类型类赋值描述提示语
						if (!TextUtils.isEmpty(askHelper.questionCategoryInfoData.sample_question)) {
							// 提示语赋值
							String askContentString = getString(R.string.ask_inputAskQuestionContentPrompt);
							mQuestionContent.setHint(String.format(askContentString, askHelper.questionCategoryInfoData.sample_question));
						}
					}
				}
			}
			// 来自网络图片
		} else if (resultCode == ImagePickerHelper.SEARCH_IMAGE_RESULTCODE) {
			// Web image result: the URL is kept for upload, and the preview bitmap is handed over
			// through BitmapCache under the "SEARCH_IMAGE" key.
			imagePickerHelper.closePreview();
			String questionImageUrl = data.getStringExtra("DATA");
			Log.d("asklog", questionImageUrl);
			// An empty URL leaves any earlier questionImage_url in place.
			if (!TextUtils.isEmpty(questionImageUrl)) {
				askHelper.questionImage_url = questionImageUrl;
			}
			Bitmap bitmap = BitmapCache.popBmp("SEARCH_IMAGE");
			if (bitmap != null && !bitmap.isRecycled()) {
				mAskQuestionImage.setBackgroundDrawable(null);
				mAskQuestionImage.setImageBitmap(bitmap);
				mAskQuestionImage.setVisibility(View.VISIBLE);
				if (askHelper.getAskQuestionImage() != null) {
					if (!askHelper.getAskQuestionImage().isRecycled()) {
						BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(askHelper.getAskQuestionImage());
					}
					askHelper.setQuestionImage(null);
				}
				askHelper.setQuestionImage(bitmap);
			}
		}
		// Request code 5 is the OAuth page started by requestOAuthBindingByType; it is checked
		// whatever the result code, and oauthCallback does nothing when data is null.
		if (requestCode == 5) {
			oauthCallback(data);
		}
	}

	/** 屏幕宽与高 **/
	private int width;
	/**
	 * Screen height in pixels, from the default display in onCreate.
	 */
	private int height;

	private void initComponents() {
		// findViews must come before initListener, which dereferences the fields that findViews
		// assigns.
		findViews();
		// 这是注册监听
		initListener();
		// The adapter constructor inflates the select-all header and assigns
		// mFriendsViewReverseSelectCheckBox, which resetView and the click handler use later.
		mFriendsAdapter = new FriendsAdapter();

		// 初始化默认选中公开给所有人
		changeAskTagetItemStyle(mAskAllPersonLy); // 改变Item样式
		if (isAskFriend) {
			mAsk_publicFrameLayout.setVisibility(View.GONE); // 展示问答给朋友的配置数据
			mAskSomeoneQuestionMenuLayout.setVisibility(View.VISIBLE);
			TextView targetUserInfoName = (TextView) mAskSomeoneQuestionMenuLayout.findViewById(R.id.ask_ask_someonePerson);
			String askForTargetText = getString(R.string.ask_askForPerson_prompt);
			// Ask-friend mode reads askFriendInfo.name here to fill the "asking this person"
			// prompt.
			targetUserInfoName.setText(String.format(askForTargetText, askHelper.askFriendInfo.name));

			((MarginLayoutParams) mContentScrollView.getLayoutParams()).setMargins(0, 0, 0, Utils.dip2px(this, 10.0f));
		}
	}

	/** 控件的监听事件 **/
	private void initListener() {
		mCategoryView.setOnClickListener(_viewClickListener); // 问题分类
		mSelectPersonComplete.setOnClickListener(_viewClickListener); // 挑选完毕
		mStartAsk.setOnClickListener(_viewClickListener); // 确认发布问答
		mSuccessPageSynchroTencentLayout.setOnClickListener(_viewClickListener);
		mSuccessPageSynchroSinaLayout.setOnClickListener(_viewClickListener);
		mSuccessPageSynchroRenRenLayout.setOnClickListener(_viewClickListener);
		mSuccessPageSynchroKaixinLayout.setOnClickListener(_viewClickListener);
		mAskAllPersonLy.setOnClickListener(_viewClickListener);
		mJustAskMaleLy.setOnClickListener(_viewClickListener);
		mJustAskFemaleLy.setOnClickListener(_viewClickListener);
		mPictureSelectLy.setOnClickListener(_viewClickListener);
		// Tab切换
		mSynchroTab.setOnClickListener(_viewClickListener);
		mFriendsTab.setOnClickListener(_viewClickListener);
		mContactTab.setOnClickListener(_viewClickListener);
		mSelectPersonViewTab.setOnClickListener(_viewClickListener);

		// 同步信息菜单监听
		mSynchronViewSinaLayout.setOnClickListener(_viewClickListener);
		mSynchronViewTencentLayout.setOnClickListener(_viewClickListener);
		mSynchronViewRenrenLayout.setOnClickListener(_viewClickListener);
		mSynchronViewKaixinLayout.setOnClickListener(_viewClickListener);

		// 问答公开性监听
		mNotAskPublicLayout.setOnClickListener(_viewClickListener);
		// Intercepts Enter on the question box; see _viewOnkeyListener.
		mQuestionContent.setOnKeyListener(_viewOnkeyListener);
		mTabPageLayout.setOnClickListener(_viewClickListener);

		mExpressionButton.setOnClickListener(_viewClickListener); // 显示编辑文本框表情

		// Caps the question at 100 units as counted by Utils.getWordCount.
		mQuestionContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the count goes over, the text is cut by getSubStringForLimit and re-parsed
				// through SmileyParser, so smiley codes show as images again after the replace.
				int wordLimit = 100;
				String str = s.toString();
				int strLength = Utils.getWordCount(s.toString());
				if (strLength > wordLimit) {
					try {
						String newStr = Utils.getSubStringForLimit(str, wordLimit);
						// Any exception during truncation is swallowed, which leaves the over-long
						// text in place.
						s.replace(0, s.length(), SmileyParser.getInstance().parseContent(MainAskActivity.this, newStr));
					} catch (Exception e) {
					}
				}
			}
		});

		// 选择图片弹出框的事件
		mPictureSelectPopupWindowView.findViewById(R.id.picture_select_popupCancel).setOnClickListener(_viewClickListener);
		mPictureSelectPopupWindowView.findViewById(R.id.picture_select_popupLocal).setOnClickListener(_viewClickListener);
		mPictureSelectPopupWindowView.findViewById(R.id.picture_select_popupSearchFromNet).setOnClickListener(_viewClickListener);
		mPictureSelectPopupWindowView.findViewById(R.id.picture_select_popupCamera).setOnClickListener(_viewClickListener);

		// 联系人 监听页面
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogLetterText = (TextView) inflate.inflate(R.layout.list_position, null);
		// Alpha 50 dims the letter list background; removeWindow restores this value after a touch
		// ends.
		mContactLetterListView.getBackground().setAlpha(50);
		// 隐藏提示语应提示语动画删除隐藏
		mDialogLetterText.setVisibility(View.INVISIBLE);
		// Wrap-content, not focusable, not touchable and translucent, so the overlay shows a
		// letter without stealing input from the list beneath it.
		lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		// addView is posted to the handler, so the overlay is attached after onCreate returns
		// rather than during it.
		mHitCharHandler.post(new Runnable() {
			@Override
			public void run() {
				mWindowManager.addView(mDialogLetterText, lp);
			}
		});

		// Gives the letter list the overlay, the handler and the removal task it uses to show and
		// later hide the touched letter.
		mContactLetterListView.associateDialog(mDialogLetterText, mHitCharHandler, mRemoveWindow);
	}

	private void findViews() {
		// 提问对象提示语
		askTargetPersonTextView = (TextView) findViewById(R.id.ask_ask_targetPerson);
		// 统一标题内容
		ask_title_content = findViewById(R.id.ask_title_content);
		mFriendsSelectedCountView = (TextView) findViewById(R.id.ask_isFriendSelectedCount);
		mContectSelectedCountView = (TextView) findViewById(R.id.ask_isContactSelectedCount);
		mFieldContactLoading = findViewById(R.id.contact_text_loading);
		// 问题分类
		mCategoryView = findViewById(R.id.ask_select_category);
		mSelectPersonComplete = (Button) findViewById(R.id.ask_selectPersonComplete);
		// 问答公开设置
		mAskAllPersonLy = findViewById(R.id.main_askAllPersonLy);
		mJustAskMaleLy = findViewById(R.id.main_justAskMalePersonLy);
		mJustAskFemaleLy = findViewById(R.id.main_justAskFemalePersonLy);
		// 问题图片
		mPictureSelectLy = findViewById(R.id.main_ask_picSelectLy);
		mAskQuestionImage = (RoundCornerImageView) findViewById(R.id.main_ask_questionImage);
		// Rounds the question image corners with a radius of 7.
		mAskQuestionImage.setRoundCorner(7.0f);
		// 开始问问
		mStartAsk = (Button) findViewById(R.id.ask_startAsk);
		// 问题内容
		mQuestionContent = (EditText) findViewById(R.id.ask_questionContent);
		// 图片选择框
		mPictureSelectPopupWindowView = LayoutInflater.from(this).inflate(R.layout.picture_select_popupwindow_view, null);

		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// 成功页面同步信息的Icon
		mSuccessPageSinaIcon = findViewById(R.id.ask_successSinaIcon);
		mSuccessPageTencentIcon = findViewById(R.id.ask_successTencentIcon);
		mSuccessPageRenRenIcon = findViewById(R.id.ask_successRenrenIcon);
		mSuccessPageKaixinIcon = findViewById(R.id.ask_successKaixinIcon);

		// 选择同步信息
		mSynchroViewSinaChckBox = (CheckBox) findViewById(R.id.ask_synchroView_sinaCheckBox);
		mSynchroViewTencentChckBox = (CheckBox) findViewById(R.id.ask_synchroView_tencentCheckBox);
		mSynchroViewRenRenCheckBox = (CheckBox) findViewById(R.id.ask_synchroView_renrenCheckBox);
		mSynchroViewKaixinCheckBox = (CheckBox) findViewById(R.id.ask_synchroView_kaixinCheckBox);

		// 同步信息是否开启
		mSynchroViewIsOpenFlag = (TextView) findViewById(R.id.ask_isSynchroIconFlag);
		// 同步给第三方的事件监听
		mSynchronViewSinaLayout = findViewById(R.id.ask_synchroView_sinaLayout);
		mSynchronViewTencentLayout = findViewById(R.id.ask_synchroView_tencentLayout);
		mSynchronViewRenrenLayout = findViewById(R.id.ask_synchroView_renrenLayout);
		mSynchronViewKaixinLayout = findViewById(R.id.ask_synchroView_kaxinLayout);

		mSynchronViewSinaIcon = findViewById(R.id.ask_synchroView_sinatIcon);
		mSynchronViewTencentIcon = findViewById(R.id.ask_synchroView_tencentIcon);
		mSynchronViewRenRenIcon = findViewById(R.id.ask_synchroView_renrenIcon);
		mSynchronViewKaixinIcon = findViewById(R.id.ask_synchroView_kaixinIcon);

		mSelectPersonView = findViewById(R.id.ask_selectPersonView);
		mSelectPersonViewTab = findViewById(R.id.ask_select_personTab);
		mSynchroTab = findViewById(R.id.ask_synchroLayoutTab);
		mSynchroView = findViewById(R.id.ask_synchroView);

		mFriendsTab = findViewById(R.id.ask_friendTab);
		// 这是好友列表View
		mFriendsView = findViewById(R.id.ask_friendsView);
		mContactTab = findViewById(R.id.ask_contactLayoutTab);
		// 这是联系人列表View
		mContactsView = findViewById(R.id.ask_contactsView);
		// 朋友列表
		mFriendsListView = (ListView) findViewById(R.id.ask_askfriendsListView);
		// 本地联系人
		mContactListView = (ListView) findViewById(R.id.ask_askcontactsListView);
		// 联系人字母列表
		mContactLetterListView = (ContactLetterListView) findViewById(R.id.contact_list_letter);
		// Panel菜单
		mContentPanelView = findViewById(R.id.ask_content_panel);

		// 不公开给好友
		mNotAskPublicRadioButton = (RadioButton) findViewById(R.id.main_notAskPublicRadioButton);
		mNotAskPublicLayout = findViewById(R.id.main_notAskPublicLayout);

		// 许问类型，下拉列表
		mTabPageLayout = findViewById(R.id.ask_tabPageLayout);
		mAsk_publicFrameLayout = findViewById(R.id.ask_publicFrameLayout);

		// 单相思问答主题
		mAskSomeoneQuestionMenuLayout = findViewById(R.id.ask_someonePersona_menuLayout);
		// 看图说话单选框
		mJustAskFramelRadioButton = (RadioButton) findViewById(R.id.main_justAskFemaleRadioButton);
		mJustAskMaleRadioButton = (RadioButton) findViewById(R.id.main_justAskMaleRadioButton);
		mAllPersonalRaditoButton = (RadioButton) findViewById(R.id.main_askAllPersonRadioButton);

		// SubTabTextView
		mSubTabSynchronSinaTextView = (TextView) findViewById(R.id.ask_subtab_synchroSinaTextView);
		mSubTabSynchronTencentTextView = (TextView) findViewById(R.id.ask_subtab_synchroTencentTextView);
		mSubTabSynchronRenrenTextView = (TextView) findViewById(R.id.ask_subtab_synchroRenrenTextView);
		mSubTabSynchronKaixinTextView = (TextView) findViewById(R.id.ask_subtab_synchroKaixinTextView);

		// 箭头图标
		mPeoplesPageArrows = findViewById(R.id.main_ask_selectPeopleArrows);
		mFriendsPageArrows = findViewById(R.id.ask_friendsTab_arrows);
		mContactsPageArrows = findViewById(R.id.ask_contactsTab_arrows);

		// 同步信息到第三方的LayOut
		mSuccessPageSynchroTencentLayout = findViewById(R.id.ask_success_tencentSynchroIconLy);
		mSuccessPageSynchroSinaLayout = findViewById(R.id.ask_success_sinaSynchroIconLy);
		mSuccessPageSynchroRenRenLayout = findViewById(R.id.ask_success_renrenSynchroIconLy);
		mSuccessPageSynchroKaixinLayout = findViewById(R.id.ask_success_KaixinSynchroIconLy);

		// 同步信息条目，文字说明
		mSuccessPageSynchronSinaTextView = (TextView) findViewById(R.id.ask_successpage_sinaSynchronTextView);
		mSuccessPageSynchronTencentTextView = (TextView) findViewById(R.id.ask_successpage_sinaTencentTextView);
		mSuccessPageSynchronRenRenTextView = (TextView) findViewById(R.id.ask_successpage_renrenTextView);
		mSuccessPageSynchronKaixinTextView = (TextView) findViewById(R.id.ask_successpage_kaixinTextView);

		// Scroll view whose bottom margin upspringEditText changes when the keyboard or the smiley
		// panel opens or closes.
		mContentScrollView = (ScrollView) findViewById(R.id.main_ask_contentScrollView);

		// 表情部件
		mExpressionButton = findViewById(R.id.ask_expressionButton);
		// Stub for the smiley panel; the expression button inflates it the first time it is
		// pressed.
		mSmileyViewStub = (ViewStub) findViewById(R.id.main_ask_smileyViewStub);
	}

	/**
	 * 控件的事件监听
	 * */
	private OnKeyListener _viewOnkeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter is consumed (returns true), so no newline is inserted and only the keyboard is
			// hidden; all other keys pass through.
			boolean _isProssed = false;
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				try {
					// 按回车时隐藏软键盘
					Utils.hideSoftInput(MainAskActivity.this);
				} catch (Exception e) {
				}
				_isProssed = true;
			}
			return _isProssed;
		}
	};
	private View.OnClickListener _viewClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any click except the expression button first closes an open smiley panel.
			if (mSmileyDisplayer != null && v.getId() != R.id.ask_expressionButton) {
				if (mSmileyDisplayer.isShowing()) {
					mSmileyDisplayer.dismiss();
				}
			}
			switch (v.getId()) {
			case R.id.ask_selectPersonComplete:
				// If the stored CONTACT_USER_ID equals the current uid, the user has opted out of
				// this confirmation and the dropdown just closes; otherwise the dialog appears
				// only when phone contacts are selected.
				if (Utils.getUserUID(MainAskActivity.this).equals(selectContactDisplayMessageUserId(CONTACT_SELECT_OK_USERID))) {
					switchDisplayDropdownmenu();
				} else {
					int selectUserCount = 0;
					if (contactAdapter == null) {
						selectUserCount = 0;
					} else {
						selectUserCount = contactAdapter.mSelectedSet.size();
					}
					if (selectUserCount > 0) {
						ShowSelectContactDialog(MainAskActivity.this, getString(R.string.ask_select_contact_prompt_message), getString(R.string.dialog_ok),
								getString(R.string.dialog_cancel), CONTACT_SELECT_OK_USERID);
					} else {
						switchDisplayDropdownmenu();
					}
				}
				break;

			// Success-page share: an already synced account only shows a toast, a bound account is
			// shared at once, and an unbound one opens the binding prompt with isShareQuestion set
			// so oauthCallback shares after binding.
			case R.id.ask_success_sinaSynchroIconLy: {
				if (askHelper.isSync_sina) {
					Utils.showToastInfo(MainAskActivity.this, R.string.ask_synchroedSina);
				} else {
					if (checkThirdParty(ThirdPartyFlag.SINA_WEIBO, getString(R.string.not_have_synchro_sinaweibo_dialog_message))) {
						shareQuestion(ThirdPartyFlag.SINA_WEIBO);
					} else {
						isShareQuestion = true;
					}
				}
			}
				break;
			case R.id.ask_success_tencentSynchroIconLy: {
				if (askHelper.isSync_tencent) {
					Utils.showToastInfo(MainAskActivity.this, R.string.ask_synchroedTencent);
				} else {
					if (checkThirdParty(ThirdPartyFlag.TENCENT_WEIBO, getString(R.string.not_have_synchro_tencnetweibo_dialog_message))) {
						shareQuestion(ThirdPartyFlag.TENCENT_WEIBO);
					} else {
						isShareQuestion = true;
					}
				}
			}

				break;
			case R.id.ask_success_KaixinSynchroIconLy: {
				if (askHelper.isSync_kaixin) {
					Utils.showToastInfo(MainAskActivity.this, R.string.ask_synchroedKaixin);
				} else {
					if (checkThirdParty(ThirdPartyFlag.KAIXIN, getString(R.string.not_have_synchro_kaixin_dialog_message))) {
						shareQuestion(ThirdPartyFlag.KAIXIN);
					} else {
						isShareQuestion = true;
					}
				}
			}

				break;
			case R.id.ask_success_renrenSynchroIconLy: {
				if (askHelper.isSync_renren) {
					Utils.showToastInfo(MainAskActivity.this, R.string.ask_synchroedRenren);
				} else {
					if (checkThirdParty(ThirdPartyFlag.RENREN, getString(R.string.not_have_synchro_renren_dialog_message))) {
						shareQuestion(ThirdPartyFlag.RENREN);
					} else {
						isShareQuestion = true;
					}
				}
			}
				break;
			// Opens category selection, passing the current cid when there is one so it can be
			// preselected; the result comes back through onActivityResult.
			case R.id.ask_select_category: {
				// 问题分类选择
				Intent intent = new Intent(MainAskActivity.this, CategorySelectionActivity.class);
				if (askHelper.questionCategoryInfoData != null) {
					intent.putExtra(CategorySelectionActivity.SELECTED_CID, askHelper.questionCategoryInfoData.cid);
				}
				startActivityForResult(intent, CategorySelectionActivity.SELECT_CATEGORY);
			}

				break;

			case R.id.main_askAllPersonLy:
				onClickAskTargetItem(mAskAllPersonLy, mAllPersonalRaditoButton);
				break;
			case R.id.main_justAskMalePersonLy:
				onClickAskTargetItem(mJustAskMaleLy, mJustAskMaleRadioButton);
				break;
			case R.id.main_justAskFemalePersonLy:
				onClickAskTargetItem(mJustAskFemaleLy, mJustAskFramelRadioButton);
				mJustAskFramelRadioButton.setChecked(true);
				break;
			case R.id.main_notAskPublicLayout:
				onClickAskTargetItem(mNotAskPublicLayout, mNotAskPublicRadioButton);
				break;
			// With no image yet the source picker opens; with an image it is previewed.
			case R.id.main_ask_picSelectLy: {
				if (askHelper.getAskQuestionImage() == null) {
					imagePickerHelper.showPickMethod(findViewById(R.id.main_ask_activityView));
				} else {
					imagePickerHelper.showImagePreview(askHelper.getAskQuestionImage());
				}

			}
				break;
			case R.id.ask_select_personTab:
				switchTab(mSelectPersonViewTab, mSelectPersonView);
				break;
			// 邀请好友Tab
			case R.id.ask_friendTab:
				// Friends are reloaded when the adapter is empty or its size differs from the
				// cached friend count, for example 10 loaded against 12 known.
				switchTab(mFriendsTab, mFriendsView);
				if (mFriendsAdapter.isEmpty() || mFriendsAdapter.getDataSize() != LoginUserInfo.getInstance().getFriendsCount()) {
					requestUserFriends(Utils.ShowDialog(MainAskActivity.this, getString(R.string.ask_loadingFriends)), true);
				}
				break;
			// 通讯录Tab
			case R.id.ask_contactLayoutTab:
				// The contact adapter is built once in a background task; later taps only resize
				// the list and show the panel.
				if (contactAdapter == null) {
					new GetContactTask().execute();
				} else {
					showContactList();
				}
				break;
			// 同步信息Tab
			case R.id.ask_synchroLayoutTab:
				switchTab(mSynchroTab, mSynchroView);
				break;
			// 新浪信息处理
			case R.id.ask_synchroView_sinaLayout: {
				// A sync row toggles only when its account is bound; the checkbox and the
				// askHelper flag are flipped together, and the on/off label is refreshed.
				boolean isSnyc = mSynchroViewSinaChckBox.isChecked();
				boolean isBind = isBindingThrityParty(ThirdPartyFlag.SINA_WEIBO);// 检查是否已绑定
				if (isBind) {
					mSynchroViewSinaChckBox.setChecked(!isSnyc);
					askHelper.isSync_sina = !isSnyc;
					updateSynchronViewStyle();
				} else {
					// An unbound account opens the binding prompt and leaves the checkbox
					// unchanged.
					checkThirdParty(ThirdPartyFlag.SINA_WEIBO, getString(R.string.not_have_synchro_sinaweibo_dialog_message));
				}
			}
				break;
			// 腾讯信息处理
			case R.id.ask_synchroView_tencentLayout: {
				boolean isSnyc = mSynchroViewTencentChckBox.isChecked();
				boolean isBind = isBindingThrityParty(ThirdPartyFlag.TENCENT_WEIBO);// 检查是否已绑定
				if (isBind) {
					mSynchroViewTencentChckBox.setChecked(!isSnyc);
					askHelper.isSync_tencent = !isSnyc;
					updateSynchronViewStyle();
				} else {
					checkThirdParty(ThirdPartyFlag.TENCENT_WEIBO, getString(R.string.not_have_synchro_tencnetweibo_dialog_message));
				}
			}
				break;
			// 人人信息处理
			case R.id.ask_synchroView_renrenLayout: {
				boolean isSnyc = mSynchroViewRenRenCheckBox.isChecked();
				boolean isBind = isBindingThrityParty(ThirdPartyFlag.RENREN);// 检查是否已绑定
				if (isBind) {
					mSynchroViewRenRenCheckBox.setChecked(!isSnyc);
					askHelper.isSync_renren = !isSnyc;
					updateSynchronViewStyle();
				} else {
					checkThirdParty(ThirdPartyFlag.RENREN, getString(R.string.not_have_synchro_renren_dialog_message));
				}
			}
				break;
			// 开心信息处理
			case R.id.ask_synchroView_kaxinLayout: {
				boolean isSnyc = mSynchroViewKaixinCheckBox.isChecked();
				boolean isBind = isBindingThrityParty(ThirdPartyFlag.KAIXIN);// 检查是否已绑定
				if (isBind) {
					mSynchroViewKaixinCheckBox.setChecked(!isSnyc);
					askHelper.isSync_kaixin = !isSnyc;
					updateSynchronViewStyle();
				} else {
					checkThirdParty(ThirdPartyFlag.KAIXIN, getString(R.string.not_have_synchro_kaixin_dialog_message));
				}
			}
				break;
			case R.id.friend_item_parentView: {
				// Friend row click: the tag holds the row's holder; its checkbox flips and the
				// user is added to or removed from the selection set.
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				if (viewHolder != null) {
					viewHolder.itemCheckBox.setChecked(!viewHolder.itemCheckBox.isChecked());
					if (viewHolder.itemCheckBox.isChecked()) {
						mFriendsAdapter.selectFriend.add(viewHolder.currentUser);
					} else {
						mFriendsAdapter.selectFriend.remove(viewHolder.currentUser);
					}
				}
				// The select-all header is checked only when every loaded friend is selected, for
				// example 3 of 3, and unchecked for 2 of 3.
				mFriendsViewReverseSelectCheckBox.setChecked(mFriendsAdapter.selectFriend.size() == mFriendsAdapter.getDataSize());
				mFriendsAdapter.showAskFriendsCount();
			}
				break;

			case R.id.rever_checkbox_layout:
				// Select-all adds or removes every loaded friend; duplicates are harmless because
				// selectFriend is a set. It does nothing while no friends are loaded.
				if (mFriendsAdapter.getDataSize() != 0) {
					mFriendsViewReverseSelectCheckBox.setChecked(!mFriendsViewReverseSelectCheckBox.isChecked());
					if (mFriendsViewReverseSelectCheckBox.isChecked()) {
						mFriendsAdapter.selectFriend.addAll(mFriendsAdapter.getData());
					} else {
						mFriendsAdapter.selectFriend.removeAll(mFriendsAdapter.getData());
					}
					mFriendsAdapter.showAskFriendsCount();
					mFriendsAdapter.notifyDataSetChanged();
				}
				break;

			case R.id.ask_expressionButton:
				// The stub is inflated only once; later presses reuse the same displayer.
				if (mSmileyDisplayer == null) {
					mSmileyDisplayer = (SmileyDisplayer) mSmileyViewStub.inflate();
				}
				mSmileyDisplayer.switchDisplay(mQuestionContent, MainAskActivity.this);
				// The keyboard is hidden while the smiley panel shows and toggled back when the
				// panel closes.
				if (mSmileyDisplayer.isShowing()) {
					Utils.hideSoftInput(MainAskActivity.this);
				} else {
					Utils.toggleSoftInput(MainAskActivity.this);
				}
				break;
			// 开始发布问答
			case R.id.ask_startAsk:
				// Validates the input and, when it passes, posts directly or after a confirmation
				// dialog.
				validateAskQuestionData();
				break;
			default:
				break;
			}

		}
	};

	public boolean isBindingThrityParty(ThirdPartyFlag thirdPartyFlag) {
		// With no binding info loaded, every third party counts as unbound.
		return mLoginUserBindingInfo == null ? false : mLoginUserBindingInfo.isBindingThrityParty(thirdPartyFlag);
	}

	/** 检查是否需要第三方绑定 */
	private boolean checkThirdParty(ThirdPartyFlag thirdPartyFlag, String string) {
		boolean isBind;
		// Three outcomes: no binding info gives a toast and false, bound gives true, and unbound
		// gives a dialog whose OK starts the OAuth binding, plus false.
		if (mLoginUserBindingInfo == null) {
			Utils.showToastInfo(MainAskActivity.this, getString(R.string.ask_unAcquireBindingInfo));
			isBind = false;
		} else if (isBindingThrityParty(thirdPartyFlag)) {
			isBind = true;
		} else {
			isBind = false;
			// 提示进行绑定
			Utils.getDefaultDialog(MainAskActivity.this, string, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					requestOAuthBindingByType(thirdPartyFlag);
				}
			});
		}
		return isBind;
	}

	/**
	 * 切换标签菜单的动画事件
	 * */
	private void switchTab(View selectViewTab, View showView) {

		// Tapping the tab of the panel already open closes the dropdown through confirmClick; any
		// other tab opens the dropdown if needed and switches panels.
		if (preShowTabView != null && preShowTabView == showView && mTabPageLayout.getVisibility() == View.VISIBLE) {
			confirmClick();
		} else {
			if (mTabPageLayout.getVisibility() == View.GONE) {
				switchDisplayDropdownmenu();
			}
			// All tab backgrounds and arrows are reset first, so only the selected tab is
			// highlighted and only its arrow points up.
			resetSubTabStyle();
			if (selectViewTab != null) {
				selectViewTab.setBackgroundResource(R.drawable.bg_mat_m12_s4_press_2x);
			}
			if (showView == mSelectPersonView) {
				mPeoplesPageArrows.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			} else if (showView == mFriendsView) {
				mFriendsPageArrows.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			} else if (showView == mContactsView) {
				mContactsPageArrows.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			}

			// All four panels are hidden, then only the requested one is shown.
			mFriendsView.setVisibility(View.GONE);
			mSynchroView.setVisibility(View.GONE);
			mSelectPersonView.setVisibility(View.GONE);
			mContactsView.setVisibility(View.GONE);
			showView.setVisibility(View.VISIBLE);
			preShowTabView = showView;
		}
	}

	private void changeAskTagetItemStyle(View askTargetItem) {
		// Each audience item contains only some of these icons; the null checks skip the ones it
		// lacks.
		if (preAskPersonTypeView != null) {
			View fVIew = preAskPersonTypeView.findViewById(R.id.main_ask_femaleIcon);
			View mVIew = preAskPersonTypeView.findViewById(R.id.main_ask_maleIcon);
			View mPrivateView = preAskPersonTypeView.findViewById(R.id.main_ask_noask_publicIcon);
			if (fVIew != null) {
				fVIew.setBackgroundResource(R.drawable.icon_female_gray_2x);
			}
			if (mVIew != null) {
				mVIew.setBackgroundResource(R.drawable.icon_male_gray_2x);
			}
			if (mPrivateView != null) {
				mPrivateView.setBackgroundResource(R.drawable.icon_ask_private_gray_2x);
			}
		}
		if (askTargetItem != null) {
			View fVIew = askTargetItem.findViewById(R.id.main_ask_femaleIcon);
			View mVIew = askTargetItem.findViewById(R.id.main_ask_maleIcon);
			View mPrivateView = askTargetItem.findViewById(R.id.main_ask_noask_publicIcon);
			if (fVIew != null) {
				fVIew.setBackgroundResource(R.drawable.icon_female_green_2x);
			}
			if (mVIew != null) {
				mVIew.setBackgroundResource(R.drawable.icon_male_green_2x);
			}
			if (mPrivateView != null) {
				mPrivateView.setBackgroundResource(R.drawable.icon_ask_private_2x);
			}
			preAskPersonTypeView = askTargetItem;
		}
	}

	/**
	 * 切换下拉菜单的动画
	 * */
	public void switchDisplayDropdownmenu() {
		Utils.hideSoftInput(this);
		// Opening: the panel is made visible and slides down; when the animation ends, the
		// parent's bottom bar is hidden and the compose controls stop taking clicks.
		if (mTabPageLayout.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.ask_subtab_down);
			animation.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener() {
				public void onAnimationEnd(Animation animation) {
					((MainActivity) getParent()).getBottomOptionsView().setVisibility(View.GONE);
					mCategoryView.setClickable(false);
					mPictureSelectLy.setClickable(false);
					mStartAsk.setClickable(false);
					mQuestionContent.setClickable(true);
				}
			});
			mTabPageLayout.setVisibility(View.VISIBLE);
			mTabPageLayout.startAnimation(animation);
		} else {
			// Closing: the controls are re-enabled as soon as the slide-up starts, and the panel
			// becomes GONE right after the animation starts.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.ask_subtab_up);
			animation.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener() {
				public void onAnimationStart(Animation animation) {
					((MainActivity) getParent()).getBottomOptionsView().setVisibility(View.VISIBLE);
					mCategoryView.setClickable(true);
					mPictureSelectLy.setClickable(true);
					mStartAsk.setClickable(true);
					mQuestionContent.setClickable(true);
				}
			});
			mTabPageLayout.startAnimation(animation);
			mTabPageLayout.setVisibility(View.GONE);
			resetSubTabStyle();
		}
	}

	/**
	 * 页面数据状态恢复
	 * */
	public void resetView() {
		// 问题图片预览
		mAskQuestionImage.setImageBitmap(null);
		mAskQuestionImage.setVisibility(View.GONE);

		// 问题分类
		((TextView) mCategoryView.findViewById(R.id.ask_categoryName)).setText(R.string.ask_selctCategory);

		// 问题公开设置
		changeAskTagetItemStyle(mAskAllPersonLy);
		mAllPersonalRaditoButton.setChecked(true);
		mJustAskFramelRadioButton.setChecked(false);
		mJustAskMaleRadioButton.setChecked(false);
		mNotAskPublicRadioButton.setChecked(false);
		((TextView) findViewById(R.id.ask_ask_targetPerson)).setText(R.string.ask_allPerson);
		// 问题描述信息
		mQuestionContent.setText(null);
		mQuestionContent.setHint(R.string.ask_inputQuestionContentHint);
		// Clears askHelper's category, image and other state, so later code that needs the
		// category must have saved it first, as addQuestion does.
		askHelper.clearData();

		// Friend selections are cleared and the list redrawn so its checkboxes match the empty
		// set.
		mFriendsAdapter.selectFriend.clear();
		mFriendsViewReverseSelectCheckBox.setChecked(false);
		mFriendsAdapter.showAskFriendsCount();
		mFriendsAdapter.notifyDataSetChanged();

	}

	/**
	 * 重置第一级TAB的样式
	 * */
	private void resetSubTabStyle() {
		// Every tab goes back to the selector background and every arrow points down.
		mSelectPersonViewTab.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);
		mFriendsTab.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);
		mSynchroTab.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);
		mContactTab.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);

		mFriendsPageArrows.setBackgroundResource(R.drawable.icon_down_arrow_2x);
		mPeoplesPageArrows.setBackgroundResource(R.drawable.icon_down_arrow_2x);
		mContactsPageArrows.setBackgroundResource(R.drawable.icon_down_arrow_2x);
	}

	private void addQuestion() {
		// The submit button is disabled to block double posts, and re-enabled on dialog cancel, on
		// success and on error.
		mStartAsk.setClickable(false);
		final Dialog dialog = Utils.ShowDialog(this, getString(R.string.commiting));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mStartAsk.setClickable(true);
			}
		});
		DataRequestor.getInstance(this).getPostResponse(DataRequestor.REQUEST_GET_QUESTION_ADD, buildAddQuestionParameter(), new AsyncDataCallback() {
			@Override
			public void execute(Object o) {
				// A null reply skips all success handling; the dialog is dismissed and the button
				// re-enabled, leaving the page unchanged.
				if (o != null) {
					QuestionInfoData questionInfoData = (QuestionInfoData) o;
					// The new question id is kept for later shareQuestion calls from the success
					// page.
					newQuestionQid = questionInfoData.qid;
					Utils.showToastInfo(MainAskActivity.this, R.string.send_success);
					try {
						newQuestionSms_text = questionInfoData.sms_text;
						newQuestionsms_receiver = questionInfoData.sms_receiver;
						// Each SMS receiver's mobile id is matched to a local contact, and "%url%"
						// is replaced by that receiver's URL; for example "see %url%" with URL u1
						// sends "see u1".
						if (newQuestionSms_text != null && newQuestionsms_receiver != null) {
							for (int i = 0; i < newQuestionsms_receiver.length; i++) {
								SendQuestionBySms sendQuestionBySms = newQuestionsms_receiver[i];
								String mobile_id = sendQuestionBySms.getMobile_id();
								ContactDetail contactDetail = ContactManager.getInstance(MainAskActivity.this).mobileIdToContactDetail(mobile_id);
								if (contactDetail != null) {
									String phoneNumber = contactDetail.phone;
									String context = newQuestionSms_text.replace("%url%", sendQuestionBySms.getUrl());
									sendSms(phoneNumber, context);
								}
							}
						}
					} catch (Exception e) {
						// A failure while sending texts only dismisses the dialog; the post still
						// counts as a success below.
						dialog.dismiss();
					}
					// Saved before askComplete runs resetView, which clears askHelper's category.
					ymQuestionCategoryInfoData = askHelper.questionCategoryInfoData;
					// Analytics label: category name, the user's gender text, "|female", "|male"
					// or "|all", then "|" and the friend count.
					if (userInfoData != null) {
						String category = askHelper.questionCategoryInfoData.name;
						category += userInfoData.getUserGenderText();
						if (askHelper.target_gender == Gender.FEMALE) {
							category += "|female";
						} else if (askHelper.target_gender == Gender.MALE) {
							category += "|male";
						} else {
							category += "|all";
						}
						category += "|" + String.valueOf(mFriendsAdapter.selectFriend.size());
						MobclickAgent.onEvent(MainAskActivity.this, "Ask", category);
					}
					// Either closes the activity or shows the success page, then resets the view;
					// the contact selection is saved and cleared after it.
					askComplete();
					if (contactAdapter != null) {
						contactAdapter.saveSelectedContactInfo();
						contactAdapter.mSelectedSet.clear();
						mContectSelectedCountView.setVisibility(View.GONE);
						contactAdapter.notifyDataSetChanged();
						mContactListView.setSelection(0);
					}
					mFriendsAdapter.selectFriend.clear();
					
					mFriendsSelectedCountView.setVisibility(View.GONE);
					mFriendsAdapter.notifyDataSetChanged();
				}
				dialog.dismiss();
				mStartAsk.setClickable(true);
			}

			@Override
			public void error(String msg) {
				dialog.dismiss();
				Utils.showToastInfo(MainAskActivity.this, msg);
				mStartAsk.setClickable(true);
			}
		});
	}

	/**
	 * 发送短信
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @param context
	 *            短信发送内容
	 */
	public void sendSms(String phoneNumber, String context) {

		// divideMessage splits a long text into parts, and each part is sent separately to the
		// same number with the same sent intent and no delivery intent.
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> textsArrayList = smsManager.divideMessage(context);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(), 0);

		for (String sms_text : textsArrayList) {

			smsManager.sendTextMessage(phoneNumber, null, sms_text, pi, null);
		}

	}

	private void askComplete() {
		// In ask-friend mode the activity finishes; otherwise the sync choices are saved and the
		// success page slides in.
		if (isAskFriend) {
			finish();
		} else {
			askHelper.saveSynchronizationOptions(this);
			showAskSuccessPage();

		}
		// Flags the results screen to reload the user's questions.
		MainResultsActivity.autoUpdateMyQuestionsFlag = true;
		resetView();
	}

	/**
	 * 返回进入问题确认之前的状态
	 * */
	public void previousPage() {
		// Only acts on the success page: it slides back to the compose page and clears
		// isShareQuestion.
		if (mViewFlipper.getDisplayedChild() == SUCCESS_PAGE_INDEX) {
			mViewFlipper.setInAnimation(this, R.anim.push_right_out);
			mViewFlipper.setOutAnimation(this, R.anim.push_right_in);
			mViewFlipper.showPrevious();
			MainResultsActivity.autoUpdateMyQuestionsFlag = false;
			// 问题提问确认时候页面展示
			isShareQuestion = false;
		}
	}

	/**
	 * 分享问题
	 * 
	 * @param thirdPartyFlag
	 */
	private void shareQuestion(final ThirdPartyFlag thirdPartyFlag) {
		// The query string is "qid=<new id>&third_parties=<ordinal>", so one call shares to one
		// account.
		final Dialog dialog = Utils.ShowDialog(MainAskActivity.this, getString(R.string.synchronizing));
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("qid=").append(newQuestionQid).append("&third_parties=").append(thirdPartyFlag.ordinal());
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_QUESTION_SHARE, stringBuilder.toString(), new AsyncDataCallback() {

			@Override
			public void execute(Object o) {
				if (o != null) {
					String synchronization_success = getString(R.string.synchronization_success);
					if (thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
						Utils.showToastInfo(MainAskActivity.this, String.format(synchronization_success, getString(R.string.sina_weibo)));
					} else if (thirdPartyFlag == ThirdPartyFlag.TENCENT_WEIBO) {
						Utils.showToastInfo(MainAskActivity.this, String.format(synchronization_success, getString(R.string.tencent_weibo)));
					} else if (thirdPartyFlag == ThirdPartyFlag.RENREN) {
						Utils.showToastInfo(MainAskActivity.this, String.format(synchronization_success, getString(R.string.renren)));
					} else if (thirdPartyFlag == ThirdPartyFlag.KAIXIN) {
						Utils.showToastInfo(MainAskActivity.this, String.format(synchronization_success, getString(R.string.kaixin)));
					}
					// Without the saved category or user data, the share still shows its toast but
					// sends no analytics event.
					if (ymQuestionCategoryInfoData == null || userInfoData == null) {
						dialog.cancel();
						return;
					}
					String category = ymQuestionCategoryInfoData.name;
					// Any gender other than FEMALE is labelled "|male" here.
					if (userInfoData.gender == Gender.FEMALE.ordinal()) {
						category += "|female";
					} else {
						category += "|male";
					}
					if (thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
						category += "|sina";
					} else if (thirdPartyFlag == ThirdPartyFlag.RENREN) {
						category += "|renren";
					} else if (thirdPartyFlag == ThirdPartyFlag.TENCENT_WEIBO) {
						category += "|tencent";
					} else if (thirdPartyFlag == ThirdPartyFlag.KAIXIN) {
						category += "|kaixin";
					}
					MobclickAgent.onEvent(MainAskActivity.this, "SyncQuestion", category);
				}
				dialog.cancel();
			}

			@Override
			public void error(String msg) {
				Utils.showToastInfo(MainAskActivity.this, msg);
				dialog.cancel();
			}
		});
	}

	public void showAskSuccessPage() {
		// showNext moves from the compose page (child 0) to SUCCESS_PAGE_INDEX.
		mViewFlipper.setInAnimation(this, R.anim.push_left_in);
		mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
		mViewFlipper.showNext();
		MainResultsActivity.autoUpdateMyQuestionsFlag = true;
		MainResultsActivity.autoUpdateMyAnswersFlag = false;
	}

	/**
	 * 构造添加问题的参数列表
	 * */
	private Map<String, Object> buildAddQuestionParameter() {
		// Builds the add-question map; normal mode and ask-friend mode add different audience
		// keys, and both add category, text and photo.
		Map<String, Object> params = new HashMap<String, Object>();

		if (!isAskFriend) {
			// 仅指定好友
			if (mNotAskPublicRadioButton.isChecked()) {
				// "ask_public" is sent only for a private question; gender-limited questions send
				// "target_gender", and "everyone" sends neither key.
				params.put("ask_public", "0");
			}
			// 按性别指定提问对象
			else {
				if (mJustAskFramelRadioButton.isChecked()) {
					params.put("target_gender", String.valueOf(Gender.FEMALE.ordinal()));
				} else if (mJustAskMaleRadioButton.isChecked()) {
					params.put("target_gender", String.valueOf(Gender.MALE.ordinal()));
				}
			}
			// Friend uids are joined with commas and the trailing comma is removed, for example
			// uids 7 and 9 give "7,9"; the order follows HashSet iteration.
			if (!mFriendsAdapter.selectFriend.isEmpty()) {
				StringBuilder friendIds = new StringBuilder();
				for (UserInfoData userInfoData : mFriendsAdapter.selectFriend) {
					friendIds.append(String.valueOf(userInfoData.uid) + ",");
				}
				friendIds.deleteCharAt(friendIds.length() - 1);
				params.put("friend_uids", friendIds.toString());
			}

			if (contactAdapter != null) {
				// Phone contacts are sent only if the contact tab was opened and the adapter
				// returns a non-null id string.
				String selectMobileIds = contactAdapter.getSelectedMobileIds();
				if (selectMobileIds != null) {
					params.put("phone_contacts", selectMobileIds);
					Log.d("asklog", "Contacts: " + params);
				}
			}

			// 新增同步的第三方ID
			askHelper.isSync_sina = mSynchroViewSinaChckBox.isChecked();
			// The sync flags are re-read from the checkboxes, so the checkboxes decide what is
			// sent.
			askHelper.isSync_renren = mSynchroViewRenRenCheckBox.isChecked();
			askHelper.isSync_tencent = mSynchroViewTencentChckBox.isChecked();
			askHelper.isSync_kaixin = mSynchroViewKaixinCheckBox.isChecked();
			// Ordinals are appended in the order sina, renren, tencent, kaixin, and the trailing
			// comma is trimmed; with none checked, "sync_with" is an empty string.
			StringBuilder sb = new StringBuilder();
			if (askHelper.isSync_sina) {
				sb.append(String.valueOf(ThirdPartyFlag.SINA_WEIBO.ordinal()) + ",");
			}

			if (askHelper.isSync_renren) {
				sb.append(String.valueOf(ThirdPartyFlag.RENREN.ordinal()) + ",");
			}

			if (askHelper.isSync_tencent) {
				sb.append(String.valueOf(ThirdPartyFlag.TENCENT_WEIBO.ordinal()) + ",");
			}

			if (askHelper.isSync_kaixin) {
				sb.append(String.valueOf(ThirdPartyFlag.KAIXIN.ordinal()) + ",");
			}

			if (sb.toString().endsWith(",")) {
				sb.delete(sb.length() - 1, sb.length());
			}
			params.put("sync_with", sb.toString());
		} else {
			// 单向关注的时候的添加的问题只能是自己的
			params.put("ask_public", "0");
			// Ask-friend questions are always private and addressed to the one target friend.
			params.put("friend_uids", String.valueOf(askHelper.askFriendInfo.uid));
		}

		// 问题分类ID
		params.put("cid", String.valueOf(askHelper.questionCategoryInfoData.cid));
		// 问题内容
		params.put("text", mQuestionContent.getText().toString());
		// compress the picture
		// 本地图片
		if (TextUtils.isEmpty(askHelper.questionImage_url)) {
			// A local image is compressed at quality 35, and "photo_size" carries the byte count;
			// with no bitmap bytes, neither key is added.
			byte[] questionImage = ImageUtils.bitmapToBytes(askHelper.getAskQuestionImage(), IMAGE_COMPRESS_QUALITY);
			if (questionImage != null) {
				params.put("photo_size", String.valueOf(questionImage.length));
				params.put("photo", questionImage);
			}
		} // 网络图片
		else {
			// A web image is sent as its URL under the same "photo" key instead of bytes.
			params.put("photo", askHelper.questionImage_url);
		}
		Log.d("asklog", "buildAddQuestionParameter: params " + params);
		return params;
	}

	/**
	 * 验证发布问答输入数据
	 * 
	 * @return
	 */
	private boolean validateAskQuestionData() {
		// The checks run in order: image, text, category, then a private question with no
		// recipients. Only these failures return false, and the caller ignores the result.
		boolean isPrompt = true;
		int selectContactCount = 0;
		if (askHelper.getAskQuestionImage() == null) {
			Utils.showToastInfo(MainAskActivity.this, R.string.ask_pleaseSelectImage);
			isPrompt = false;
		} else if (TextUtils.isEmpty(mQuestionContent.getText().toString())) {
			Utils.showToastInfo(this, R.string.ask_pleaseEnterSpeechContent);
			isPrompt = false;
		} else if (askHelper.questionCategoryInfoData == null) {
			Utils.showToastInfo(MainAskActivity.this, R.string.ask_pleaseSelctCategory);
			isPrompt = false;
		} else if (mNotAskPublicRadioButton.isChecked() && !isAskFriend && mFriendsAdapter.selectFriend.isEmpty()
				&& (contactAdapter == null || contactAdapter.mSelectedSet.isEmpty())) {
			Utils.showToastInfo(MainAskActivity.this, R.string.ask_pleaseSelctAskTarget);
			isPrompt = false;
		} else if (getString(R.string.ask_notPublic).equals(askTargetPersonTextView.getText().toString())) {
			addQuestion();
		} else if (Utils.getUserUID(MainAskActivity.this).equals(selectContactDisplayMessageUserId(ASK_SELECT_OK_USERID))) {
			addQuestion();
		} else {
			if (contactAdapter == null) {
				selectContactCount = 0;
			} else {
				selectContactCount = contactAdapter.mSelectedSet.size();
			}
			// With at least one phone contact selected, the user confirms before texts go out; the
			// dialog's OK calls addQuestion.
			if (selectContactCount > 0) {
				ShowSelectContactDialog(MainAskActivity.this, getString(R.string.ask_select_askButton_prompt_message), getString(R.string.ask_select_contact_confirm_send),
						getString(R.string.ask_select_contact_cancel_send), ASK_SELECT_OK_USERID);
			} else {
				addQuestion();
			}
		}
		return isPrompt;
	}

	private void getLoginUserBindingInfo() {
		// Ask-friend mode never loads binding info, so its sync features stay unbound.
		if (!isAskFriend) {
			LoginUserInfo.getInstance().getLocalBindingData(MainAskActivity.this, new Handler() {
				public void handleMessage(Message msg) {
					if (msg != null && msg.obj != null) {
						// Once binding info arrives, the saved sync choices are read and the icons
						// refreshed in that order, so the checkboxes reflect the saved flags.
						mLoginUserBindingInfo = (LoginUserBindingInfo) msg.obj;
						if (mLoginUserBindingInfo != null) {
							// 获取保存的本地同步信息
							askHelper.readSynchronizationOptions(MainAskActivity.this);
							refreshThirtyIcon();
						}
					} else {
						Utils.showToastInfo(MainAskActivity.this, R.string.failedGetUserInfo);
					}
				}
			});
		}
	}

	/**
	 * 刷新三方数据信息
	 */
	private void refreshThirtyIcon() {
		// Runs only when the binding info reports a change, and clears that flag first, so
		// repeated onResume calls do no work until the next bind or unbind.
		if (mLoginUserBindingInfo != null && mLoginUserBindingInfo.isChange()) {
			// 解绑和绑定后刷新UI数据
			mLoginUserBindingInfo.setChangeState(false);

			// 同步信息页面
			if (isBindingThrityParty(ThirdPartyFlag.SINA_WEIBO)) {
				// 子TAB新浪
				mSubTabSynchronSinaTextView.setText(R.string.synchron_to_sina_weibo);
				// 成功页面
				mSuccessPageSynchronSinaTextView.setText(R.string.synchron_to_sina_weibo);
				// For each account: bound shows the active text and icons and restores the
				// checkbox from askHelper; unbound shows grey icons, unchecks the box and clears
				// the flag.
				mSuccessPageSinaIcon.setBackgroundResource(R.drawable.setting_sina_icon_2x);
				// 页面同步
				mSynchronViewSinaIcon.setBackgroundResource(R.drawable.setting_sina_icon_2x);
				// 同步复选框
				mSynchroViewSinaChckBox.setChecked(askHelper.isSync_sina);
			} else {
				// 子TAB新浪
				mSubTabSynchronSinaTextView.setText(R.string.unBinding_sina);
				// 成功页面
				mSuccessPageSynchronSinaTextView.setText(R.string.unBinding_sina);
				mSuccessPageSinaIcon.setBackgroundResource(R.drawable.icon_sina_gray_2x);
				// page页面同步
				mSynchronViewSinaIcon.setBackgroundResource(R.drawable.icon_sina_gray_2x);
				// 同步复选框
				mSynchroViewSinaChckBox.setChecked(false);
				askHelper.isSync_sina = false;
			}

			if (isBindingThrityParty(ThirdPartyFlag.TENCENT_WEIBO)) {
				// 子TAB腾讯
				mSubTabSynchronTencentTextView.setText(R.string.synchron_to_tencent_weibo);
				mSuccessPageSynchronTencentTextView.setText(R.string.synchron_to_tencent_weibo);
				// 页面同步
				mSynchronViewTencentIcon.setBackgroundResource(R.drawable.icon_tencent_2x);
				mSuccessPageTencentIcon.setBackgroundResource(R.drawable.icon_tencent_2x);
				// 同步复选框
				mSynchroViewTencentChckBox.setChecked(askHelper.isSync_tencent);
			} else {
				// 子TAB腾讯
				mSubTabSynchronTencentTextView.setText(R.string.unBinding_tencent);
				mSuccessPageSynchronTencentTextView.setText(R.string.unBinding_tencent);
				mSynchronViewTencentIcon.setBackgroundResource(R.drawable.icon_tencent_gray_2x);
				// 页面同步
				mSuccessPageTencentIcon.setBackgroundResource(R.drawable.icon_tencent_gray_2x);
				mSynchroViewTencentChckBox.setChecked(false);
				askHelper.isSync_tencent = false;
			}

			if (isBindingThrityParty(ThirdPartyFlag.RENREN)) {
				// 子TAB人人
				mSubTabSynchronRenrenTextView.setText(R.string.synchron_to_renren);
				// 成功页面
				mSuccessPageSynchronRenRenTextView.setText(R.string.synchron_to_renren);
				mSuccessPageRenRenIcon.setBackgroundResource(R.drawable.icon_renren_2x);
				// 页面同步
				mSynchronViewRenRenIcon.setBackgroundResource(R.drawable.icon_renren_2x);
				// 同步复选框
				mSynchroViewRenRenCheckBox.setChecked(askHelper.isSync_renren);
			} else {
				// 子TAB人人
				mSubTabSynchronRenrenTextView.setText(R.string.unBinding_renren);
				mSuccessPageSynchronRenRenTextView.setText(R.string.unBinding_renren);
				mSuccessPageRenRenIcon.setBackgroundResource(R.drawable.icon_renren_gray_2x);
				// 页面同步
				mSynchronViewRenRenIcon.setBackgroundResource(R.drawable.icon_renren_gray_2x);
				// 同步复选框
				mSynchroViewRenRenCheckBox.setChecked(false);
				askHelper.isSync_renren = false;
			}

			if (isBindingThrityParty(ThirdPartyFlag.KAIXIN)) {
				// 子TAB开心
				mSubTabSynchronKaixinTextView.setText(R.string.synchron_to_kaixin);
				// 成功页面
				mSuccessPageSynchronKaixinTextView.setText(R.string.synchron_to_kaixin);
				mSuccessPageKaixinIcon.setBackgroundResource(R.drawable.icon_kanxin_dl_2x);
				// 页面同步
				mSynchronViewKaixinIcon.setBackgroundResource(R.drawable.icon_kanxin_dl_2x);
				// 同步复选框
				mSynchroViewKaixinCheckBox.setChecked(askHelper.isSync_kaixin);
			} else {
				// 子TAB开心
				mSubTabSynchronKaixinTextView.setText(R.string.unBinding_kaixin);
				mSuccessPageSynchronKaixinTextView.setText(R.string.unBinding_kaixin);
				mSuccessPageKaixinIcon.setBackgroundResource(R.drawable.icon_kanxin_dl_press_2x);
				// 页面同步
				mSynchronViewKaixinIcon.setBackgroundResource(R.drawable.icon_kanxin_dl_press_2x);
				// 同步复选框
				mSynchroViewKaixinCheckBox.setChecked(false);
				askHelper.isSync_kaixin = false;
			}
			// Recomputes the on/off label after the four flags may have changed.
			updateSynchronViewStyle();
		}
	}

	/**
	 * 请求第三方授权绑定
	 */
	private void requestOAuthBindingByType(final ThirdPartyFlag thirdPartyFlag) {
		// Asks the server for the authorize and callback URLs of the chosen third party, then
		// opens them in WebViewOAthActivity.
		final Dialog dialog = Utils.ShowDialog(this, getString(R.string.loading));
		String paramters = "third_party=" + thirdPartyFlag.ordinal();
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_BINGDING, paramters, new AsyncDataCallback() {

			@Override
			public void execute(Object o) {
				if (o != null) {
					// Stored before the web page opens, because oauthCallback needs to know which
					// account the returned callback binds.
					mThirdPartyFlag = thirdPartyFlag;
					OAuthLoginResponseData responseData = (OAuthLoginResponseData) o;
					String authorize_url = responseData.getAuthorize_url();
					String callback_url = responseData.getCallback_url();
					Intent intent = new Intent(MainAskActivity.this, WebViewOAthActivity.class);
					intent.putExtra("reqeust_url", authorize_url);
					intent.putExtra("callback_url", callback_url);
					// Request code 5 makes onActivityResult pass the result to oauthCallback.
					startActivityForResult(intent, 5);
				}
				dialog.cancel();
			}

			@Override
			public void error(String msg) {
				dialog.cancel();
				Utils.showToastInfo(MainAskActivity.this, msg);
			}
		});
	}

	/**
	 * 授权页面返回后提交回调地址完成绑定
	 */
	public void oauthCallback(Intent data) {
		if (data != null) {
			final Dialog dialog = Utils.ShowDialog(this, getString(R.string.bingding));
			// The callback URL returned by the web page is posted form-encoded to finish the
			// binding on the server.
			String callbackurl = data.getStringExtra("callback_url");
			PostParameter[] parameters = { new PostParameter("callback_url", callbackurl) };
			String params = PostParameter.encodeParameters(parameters);
			DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK, params, new AsyncDataCallback() {

				@Override
				public void execute(Object o) {
					dialog.cancel();
					Utils.showToastInfo(MainAskActivity.this, R.string.bindingsuccess);
					// A share that was waiting for this binding goes ahead now, using the same
					// third party.
					if (isShareQuestion) {
						shareQuestion(mThirdPartyFlag);
					}
					// Local binding state is updated, creating the response holder if none exists,
					// so isBindingThrityParty sees the new account without another lookup.
					UserBindingInfoResonseData userBindingInfoResonseData = LoginUserBindingInfo.getInstance().getBindingInfoResonseData();
					if (userBindingInfoResonseData == null) {
						userBindingInfoResonseData = new UserBindingInfoResonseData();
						LoginUserBindingInfo.getInstance().setUserBindingInfoResonseData(userBindingInfoResonseData);
					}
					userBindingInfoResonseData.bind(mThirdPartyFlag);
					// Newly bound accounts start with sync switched on.
					if (mThirdPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
						askHelper.isSync_sina = true;
					} else if (mThirdPartyFlag == ThirdPartyFlag.TENCENT_WEIBO) {
						askHelper.isSync_tencent = true;
					} else if (mThirdPartyFlag == ThirdPartyFlag.RENREN) {
						askHelper.isSync_renren = true;
					} else if (mThirdPartyFlag == ThirdPartyFlag.KAIXIN) {
						askHelper.isSync_kaixin = true;
					}
					refreshThirtyIcon();
					mSynchroTab.setClickable(true);
				}

				@Override
				public void error(String msg) {
					dialog.cancel();
					Utils.showToastInfo(MainAskActivity.this, msg);
				}
			});
		}
	}

	/**
	 * 选择提问对象后的处理
	 * */
	private void onClickAskTargetItem(View itemView, RadioButton targetRadioButton) {
		// All four radios are cleared before the chosen one is checked, so exactly one audience is
		// selected; the label is then set from the radio's id.
		mAllPersonalRaditoButton.setChecked(false);
		mJustAskMaleRadioButton.setChecked(false);
		mJustAskFramelRadioButton.setChecked(false);
		mNotAskPublicRadioButton.setChecked(false);

		targetRadioButton.setChecked(true);
		changeAskTagetItemStyle(itemView);
		if (targetRadioButton.getId() == R.id.main_askAllPersonRadioButton) {
			((TextView) findViewById(R.id.ask_ask_targetPerson)).setText(R.string.ask_allPerson);
		} else if (targetRadioButton.getId() == R.id.main_justAskMaleRadioButton) {
			((TextView) findViewById(R.id.ask_ask_targetPerson)).setText(R.string.just_ask_male);
		} else if (targetRadioButton.getId() == R.id.main_justAskFemaleRadioButton) {
			((TextView) findViewById(R.id.ask_ask_targetPerson)).setText(R.string.just_ask_female);
		} else if (targetRadioButton.getId() == R.id.main_notAskPublicRadioButton) {
			((TextView) findViewById(R.id.ask_ask_targetPerson)).setText(R.string.ask_notPublic);
		}
	}

	/**
	 * 修改同步信息样式
	 * */
	private void updateSynchronViewStyle() {
		// "on" when at least one of the four sync flags is set, otherwise "off".
		if (askHelper.isSync_sina || askHelper.isSync_tencent || askHelper.isSync_renren || askHelper.isSync_kaixin) {
			mSynchroViewIsOpenFlag.setBackgroundResource(R.drawable.icon_on_2x);
			mSynchroViewIsOpenFlag.setText("on");
		} else {
			mSynchroViewIsOpenFlag.setBackgroundResource(R.drawable.icon_off_2x);
			mSynchroViewIsOpenFlag.setText("off");
		}
	}

	/**
	 * 展开联系人信息列表
	 * */
	private void showContactList() {
		// Space for the letter list: screen height minus the title height twice minus the audience
		// frame, for example 800 - 50 - 50 - 100 = 600.
		contactLettelHeight = height - ask_title_content.getHeight() - ask_title_content.getHeight() - mAsk_publicFrameLayout.getHeight();
		// The larger of that value and panel height minus frame height is used; for a 500 panel
		// and a 100 frame, 600 beats 400. contactAdapter must already exist here.
		if (contactLettelHeight > mContentPanelView.getHeight() - mAsk_publicFrameLayout.getHeight()) {
			contactAdapter.adjustTextSize(contactLettelHeight, display);
		} else {
			contactAdapter.adjustTextSize(mContentPanelView.getHeight() - mAsk_publicFrameLayout.getHeight(), display);
		}
		switchTab(mContactTab, mContactsView);
	}

	/**
	 * 获取朋友同时加载缓存信息
	 * */
	private void requestUserFriends(final Dialog dialog, boolean isRefresh) {
		// isRefresh is passed through to LoginUserInfo; the progress dialog is cancelled whether
		// or not data arrived.
		LoginUserInfo.getInstance().requestFriends(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					FriendsResponseData friendsResponseData = (FriendsResponseData) msg.obj;
					mFriendsAdapter.setDatas(friendsResponseData);
				}
				if (dialog != null) {
					dialog.cancel();
				}
			}
		}, isRefresh);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only height changes larger than 50 dp count as the keyboard opening or closing;
		// shrinking means the keyboard opened.
		if (Math.abs(oldh - h) > Utils.dip2px(this, 50)) {
			if (oldh > h) {
				if (mSmileyDisplayer != null) {
					// The smiley panel is hidden in a posted runnable so the keyboard and the
					// panel are not shown together.
					mSmileyDisplayer.post(new Runnable() {
						public void run() {
							mSmileyDisplayer.setVisibility(View.GONE);
						}
					});
				}
				// 输入法弹出，上弹效果
				upspringEditText(true);
			} else {
				// 输入法收起，下压效果
				upspringEditText(false);
			}
		}
	}

	@Override
	public void onClickItem(int position) {
		// After a smiley is inserted, the content is scrolled to the bottom so the text box stays
		// in view.
		mContentScrollView.post(scrollViewFocusDonwRunable);
	}

	@Override
	public void smileyDisplayerDismissCallback() {
		// 表情收起，下压效果
		upspringEditText(false);
	}

	@Override
	public void smileyDisplayerShowCallback() {
		// 表情在弹出状态，上弹黏贴效果
		upspringEditText(true);
	}

	/**
	 * 问答表情按钮弹出效果
	 * 
	 * @param isUpspring
	 *            true: 使弹出效果，false: 使用下压效果
	 */
	private void upspringEditText(boolean isUpspring) {
		// Up: the parent's bottom bar is hidden and the bottom margin dropped to 0. Down: both are
		// restored only if the smiley panel is not showing.
		if (isUpspring) {
			if (getParent() instanceof MainActivity) {
				((MainActivity) getParent()).getBottomOptionsView().setVisibility(View.GONE);
				((MarginLayoutParams) mContentScrollView.getLayoutParams()).setMargins(0, 0, 0, 0);
			}
		} else {
			if (getParent() instanceof MainActivity && (mSmileyDisplayer == null || !mSmileyDisplayer.isShowing())) {
				((MainActivity) getParent()).getBottomOptionsView().setVisibility(View.VISIBLE);
				// The restored margin matches the one set at start-up: 10 dp in ask-friend mode
				// and 50 dp otherwise.
				if (isAskFriend) {
					((MarginLayoutParams) mContentScrollView.getLayoutParams()).setMargins(0, 0, 0, Utils.dip2px(this, 10.0f));
				} else {
					((MarginLayoutParams) mContentScrollView.getLayoutParams()).setMargins(0, 0, 0, Utils.dip2px(this, 50.0f));
				}
			}
		}
		// Scrolling is posted so it runs after the margin change is laid out.
		mContentScrollView.post(scrollViewFocusDonwRunable);
	}

	private Runnable scrollViewFocusDonwRunable = new Runnable() {
		@Override
		public void run() {
			// Requests layout so margin changes take effect, scrolls to the bottom and sets the
			// expression button icon from the smiley panel state.
			findViewById(R.id.main_ask_askPageHomeLayout).requestLayout();
			mContentScrollView.fullScroll(View.FOCUS_DOWN);
			if (mSmileyDisplayer != null && mSmileyDisplayer.isShowing()) {
				mExpressionButton.setBackgroundResource(R.drawable.icon_jianp_1_2x);
			} else {
				mExpressionButton.setBackgroundResource(R.drawable.icon_happy_1_2x);
			}
		}
	};

	private class FriendsAdapter extends RefreshLoadMoreListAdapter<UserInfoData> {

		/**
		 * Selected friends; membership uses UserInfoData's equals and hashCode, and the set
		 * outlives list refreshes.
		 */
		public Set<UserInfoData> selectFriend = new HashSet<UserInfoData>();
		public View reverCheckBoxView;

		public FriendsAdapter() {
			// 为空白的ListView添加复选框
			reverCheckBoxView = getLayoutInflater().inflate(R.layout.rever_checkbox_item_view, null);
			mFriendsViewReverseSelectCheckBox = (CheckBox) reverCheckBoxView.findViewById(R.id.reverseSelectCheckBox);
			// 设置事件监听
			mFriendsViewReverseSelectCheckBox.setClickable(false);
			reverCheckBoxView.findViewById(R.id.rever_checkbox_layout).setOnClickListener(_viewClickListener);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserInfoData userInfoData = getItem(position);
			ViewHolder viewHolder;
			// A recycled view without a holder tag gets a new holder, which is also recorded in
			// viewHolderList.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(MainAskActivity.this).inflate(R.layout.ask_subtab_askfriends_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.userName = ((TextView) convertView.findViewById(R.id.friend_item_userName));
				viewHolder.userGender = ((TextView) convertView.findViewById(R.id.friend_item_userGender));
				viewHolder.userPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.friend_item_userPhoto);
				viewHolder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.friend_item_checkBox);
				viewHolder.itemParentView = convertView.findViewById(R.id.friend_item_parentView);
				viewHolder.itemCheckBox.setVisibility(View.VISIBLE);
				viewHolder.itemCheckBox.setClickable(false);// 禁止勾选框
				convertView.setTag(viewHolder);
				viewHolderList.add(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The checkbox is set from the selection set on every bind because rows are recycled
			// across users.
			viewHolder.itemCheckBox.setChecked(selectFriend.contains(userInfoData));
			viewHolder.currentUser = userInfoData;
			// The row's tag points to its holder, which the shared click handler reads to find
			// currentUser.
			viewHolder.itemParentView.setTag(viewHolder);
			viewHolder.itemParentView.setOnClickListener(_viewClickListener);
			viewHolder.userName.setText(userInfoData.name);
			// A FEMALE ordinal shows the "woman" label; every other value shows "man".
			viewHolder.userGender.setText(userInfoData.gender == Gender.FEMALE.ordinal() ? getString(R.string.gender_woman) : getString(R.string.gender_man));

			if (userInfoData.images != null) {
				// With no image data, the gender is still passed so the portrait loader gets a
				// null URL.
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender, userInfoData.images.middle);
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

		public void showAskFriendsCount() {
			// Shows the badge with the count when at least one friend is selected, and hides it at
			// zero.
			int count = selectFriend.size();
			if (count > 0) {
				mFriendsSelectedCountView.setVisibility(View.VISIBLE);
				mFriendsSelectedCountView.setText(String.valueOf(count));
			} else {
				mFriendsSelectedCountView.setVisibility(View.GONE);
			}
		}

		public void setDatas(FriendsResponseData friendsResponseData) {
			// A null or empty friend list is ignored and the previous data is kept.
			if (friendsResponseData != null && friendsResponseData.friends != null && !friendsResponseData.friends.isEmpty()) {
				// The header is added once, before the adapter is attached for the first time,
				// because addHeaderView must precede setAdapter on older list views.
				if (mFriendsListView.getAdapter() == null) {
					mFriendsListView.addHeaderView(reverCheckBoxView);
					mFriendsListView.setAdapter(mFriendsAdapter);
				}
				setData(friendsResponseData.friends);
			}
		}
	}

	private void initContactViewsAndAdapters() {
		// Shows the list and letter index, links the index to the list, enables the complete
		// button, and attaches the scroll overlay.
		mContactListView.setVisibility(View.VISIBLE);
		mContactLetterListView.setVisibility(View.GONE);
		mFieldContactLoading.setVisibility(View.VISIBLE);
		mContactLetterListView.setVisibility(View.VISIBLE);
		mContactLetterListView.associateDetailListView(mContactListView);
		mSelectPersonComplete.setEnabled(true);
		mFieldContactLoading.setVisibility(View.GONE);
		contactListOnScorll();
	}

	/**
	 * Builds the contact adapter off the UI thread, with a progress dialog before and list setup
	 * after.
	 */
	class GetContactTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... params) {
			// contactAdapter is assigned from the worker thread; onPostExecute, on the UI thread,
			// is the first place that uses it.
			contactAdapter = new AskContactsAdapter(MainAskActivity.this, mContactListView, mContactLetterListView, mContectSelectedCountView, display);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			contactDialog = Utils.ShowDialog(MainAskActivity.this, getString(R.string.loading_contact));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (contactDialog != null) {
				contactDialog.dismiss();
			}
			initContactViewsAndAdapters();
			showContactList();
		}
	}

	public void contactListOnScorll() {
		// Each call inflates and adds a new overlay window; GetContactTask makes the only call,
		// when the adapter is first built.
		mDialogContactText = (TextView) inflate.inflate(R.layout.list_position, null);
		mDialogContactText.setVisibility(View.INVISIBLE);
		mWindowManager.addView(mDialogContactText, lp);
		mContactListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int firstVisblePosFlag = view.getFirstVisiblePosition();
				int lastVisiblePosition = view.getLastVisiblePosition();

				// While scrolling, the overlay shows the adapter's current letter; it hides once
				// scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Log.d("a", "scrolling stopped...");
					mDialogContactText.setVisibility(View.GONE);

				} else {
					mDialogContactText.setVisibility(View.VISIBLE);
					mDialogContactText.setText(contactAdapter.getChar());

				}

				// At the very top or bottom of the list the overlay stays hidden, even mid-scroll.
				if (firstVisblePosFlag == 0 || lastVisiblePosition == view.getCount() - 1) {
					mDialogContactText.setVisibility(View.GONE);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Keeps the overlay letter current on every scroll step.
				mDialogContactText.setText(contactAdapter.getChar());
			}

		});
	}

	private Button mSelectPersonComplete;
	/**
	 * Created with the activity, so it posts to the UI thread; used for adding the letter overlay
	 * and by the letter list.
	 */
	private Handler mHitCharHandler = new Handler();
	private TextView mDialogLetterText;

	private TextView mDialogContactText;

	/**
	 * Builds the confirmation dialog with a "don't ask again" checkbox; it is attached to the
	 * parent activity when one exists, so it shows above the tab host.
	 */
	public Dialog GetContactDialog(Context context, String promptText, String dialogConfirm, String dialogCancel, final int typeId) {

		Dialog progressDialog = null;
		if (context instanceof Activity && null != ((Activity) context).getParent()) {
			progressDialog = new MyDialog(((Activity) context).getParent(), R.style.dialog);
		} else {
			progressDialog = new MyDialog(context, R.style.dialog);
		}
		// 页面布局
		View view = LayoutInflater.from(context).inflate(R.layout.ask_select_contact_dialog_view, null);
		if (!TextUtils.isEmpty(promptText)) {
			((TextView) view.findViewById(R.id.ask_select_prompt_message)).setText(promptText);
		}

		final Dialog dialog = progressDialog;
		final View contact_select_choice_layout = view.findViewById(R.id.contact_select_choice_layout);
		Button btOkButton = (Button) view.findViewById(R.id.ask_contact_select_ok);
		Button btCancelButton = (Button) view.findViewById(R.id.ask_contact_select_cancel);

		btOkButton.setText(dialogConfirm);
		btCancelButton.setText(dialogCancel);

		final CheckBox contact_select_choice = (CheckBox) view.findViewById(R.id.contact_select_choice);
		// The checkbox state and its drawable are toggled by hand when the row is tapped.
		contact_select_choice_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (contact_select_choice.isChecked()) {
					contact_select_choice.setChecked(false);
					contact_select_choice.setButtonDrawable(R.drawable.icon_black_checkbox_2x);
				} else {
					contact_select_choice.setChecked(true);
					contact_select_choice.setButtonDrawable(R.drawable.icon_black_checkbox_select_2x);
				}
			}
		});

		// OK runs the action for typeId and, if "don't ask again" is checked, stores the current
		// uid so later checks skip this dialog.
		btOkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (typeId == CONTACT_SELECT_OK_USERID) {
					switchDisplayDropdownmenu();
					if (contact_select_choice.isChecked()) {
						saveSelectPromptUserId(CONTACT_SELECT_OK_USERID);
					}
				}
				if (typeId == ASK_SELECT_OK_USERID) {
					addQuestion();
					if (contact_select_choice.isChecked()) {
						saveSelectPromptUserId(ASK_SELECT_OK_USERID);
					}
				}
				// ASK_SELECT_DOWN_MENU closes the dropdown and shares the CONTACT_USER_ID opt-out
				// with the "complete" button.
				if (typeId == ASK_SELECT_DOWN_MENU) {
					switchDisplayDropdownmenu();
					if (contact_select_choice.isChecked()) {
						saveSelectPromptUserId(CONTACT_SELECT_OK_USERID);
					}
				}
				dialog.cancel();
			}
		});
		btCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog_bg);
		return progressDialog;
	}

	public Dialog ShowSelectContactDialog(Context context, String promptText, String dialogConfirm, String dialogCancel, final int typeId) {
		// The dialog is shown only when the context is a non-finishing Activity; otherwise it is
		// returned unshown.
		Dialog contactDialog = GetContactDialog(context, promptText, dialogConfirm, dialogCancel, typeId);
		if (context != null) {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					contactDialog.show();
				}
			}

		}
		return contactDialog;
	}

	private void saveSelectPromptUserId(int typeId) {
		// commit writes synchronously; any other typeId stores nothing.
		SharedPreferences sp = getSharedPreferences(CONTACT_PROMPT, Activity.MODE_PRIVATE);
		switch (typeId) {
		case CONTACT_SELECT_OK_USERID:
			sp.edit().putString(CONTACT_USER_ID, Utils.getUserUID(this)).commit();
			break;
		case ASK_SELECT_OK_USERID:
			sp.edit().putString(ASK_SELECT_USER_ID, Utils.getUserUID(this)).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the trimmed stored uid, or "" when nothing is stored or the typeId has no key;
	 * callers compare it with the current uid.
	 */
	private String selectContactDisplayMessageUserId(int typeId) {
		SharedPreferences sp = getSharedPreferences(CONTACT_PROMPT, Activity.MODE_PRIVATE);
		String userIdString = "";
		switch (typeId) {
		case CONTACT_SELECT_OK_USERID:
			userIdString = sp.getString(CONTACT_USER_ID, "").trim();
			break;
		case ASK_SELECT_OK_USERID:
			userIdString = sp.getString(ASK_SELECT_USER_ID, "").trim();
			break;
		default:
			break;
		}
		return userIdString;
	}

	/**
	 * Closing the dropdown asks for confirmation only when contacts are selected and the user has
	 * not opted out.
	 */
	public void confirmClick() {
		int selectUserCount = 0;
		if (!Utils.getUserUID(this).equals(selectContactDisplayMessageUserId(CONTACT_SELECT_OK_USERID))) {
			if (contactAdapter == null) {
				selectUserCount = 0;
			} else {
				selectUserCount = contactAdapter.mSelectedSet.size();
			}
			if (selectUserCount > 0) {
				ShowSelectContactDialog(MainAskActivity.this, getString(R.string.ask_select_contact_prompt_message), getString(R.string.dialog_ok), getString(R.string.dialog_cancel),
						ASK_SELECT_DOWN_MENU);
			} else {
				switchDisplayDropdownmenu();
			}
		} else {
			switchDisplayDropdownmenu();
		}
	}

	/**
	 * 移除联系人字母提示的任务
	 * **/
	private RemoveWindow mRemoveWindow = new RemoveWindow();

	/**
	 * Posted by the letter list to hide the letter overlay after a touch ends.
	 */
	public final class RemoveWindow implements Runnable {

		@Override
		public void run() {
			removeWindow();
		}
	}
}
