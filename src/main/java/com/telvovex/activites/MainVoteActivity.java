/*
 * Drives the voting screen: one question picture at a time, a positive, negative or neutral vote
 * with an optional comment, then the next question. Public questions come from QuestionCache
 * through the QuestionListener callbacks implemented here; friend questions come from
 * LoginUserInfo and are listed, answered or batch-deleted on a second flipper page.
 * mCurrentQuestion, mPreviousQuestion and mCurrentPublicQuestion are read and replaced by many
 * methods and decide which bitmaps are shown and later recycled. A report popup, a category filter
 * panel and a smiley panel sit over the page. With ANSWER_SINGLE_QUESTION set, only the passed
 * question is shown and the screen finishes after one vote.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.telvovex.activites.R;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.AnimationFactory;
import com.telvovex.common.BitmapCache;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.CategoriesHelper;
import com.telvovex.common.FileCacheHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.QuestionListener;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.MarkerReasonData;
import com.telvovex.data.MarkerReasonDataHelper;
import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.entity.QuestionCache;
import com.telvovex.data.response.CategoriesResponseData;
import com.telvovex.data.response.MarkerReasonResponseData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.data.response.VoteResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;
import com.telvovex.smiley.SmileyDisplayer;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.DispatchEventLinearLayout;
import com.telvovex.view.PopupWindowExpand;
import com.telvovex.view.SizeChangingLinearLayout;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainVoteActivity extends Activity implements QuestionListener, SizeChangingLinearLayout.ResizeListener, SmileyDisplayer.SmileyDisplayerListener {
  
  /**
   * Indices handed to setDisplayedChild on mViewFlipper, so each value has to equal the position
   * of its page among the flipper's children; onKeyDown, onResume and both header button handlers
   * branch on getDisplayedChild compared with these.
   */
  private final int VOTE_PAGE_INDEX = 0;
  private final int FRIEND_QUESTION_PAGE_INDEX = 1;
  private final int GET_QUESTION_ERROR_PAGE_INDEX = 2;
  private final int USER_QUESTIONS_ANSWER_FINSH_PAGE_INDEX = 3;
  
  /**
   * Child positions inside mReportViewFlipper: the report type chooser, the list of marker reasons
   * and the list of categories to suggest. The back handler in initReportView returns to index 0
   * before it closes the popup.
   */
  private final int REPORT_SELECT_REPORT_TYPE_PAGE_INDEX = 0;
  private final int REPORT_REPORT_CONTENT_PAGE_INDEX = 1;
  private final int REPORT_REPORT_CATEGORY_PAGE_INDEX = 2;
  
  /**
   * Intent extra key; when true the activity answers only the QuestionInfoData passed under "DATA"
   * and hands it back through setResult after the vote.
   */
  public static final String ANSWER_SINGLE_QUESTION = "ANSWER_SINGLE_QUESTION";

  /**
   * Only created in list mode, so every call to startNewVote or popQuestion on it sits on a path
   * that single-question mode does not reach.
   */
  private QuestionCache mQuestionCache;
  /**
   * Picture overlay whose visibility toggleShowQuestionOverlayView cycles through VISIBLE, GONE
   * and INVISIBLE; onResume treats any state other than VISIBLE as hidden.
   */
  public View mTouchView;
  private ViewFlipper mViewFlipper;
  private View mLeftButton;
  private View mVoteRightBtn;
  private View mcategoriesParentView;
  private View mStartFilterQuestionByCategories;
  private View mCategoryDownArrows;

  private View mVoteLeftBtnLayout;
  private View mVoteRightBtnLayout;
  private View mReportView;

  private View mQuestionView;
  /**
   * Question on screen and target of votes and reports. clearViewData copies it into
   * mPreviousQuestion, so its bitmap can be recycled once the next picture has slid in.
   */
  private QuestionInfoData mCurrentQuestion;
  private QuestionInfoData mPreviousQuestion;
  /**
   * Last public question delivered by the cache, kept with its bitmap so that leaving the friend
   * page can show it again without a new fetch; set to null once it has been voted on.
   */
  private QuestionInfoData mCurrentPublicQuestion;

  private TextView mViewTitle;
  private ImageView mQuestionImageView;
  private ImageView mQuestionImageView2;
  private TextView mQuestionCategoryTextView;
  private TextView mQuestionContent;
  private View voteAction_positive;
  private View voteAction_negative;
  private View voteAction_neutral;
  private EditText mQuestionCommentContent;
  private Drawable drawable;
  private Button mFriendQuestionAnswerPublicQuestionView;
  private View mFriendQuestionAnswerPublicQuestionLayout;
  private TextView mFrendQuestionTotalCount;
  private View mFiendQuestionNotificationLayout;
  private TextView mFriendQuestinCountNotificationView;
  private ListView mCategoriesListView;
  private CheckBox mAnonymousVoteCheckBox;
  private View mMagnifier_icon;
  private View mSaveImagIcon;
  private View mCheckBoxIcon;
  private View mMagnifierSaveImageLayout;
  /**
   * Fixed for the activity's life; many methods split into a single-question branch and a list
   * branch on this flag.
   */
  private boolean isAnsweSingleQuestion;
  private ListView mFriendQuestionsListView;
  private CategoriesAdapter mCategoriesAdapter;
  private FriendQuestionsAdapter mFriendsQuestionAdapter;
  /**
   * Every holder created by FriendQuestionsAdapter.getView, kept so onDestroy can reset each
   * friend photo view.
   */
  private List<FriendQuestionViewHolder> viewHolderList;
  /**
   * Number of cancelled vote requests still outstanding per question id. Cancelling the voting
   * dialog adds one; each later reply or error for that qid removes one and is otherwise dropped.
   * Example: two cancels on qid 7 give {7=2}; the first reply leaves {7=1}, the second removes the
   * key, and neither reply touches the screen.
   */
  private HashMap<Long, Integer> mIgnoreQidNumMap;
  /**
   * Arrives asynchronously from LoginUserInfo in onCreate, so it can still be null when categories
   * load or a vote succeeds; both places then skip their gender-dependent step.
   */
  private UserInfoData loginUserInfo;
  /**
   * True from initActivityByVoteType until the first onError; the category retry in onResume runs
   * only once this is false.
   */
  private boolean isInit;
  public FrameLayout mTopTopLayer;
  private View mAnonymousLayout;
  private View mExpressionButton;
  private SmileyDisplayer mSmileyDisplayer;
  private ViewStub mSmileyViewStub;
  private PopupWindowExpand mReportPopupWindow;
  private DispatchEventLinearLayout mReportContentView;
  private ViewFlipper mReportViewFlipper;
  private View mReportViewReportContentView;
  private View mReportViewReportCategoryView;
  private ListView mReportViewMarkersListView;
  private ListView mReportViewCategoyiesListView;
  private MarkersListAdapter mMarkersListAdapter;
  private ReportAdapter mReportAdapter;
  private View mVoteResultToastView;
  private Animation mQuestionImageViewAnimation;
  private Animation mQuestionImageViewAnimation2;
  /**
   * Screen height in pixels, used to size the report popup 25dp shorter than the screen.
   */
  private int screenHeight;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 获取前一个Activity的消息：是否是完成单个问题的回答
    setContentView(R.layout.main_vote);

    // Read before initComponents, because initComponents creates the category and friend adapters
    // only in list mode.
    isAnsweSingleQuestion = getIntent().getBooleanExtra(ANSWER_SINGLE_QUESTION, false);
    MobclickAgent.onError(this);
    initComponents();
    initActivityByVoteType();
    // 获取当前登录用户信息
    LoginUserInfo.getInstance().getCurrentUserData(MainVoteActivity.this, new Handler() {

      @Override
      public void handleMessage(Message msg) {
        // The user is stored only when the message carries one; otherwise loginUserInfo stays
        // null.
        if (msg != null) {
          if (msg.obj != null) {
            loginUserInfo = (UserInfoData) msg.obj;
          }
        }
      }

    });

    // Filled later by the friend adapter's getView and walked in onDestroy.
    viewHolderList = new ArrayList<MainVoteActivity.FriendQuestionViewHolder>();
    // Index 1 of the Utils.getScreenSize result is taken as the height.
    screenHeight = Utils.getScreenSize(this)[1];
  }

  /**
   * Sets up the question source for the chosen mode. Single-question mode hides both header
   * buttons, puts a 10-pixel bottom margin on the top layer and loads the picture of the question
   * passed as DATA; list mode starts a new vote with no category filter and asks the cache for a
   * question, passing this activity as its QuestionListener.
   */
  public void initActivityByVoteType() {
    if (isAnsweSingleQuestion) {
      mVoteLeftBtnLayout.setVisibility(View.GONE);
      mVoteRightBtnLayout.setVisibility(View.GONE);

      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTopTopLayer.getLayoutParams();
      params.setMargins(0, 0, 0, 10);

      QuestionInfoData userQuestion = (QuestionInfoData) getIntent().getSerializableExtra("DATA");

      // Without a passed question the page stays empty and no request is made.
      if (userQuestion != null) {
        requestQuestionImage(userQuestion);
      }
    } else {
      mQuestionCache = QuestionCache.getInstance(this);
      mQuestionCache.startNewVote(null);
      // 加载问题
      mQuestionCache.popQuestion(this);
    }

    isInit = true;// 是否初始化
    mIgnoreQidNumMap = new HashMap<Long, Integer>();
  }

  @Override
  protected void onPause() {
    MobclickAgent.onPause(this);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Releases images in a fixed order: friend photos first, then clearViewData moves the current
    // question into mPreviousQuestion, clearPreviousQuestionBitmap recycles that bitmap and nulls
    // it, so clearViewData_FriendQuestionBitmap only has to drop the current reference.
    for (FriendQuestionViewHolder viewHolder : viewHolderList) {
      if (viewHolder.friendPhoto != null) {
        viewHolder.friendPhoto.resetImageView();
      }
    }
    clearViewData();
    clearPreviousQuestionBitmap();
    clearViewData_FriendQuestionBitmap();
    super.onDestroy();
  }

  /**
   * Back is handled as a chain where the first match wins: close the smiley panel; in single mode
   * use the default handling; close the category panel; on the friend page leave delete mode or
   * return to public questions; from the error or finished page return to the vote page; otherwise
   * let a parent activity or the default handler take it. Other keys use the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean isCosume = true;
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      if (mSmileyDisplayer != null && mSmileyDisplayer.getVisibility() == View.VISIBLE) {
        mSmileyDisplayer.dismiss();
      } else if (isAnsweSingleQuestion) {
        isCosume = super.onKeyDown(keyCode, event);
      } else if (mcategoriesParentView != null && mcategoriesParentView.getVisibility() == View.VISIBLE) {
        toggleShowView(mcategoriesParentView);
      } else if (mViewFlipper.getDisplayedChild() == FRIEND_QUESTION_PAGE_INDEX) {
        if (mFriendsQuestionAdapter.isDeleteMode) {
          mFriendsQuestionAdapter.toggleDeleteMode();
        } else {
          switchToPublicQuestionPage();
        }
      } else if (mViewFlipper.getDisplayedChild() != VOTE_PAGE_INDEX) {
        showVoteView();
      } else if (getParent() != null) {
        isCosume = getParent().onKeyDown(keyCode, event);
      } else {
        isCosume = super.onKeyDown(keyCode, event);
      }
    } else {
      isCosume = super.onKeyDown(keyCode, event);
    }

    return isCosume;
  }

  @Override
  protected void onResume() {

    // A loaded question whose overlay is hidden, for example after the top layer tap that hid it,
    // gets its overlay back.
    MobclickAgent.onResume(this);
    if (mCurrentQuestion != null && mTouchView.getVisibility() != View.VISIBLE) {
      toggleShowQuestionOverlayView();
    }

    // Keeps the page in step with the friend list: an emptied list sends the friend page back to
    // public questions, and a non-empty list moves the other pages to the friend page. With no
    // friend adapter the method returns here.
    if (!isAnsweSingleQuestion) {
      if (mViewFlipper.getDisplayedChild() == FRIEND_QUESTION_PAGE_INDEX) {
        if (mFriendsQuestionAdapter != null) {
          if (mFriendsQuestionAdapter.isEmpty()) {
            switchToPublicQuestionPage();
          }
        }
      } else {
        if (mFriendsQuestionAdapter == null) {
          return;
        }
        if (!mFriendsQuestionAdapter.isEmpty()) {
          showFriendQuestionListPage();
        }
      }

      // Runs only after an onError has cleared isInit, the cache is empty and no question is
      // shown; if categories are ticked, a new filtered vote starts just as
      // filterQuestionsByCategories does.
      if (!isInit && mCategoriesAdapter != null && mQuestionCache != null && mQuestionCache.getCacheSize() == 0
          && mCurrentQuestion == null) {
        if (mCategoriesAdapter.selectCategoriesIds != null && !mCategoriesAdapter.selectCategoriesIds.isEmpty()) {
          toggleShowQuestionOverlayView();
          clearViewData();
          mQuestionCache.startNewVote(new ArrayList<Integer>(mCategoriesAdapter.selectCategoriesIds));
          // 显示其他类型的问题
          mQuestionCache.popQuestion(this);
        }
      }
    }

    super.onResume();
  }

  /** 初始化Activity中所有的组件 */
  private void initComponents() {
    // 获取控件
    findViews();
    // 设置监听器
    setListener();
    // 好友提问类别选择
    if (!isAnsweSingleQuestion) {
      // addCategories(false, false) loads without opening the panel and without a loading dialog;
      // the adapter attaches itself to mCategoriesListView only when the data arrives.
      mCategoriesAdapter = new CategoriesAdapter(mCategoriesListView);
      // 添加问题类别
      mCategoriesAdapter.addCategories(false, false);
      // Looked up before the adapter is built because the FriendQuestionsAdapter constructor adds
      // its select-all header to this list.
      mFriendQuestionsListView = (ListView) findViewById(R.id.vote_friendQuestionListView);
      mFriendsQuestionAdapter = new FriendQuestionsAdapter();
      mFriendQuestionsListView.setAdapter(mFriendsQuestionAdapter);
    }
  }

  /** 左按钮按钮 */
  private void clickLeftButton() {
    Utils.hideSoftInput(this);
    // On the vote page friend questions are fetched again when none are held or when the held
    // count differs from LoginUserInfo's count, behind a dialog that requestFriendsQuestion
    // cancels; otherwise the list opens at once. On the friend page the button refreshes the list
    // in place.
    int displayChildIndex = mViewFlipper.getDisplayedChild();
    if (displayChildIndex == VOTE_PAGE_INDEX) {
      if (mFriendsQuestionAdapter.isEmpty()
          || mFriendsQuestionAdapter.getDataSize() != LoginUserInfo.getInstance().getFriendQuestionCount()) {
        requestFriendsQuestion(Utils.ShowDialog(this));
        updateFriendQuestionCountViews();
      } else {
        showFriendQuestionListPage();
      }
    } else if (displayChildIndex == FRIEND_QUESTION_PAGE_INDEX) {
      refreshFriendQuestionPage(true);
    }
  }

  /** 右按钮 */
  private void clickRightButton() {
    Utils.hideSoftInput(this);
    int displayChildIndex = mViewFlipper.getDisplayedChild();
    // On the vote, error and finished pages the button toggles the category panel, but only once
    // categories have loaded; on the friend page it toggles delete mode when there is anything to
    // delete.
    if (displayChildIndex == VOTE_PAGE_INDEX || displayChildIndex == GET_QUESTION_ERROR_PAGE_INDEX
        || displayChildIndex == USER_QUESTIONS_ANSWER_FINSH_PAGE_INDEX) {
      // 只有问题类别加载成功了，才会显示类别选择界面
      if (mCategoriesAdapter != null && !mCategoriesAdapter.isEmpty()) {
        toggleShowView(mcategoriesParentView);
      }
    } else if (displayChildIndex == FRIEND_QUESTION_PAGE_INDEX) {
      if (!mFriendsQuestionAdapter.isEmpty()) {
        mFriendsQuestionAdapter.toggleDeleteMode();
      }
    }
  }

  /**
   * Changes page only when the index differs, closing an open category panel first. The left
   * button is sized 18x22dp for the vote page and 16x15dp for the friend page and keeps its size
   * for the other two. Moving to the vote page slides right, every other move slides left.
   */
  private void switchViewFlipperByIndex(int index) {
    if (mViewFlipper.getDisplayedChild() != index) {

      if (mcategoriesParentView != null && mcategoriesParentView.getVisibility() == View.VISIBLE) {
        toggleShowView(mcategoriesParentView);
      }

      ViewGroup.LayoutParams lp = mLeftButton.getLayoutParams();

      if (index == VOTE_PAGE_INDEX) {
        lp.height = Utils.dip2px(this, 22);
        lp.width = Utils.dip2px(this, 18);
      } else if (index == FRIEND_QUESTION_PAGE_INDEX) {
        lp.height = Utils.dip2px(this, 15);
        lp.width = Utils.dip2px(this, 16);
      }

      mVoteRightBtnLayout.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);

      if (index == VOTE_PAGE_INDEX) {
        mViewFlipper.setInAnimation(MainVoteActivity.this, R.anim.push_right_out);
        mViewFlipper.setOutAnimation(MainVoteActivity.this, R.anim.push_right_in);
      } else {
        mViewFlipper.setInAnimation(MainVoteActivity.this, R.anim.push_left_in);
        mViewFlipper.setOutAnimation(MainVoteActivity.this, R.anim.push_left_out);
      }

      mViewFlipper.setDisplayedChild(index);
    }
  }

  /** 显示投票界面 */
  private void showVoteView() {
    // In list mode both header buttons show and the friend badge appears only when LoginUserInfo
    // counts at least one friend question; in single mode buttons and badge hide. The category
    // line and report button start collapsed each time.
    mViewTitle.setText(getString(R.string.answer));
    if (!isAnsweSingleQuestion) {
      mVoteLeftBtnLayout.setVisibility(View.VISIBLE);
      mVoteRightBtnLayout.setVisibility(View.VISIBLE);
      mLeftButton.setBackgroundResource(R.drawable.icon_ask_friend_2x);
      mVoteRightBtn.setBackgroundResource(R.drawable.icon_category_select_2x);
      if (LoginUserInfo.getInstance().getFriendQuestionCount() > 0) {
        mFiendQuestionNotificationLayout.setVisibility(View.VISIBLE);
        mFriendQuestinCountNotificationView.setText(String.valueOf(LoginUserInfo.getInstance().getFriendQuestionCount()));
      } else {
        mFiendQuestionNotificationLayout.setVisibility(View.GONE);
      }
    } else {
      mVoteLeftBtnLayout.setVisibility(View.GONE);
      mVoteRightBtnLayout.setVisibility(View.GONE);
      mFiendQuestionNotificationLayout.setVisibility(View.GONE);
    }

    switchViewFlipperByIndex(VOTE_PAGE_INDEX);
    // 回答问题时，默认隐藏查看问题类型选项
    mQuestionCategoryTextView.setVisibility(View.GONE);
    mReportView.setVisibility(View.GONE);
    mCategoryDownArrows.setBackgroundResource(R.drawable.icon_greyarrow_2x);
  }

  /** 显示好友界面 */
  private void showFriendQuestionListPage() {
    // A pending public-question loading dialog would otherwise stay over the friend list.
    if (publicQuestionDialog != null && publicQuestionDialog.isShowing()) {
      publicQuestionDialog.cancel();
    }
    mViewTitle.setText(getString(R.string.friend_questions));
    mVoteRightBtnLayout.setVisibility(View.VISIBLE);
    mFiendQuestionNotificationLayout.setVisibility(View.GONE);
    mVoteLeftBtnLayout.setVisibility(View.VISIBLE);
    mLeftButton.setBackgroundResource(R.drawable.refresh_2x);
    mVoteRightBtn.setBackgroundResource(R.drawable.icon_delete_2x);
    switchViewFlipperByIndex(FRIEND_QUESTION_PAGE_INDEX);
  }

  /** 显示获取Question失败页面 */
  private void showGetQuestionsErrorPage() {
    mViewTitle.setText(getString(R.string.answer));
    mFiendQuestionNotificationLayout.setVisibility(View.GONE);
    // In list mode only the category button stays, so another set of categories can be chosen from
    // this page; single mode hides both buttons.
    if (isAnsweSingleQuestion) {
      // 在显示其他界面时，隐藏类型选择内容
      mVoteLeftBtnLayout.setVisibility(View.GONE);
      mVoteRightBtnLayout.setVisibility(View.GONE);
    } else {
      mVoteLeftBtnLayout.setVisibility(View.GONE);
      mVoteRightBtnLayout.setVisibility(View.VISIBLE);
      mVoteRightBtn.setBackgroundResource(R.drawable.icon_category_select_2x);
    }
    switchViewFlipperByIndex(GET_QUESTION_ERROR_PAGE_INDEX);
  }

  /** 显示用户的新提问已经回答完成页面 */
  private void showAnswerFinishPage() {
    mViewTitle.setText(getString(R.string.answer));
    mFiendQuestionNotificationLayout.setVisibility(View.GONE);
    if (!isAnsweSingleQuestion) {
      mVoteLeftBtnLayout.setVisibility(View.GONE);
      mVoteRightBtnLayout.setVisibility(View.VISIBLE);
      mVoteRightBtn.setBackgroundResource(R.drawable.icon_category_select_2x);
    } else {
      mVoteLeftBtnLayout.setVisibility(View.GONE);
      mVoteRightBtnLayout.setVisibility(View.GONE);
    }
    switchViewFlipperByIndex(USER_QUESTIONS_ANSWER_FINSH_PAGE_INDEX);
  }

  /** 获取Activity中所有的控件 */
  private void findViews() {
    // Looks up the views of main_vote and loads the two slide animations, then hides the overlay,
    // category line and report button so the page starts empty until a question is shown.
    mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);

    mTouchView = findViewById(R.id.vote_touchView);

    mTouchView.setVisibility(View.GONE);

    mQuestionView = findViewById(R.id.vote_questionView);

    mQuestionImageView = (ImageView) findViewById(R.id.vote_imageView);

    mQuestionImageView2 = (ImageView) findViewById(R.id.vote_imageView2);
    // 问题类型
    mQuestionCategoryTextView = (TextView) findViewById(R.id.main_vote_questionCategory);
    mQuestionContent = (TextView) findViewById(R.id.main_vote_questionContent);

    voteAction_neutral = findViewById(R.id.main_vote_neutral);
    voteAction_positive = findViewById(R.id.main_vote_positive);
    voteAction_negative = findViewById(R.id.main_vote_negative);
    // 回复框
    mQuestionCommentContent = (EditText) findViewById(R.id.main_vote_questionCommentContent);
    // 右按钮
    mVoteRightBtn = findViewById(R.id.main_vote_rightBtn);
    // 左按钮
    mLeftButton = findViewById(R.id.main_vote_leftBtn);
    // 左按钮布局
    mVoteLeftBtnLayout = findViewById(R.id.main_vote_leftBtnLayout);
    // 右按钮布局
    mVoteRightBtnLayout = findViewById(R.id.main_vote_rightBtnLayout);
    // 问题类型选择
    mcategoriesParentView = findViewById(R.id.main_vote_categoriesParentView);
    mStartFilterQuestionByCategories = findViewById(R.id.main_vote_filterCategoriesComplete);
    // 向下指向
    mCategoryDownArrows = findViewById(R.id.main_vote_categoryDownArrows);
    // 举报按钮
    mReportView = findViewById(R.id.vote_report);

    mFriendQuestionAnswerPublicQuestionView = (Button) findViewById(R.id.main_vote_friendQuestionAnswerPublicQuestionView);
    mFriendQuestionAnswerPublicQuestionLayout = findViewById(R.id.main_vote_friendQuestionAnswerPublicQuestionButtonLayout);
    mFrendQuestionTotalCount = (TextView) findViewById(R.id.vote_friendQuestionTotalCount);

    mFriendQuestinCountNotificationView = (TextView) findViewById(R.id.vote_friendQuestinCountNotificationView);

    mFiendQuestionNotificationLayout = findViewById(R.id.vote_friendQuestionsNotificationLayout);

    mCategoriesListView = (ListView) findViewById(R.id.main_vote_categoriesListView);

    mAnonymousVoteCheckBox = (CheckBox) findViewById(R.id.vote_isAnonymousVoteCheckBox);

    mMagnifier_icon = findViewById(R.id.vote_magnifier_icon);

    mSaveImagIcon = findViewById(R.id.vote_saveimage_icon);

    mMagnifierSaveImageLayout = findViewById(R.id.vote_magnifier_saveLayout);

    mTopTopLayer = (FrameLayout) findViewById(R.id.main_vote_topLayer);

    mViewTitle = (TextView) findViewById(R.id.vote_title);

    mCheckBoxIcon = findViewById(R.id.vote_checkBoxIcon);

    mQuestionImageViewAnimation = AnimationUtils.loadAnimation(this, R.anim.vote_question_image);

    mQuestionImageViewAnimation2 = AnimationUtils.loadAnimation(this, R.anim.vote_question_image2);

    mAnonymousLayout = findViewById(R.id.vote_anonymousLayout);

    mExpressionButton = findViewById(R.id.vote_expressionButton);

    mSmileyViewStub = (ViewStub) findViewById(R.id.main_vote_smileyViewStub);

    // Inflated once and reused as the custom view of every vote result toast.
    mVoteResultToastView = LayoutInflater.from(this).inflate(R.layout.vote_percent_toastview, null);

    // 默认隐藏查看问题类型选项
    mQuestionCategoryTextView.setVisibility(View.GONE);
    mReportView.setVisibility(View.GONE);
    mCategoryDownArrows.setBackgroundResource(R.drawable.icon_greyarrow_2x);
    // 初始化举报窗体
    initReportView();
  }

  /**
   * 切换举报内容
   * 
   * @param index
   */
  private void switchrReportViewFlipperByIndex(int index) {
    // Same index check and slide direction as switchViewFlipperByIndex: going to the type chooser
    // slides right, the two list pages slide left.
    if (mReportViewFlipper.getDisplayedChild() != index) {

      if (index == REPORT_SELECT_REPORT_TYPE_PAGE_INDEX) {
        mReportViewFlipper.setInAnimation(MainVoteActivity.this, R.anim.push_right_out);
        mReportViewFlipper.setOutAnimation(MainVoteActivity.this, R.anim.push_right_in);
      } else {
        mReportViewFlipper.setInAnimation(MainVoteActivity.this, R.anim.push_left_in);
        mReportViewFlipper.setOutAnimation(MainVoteActivity.this, R.anim.push_left_out);
      }

      mReportViewFlipper.setDisplayedChild(index);
    }
  }

  /** 初始化举报布局界面 */
  private void initReportView() {
    // Builds the report popup content once; both list adapters start empty and fetch their data on
    // the first tap of their entry.
    mReportPopupWindow = new PopupWindowExpand(this);
    mReportContentView = (DispatchEventLinearLayout) LayoutInflater.from(this).inflate(R.layout.vote_report_view, null);
    mReportViewFlipper = (ViewFlipper) mReportContentView.findViewById(R.id.event_vote_flipper);
    mReportViewReportContentView = mReportContentView.findViewById(R.id.main_vote_reportContentView);
    mReportViewReportCategoryView = mReportContentView.findViewById(R.id.main_vote_reportCategoryView);
    mReportViewMarkersListView = (ListView) mReportContentView.findViewById(R.id.main_vote_reportContentPage_markersListView);
    mReportViewCategoyiesListView = (ListView) mReportContentView.findViewById(R.id.main_vote_reportCategoryPage_categoriesListView);
    mReportViewMarkersListView.setAdapter(mMarkersListAdapter = new MarkersListAdapter());
    mReportViewCategoyiesListView.setAdapter(mReportAdapter = new ReportAdapter());
    mReportViewReportContentView.setOnClickListener(_viewClickListener);
    mReportViewReportCategoryView.setOnClickListener(_viewClickListener);
    mReportContentView.findViewById(R.id.main_vote_reportContentPageCloseView).setOnClickListener(_viewClickListener);
    mReportContentView.findViewById(R.id.main_vote_reportCategoryPageCloseView).setOnClickListener(_viewClickListener);
    mReportContentView.findViewById(R.id.main_vote_selectReportTypeCloseView).setOnClickListener(_viewClickListener);
    mExpressionButton.setOnClickListener(_viewClickListener);
    /** 注册监听事件 */
    mReportContentView.registerDispatchEventListener(new DispatchEventLinearLayout.DispatchEventListener() {

      @Override
      public boolean onkeyUp() {
        // Back inside the open popup steps from a list page to the type chooser, and from the
        // chooser closes the popup; the key is passed on only when the popup is not showing.
        boolean isConsume = false;
        if (mReportPopupWindow.popupwindowIsShowing()) {
          if (mReportViewFlipper.getDisplayedChild() != REPORT_SELECT_REPORT_TYPE_PAGE_INDEX) {
            switchrReportViewFlipperByIndex(REPORT_SELECT_REPORT_TYPE_PAGE_INDEX);
          } else {
            mReportPopupWindow.closePopupWindow();
          }
          isConsume = true;
        }

        return isConsume;
      }
    });

  }

  /** 设置监听器 */
  private void setListener() {
    // Most clickable views share _viewClickListener, which dispatches on view id; the
    // answer-public button of the friend page uses _friendQuestionClickListener.
    mTopTopLayer.setOnClickListener(_viewClickListener);
    mQuestionView.setOnClickListener(_viewClickListener);
    voteAction_neutral.setOnClickListener(_viewClickListener);
    voteAction_positive.setOnClickListener(_viewClickListener);
    voteAction_negative.setOnClickListener(_viewClickListener);
    mVoteRightBtnLayout.setOnClickListener(_viewClickListener);
    mStartFilterQuestionByCategories.setOnClickListener(_viewClickListener);
    // 举报
    mReportView.setOnClickListener(_viewClickListener);
    mVoteLeftBtnLayout.setOnClickListener(_viewClickListener);
    mFriendQuestionAnswerPublicQuestionView.setOnClickListener(_friendQuestionClickListener);

    mQuestionCommentContent.setOnKeyListener(_viewOnkeyListener);

    mQuestionCommentContent.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Keeps the comment within 100 as counted by Utils.getWordCount: longer text is cut with
        // getSubStringForLimit, parsed again by SmileyParser and written over the whole Editable,
        // which calls this watcher again with the shorter text. Any exception leaves the text as
        // it is.
        int wordLimit = 100;
        String str = s.toString();
        int strLength = Utils.getWordCount(s.toString());
        if (strLength > wordLimit) {
          try {
            String newStr = Utils.getSubStringForLimit(str, wordLimit);
            s.replace(0, s.length(), SmileyParser.getInstance().parseContent(MainVoteActivity.this, newStr));

          } catch (Exception e) {
            return;
          }
        }
      }
    });

    mMagnifier_icon.setOnClickListener(_viewClickListener);

    mSaveImagIcon.setOnClickListener(_viewClickListener);

    mCheckBoxIcon.setOnClickListener(_viewClickListener);

    // The real CheckBox is paired with mCheckBoxIcon, whose background follows the checked state;
    // tapping the icon toggles the box.
    mAnonymousVoteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mCheckBoxIcon.setBackgroundResource(isChecked ? R.drawable.icon_black_checkbox_select_2x : R.drawable.icon_black_checkbox_2x);
      }
    });
  }

  private View.OnKeyListener _viewOnkeyListener = new View.OnKeyListener() {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Enter hides the soft keyboard and is consumed, so the EditText does not handle it.
      boolean isConsume = false;

      if (KeyEvent.KEYCODE_ENTER == keyCode) {
        Utils.hideSoftInput(MainVoteActivity.this);
        isConsume = true;
      }

      return isConsume;
    }
  };

  private View.OnClickListener _viewClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Any click other than the smiley button closes an open smiley panel first.
      if (v.getId() != R.id.vote_expressionButton) {
        if (mSmileyDisplayer != null && mSmileyDisplayer.isShowing()) {
          mSmileyDisplayer.dismiss();
        }
      }

      switch (v.getId()) {
      // 显示或者隐藏问题类型
        case R.id.vote_questionView:
          Utils.hideSoftInput(MainVoteActivity.this);
          toggleShowQuestionCategoryView();
          break;
        case R.id.vote_expressionButton:
          // The smiley panel is inflated from its ViewStub on first use only.
          if (mSmileyDisplayer == null) {
            mSmileyDisplayer = (SmileyDisplayer) mSmileyViewStub.inflate();
          }

          mSmileyDisplayer.switchDisplay(mQuestionCommentContent, MainVoteActivity.this);

          // After switchDisplay, a showing panel hides the keyboard and a hidden one toggles the
          // keyboard.
          if (mSmileyDisplayer.isShowing()) {
            Utils.hideSoftInput(MainVoteActivity.this);
          } else {
            Utils.toggleSoftInput(MainVoteActivity.this);
          }
          break;
        // 显示问题界面
        case R.id.main_vote_rightBtnLayout:
          clickRightButton();
          break;
        // 显示好友问题界面
        case R.id.main_vote_leftBtnLayout:
          clickLeftButton();
          break;
        // 快乐
        case R.id.main_vote_neutral:
          addAnswer(AnswerInfoData.VoteAction.NEUTRAL);
          break;
        // 积极肯定
        case R.id.main_vote_positive:
          addAnswer(AnswerInfoData.VoteAction.POSITIVE);
          break;
        // 消极否定
        case R.id.main_vote_negative:
          addAnswer(AnswerInfoData.VoteAction.NEGATIVE);
          break;
        // 过滤问题
        case R.id.main_vote_filterCategoriesComplete:
          filterQuestionsByCategories();
          toggleShowView(mcategoriesParentView);
          break;
        case R.id.vote_report:
          // Animations are cleared so the popup opens directly on the type chooser, then it is
          // shown at the bottom, screenHeight minus 25dp tall.
          mReportViewFlipper.setInAnimation(null);
          mReportViewFlipper.setOutAnimation(null);
          mReportViewFlipper.setDisplayedChild(REPORT_SELECT_REPORT_TYPE_PAGE_INDEX);
          mReportPopupWindow.showAtBottom(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - Utils.dip2px(MainVoteActivity.this, 25), mReportContentView, mReportContentView.getRootView(), true,
              null);
          break;
        case R.id.main_vote_reportContentView:
          // The first tap fetches reasons and addMarkerReasonsData switches page when they arrive;
          // later taps switch at once.
          if (mMarkersListAdapter.isEmpty()) {
            mMarkersListAdapter.requestMarkerReason();
          } else {
            switchrReportViewFlipperByIndex(REPORT_REPORT_CONTENT_PAGE_INDEX);
          }
          break;
        case R.id.main_vote_reportCategoryView:
          // Same pattern for categories: an empty list fetches them and the callback switches
          // page, a filled list switches directly.
          if (mReportAdapter.categoryInfoDatas.isEmpty()) {
            mReportAdapter.requestQuestionCategories();
          } else {
            switchrReportViewFlipperByIndex(REPORT_REPORT_CATEGORY_PAGE_INDEX);
          }
          break;
        case R.id.main_vote_selectReportTypeCloseView:
        case R.id.main_vote_reportContentPageCloseView:
        case R.id.main_vote_reportCategoryPageCloseView:
          mReportPopupWindow.closePopupWindow();
          break;
        case R.id.marker_reason_itemView:
          // Rows carry their MarkerReasonData as the button tag, set in
          // MarkersListAdapter.getView.
          MarkerReasonData reason = (MarkerReasonData) v.getTag();
          showReportQuestionDialog(reason.reason_id);
          break;
        case R.id.report_categoryitem_textView:
          // The tag is the category id boxed as Integer by ReportAdapter.getView.
          Integer cid = (Integer) v.getTag();
          showSuggestCategoryDialog(cid);
          break;
        // 缓存问题图片
        case R.id.vote_saveimage_icon:
          // Both image actions need a loaded bitmap; without one the tap does nothing.
          if (mCurrentQuestion != null && mCurrentQuestion.questionBitmap != null) {
            FileCacheHelper.saveBmpToSd(mCurrentQuestion.questionBitmap, MainVoteActivity.this);
          }
          break;
        // 查看问题图片
        case R.id.vote_magnifier_icon:
          if (mCurrentQuestion != null && mCurrentQuestion.questionBitmap != null) {
            // The bitmap goes to the viewer through BitmapCache under the key source_flag; only
            // the BMP_DATA flag travels in the intent.
            BitmapCache.putBmp("source_flag", mCurrentQuestion.questionBitmap);
            Intent intent = new Intent(MainVoteActivity.this, ImageViewerActivity.class);
            intent.putExtra("BMP_DATA", true);
            startActivity(intent);
          }
          break;
        case R.id.main_vote_topLayer:
          // Acts only when Utils.hideSoftInput returns false: it then closes a visible smiley
          // panel, or toggles the overlay with the magnifier and save icons allowed to appear.
          if (!Utils.hideSoftInput(MainVoteActivity.this)) {
            if (mSmileyDisplayer != null && mSmileyDisplayer.getVisibility() == View.VISIBLE) {
              mSmileyDisplayer.dismiss();
            } else {
              toggleShowQuestionOverlayView(true);
            }
          }
          break;
        case R.id.vote_checkBoxIcon:
          mAnonymousVoteCheckBox.setChecked(mAnonymousVoteCheckBox.isChecked() ? false : true);
          break;
        case R.id.friend_name:
          // The tag is the question's author, set in FriendQuestionsAdapter.getView, and
          // MainMeActivity receives it as DATA.
          UserInfoData user = (UserInfoData) v.getTag();
          if (user != null) {
            // 进入用户详细信息界面
            Intent intent = new Intent(MainVoteActivity.this, MainMeActivity.class);
            intent.putExtra("DATA", user);
            startActivity(intent);
          }

          break;
      }
    }
  };

  /** 好友问题界面的点击事件 */
  private View.OnClickListener _friendQuestionClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.firendquestion_item_parentView:
          // In delete mode a row tap flips its checkbox and adds or removes its question in
          // deleteQuestions; the header box ends up checked exactly when every row is selected,
          // e.g. 3 of 3. Outside delete mode the question is marked as a friend question and its
          // large image is loaded so it can be answered.
          FriendQuestionViewHolder viewHolder = (FriendQuestionViewHolder) v.getTag();
          if (mFriendsQuestionAdapter.isDeleteMode) {
            viewHolder.itemCheckBox.setChecked(!viewHolder.itemCheckBox.isChecked());
            if (viewHolder.itemCheckBox.isChecked()) {
              mFriendsQuestionAdapter.deleteQuestions.add(viewHolder.itemQuestionInfoData);
            } else {
              mFriendsQuestionAdapter.deleteQuestions.remove(viewHolder.itemQuestionInfoData);
            }
            mFriendsQuestionAdapter.checkBox.setChecked(mFriendsQuestionAdapter.getDataSize() == mFriendsQuestionAdapter.deleteQuestions.size() ? true : false);
          } else {
            viewHolder.itemQuestionInfoData.isFriendQuestion = true;
            requestQuestionImage(viewHolder.itemQuestionInfoData);
          }
          break;
        case R.id.main_vote_friendQuestionAnswerPublicQuestionView:
          // Delete mode is left first so its header row and button icons are reset before the page
          // changes.
          if (mFriendsQuestionAdapter.isDeleteMode) {
            mFriendsQuestionAdapter.toggleDeleteMode();
          }
          switchToPublicQuestionPage();
          break;
        case R.id.rever_checkbox_layout:
          // The header checkbox is not clickable itself, so its layout flips it and then selects
          // or clears every row to match.
          mFriendsQuestionAdapter.checkBox.setChecked(!mFriendsQuestionAdapter.checkBox.isChecked() ? true : false);
          if (mFriendsQuestionAdapter.checkBox.isChecked()) {
            mFriendsQuestionAdapter.selectAll();
          } else {
            mFriendsQuestionAdapter.clearAllSelected();
          }
          break;
      }
    }

  };

  /** 刷新好友问题列表 */
  public void friendQuestionUpdate() {
    // Refreshes the friend list with isActiveRefresh false and leaves the displayed page as it is.
    refreshFriendQuestionPage(false);
  }

  /** 切换到公共问题界面 */
  private void switchToPublicQuestionPage() {
    // A cached public question with its bitmap is shown again without animation, then image view 2
    // is emptied and whatever mPreviousQuestion holds is recycled. Without one the overlay closes,
    // the vote page shows and a fresh unfiltered vote starts.
    if (mCurrentPublicQuestion != null && mCurrentPublicQuestion.questionBitmap != null) {
      showQuestion(mCurrentPublicQuestion, mCurrentPublicQuestion.questionBitmap, false);
      mQuestionImageView2.setImageDrawable(null);
      clearPreviousQuestionBitmap();
    } else {
      // 点击好友问题时，隐藏了问题界面，需要重新开启
      if (mTouchView.getVisibility() == View.VISIBLE) {
        toggleShowQuestionOverlayView();
      }

      // 显示投票界面
      showVoteView();

      clearViewData();

      mQuestionCache.startNewVote(null);
      // 加载问题
      mQuestionCache.popQuestion(this);
    }
  }

  /** 按类型过滤问题 */
  private void filterQuestionsByCategories() {
    // An empty selection only shows a toast. Otherwise the overlay closes, the screen is cleared
    // and a new vote starts with a copy of the ticked ids, so later ticks in the panel do not
    // alter the list passed here.
    if (mCategoriesAdapter != null) {
      if (mCategoriesAdapter.selectCategoriesIds.size() == 0) {
        Utils.showToastInfo(this, getString(R.string.ask_select_category));
        return;
      } else {
        if (mTouchView.getVisibility() == View.VISIBLE) {
          toggleShowQuestionOverlayView();
        }
        clearViewData();
        mQuestionCache.startNewVote(new ArrayList<Integer>(mCategoriesAdapter.selectCategoriesIds));
        // 显示其他类型的问题
        mQuestionCache.popQuestion(this);
      }
    }
  }

  /** 带动画地显示或者隐藏视图 */
  public void toggleShowView(final View view) {
    // GONE is the only hidden state: showing sets VISIBLE before the down animation, hiding runs
    // the up animation and sets GONE only in onAnimationEnd, so the view stays drawn while it
    // slides away and a second call during that slide still sees it as visible.
    if (view.getVisibility() == View.GONE) {
      Animation down = AnimationUtils.loadAnimation(this, R.anim.ask_subtab_down);
      view.setVisibility(View.VISIBLE);
      view.startAnimation(down);
    } else {
      Animation up = AnimationUtils.loadAnimation(this, R.anim.ask_subtab_up);
      up.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
          view.setVisibility(View.GONE);
        }
      });
      view.startAnimation(up);
    }
  }

  /** 显示或者隐藏类型文本按钮 */
  private void toggleShowQuestionCategoryView() {
    // The category line and report button change together, with the arrow pointing up while they
    // are shown.
    if (mQuestionCategoryTextView.getVisibility() == View.GONE) {
      mQuestionCategoryTextView.setVisibility(View.VISIBLE);
      mReportView.setVisibility(View.VISIBLE);
      mCategoryDownArrows.setBackgroundResource(R.drawable.icon_greyarrow_up_2x);
    } else {
      mQuestionCategoryTextView.setVisibility(View.GONE);
      mReportView.setVisibility(View.GONE);
      mCategoryDownArrows.setBackgroundResource(R.drawable.icon_greyarrow_2x);
    }
  }

  /**
   * 显示或者隐藏问题图片
   * 
   * @param isShowMagnifierIcon 是否显示放大镜，true为显示，false为隐藏
   */
  public void toggleShowQuestionOverlayView(boolean... isShowMagnifierIcon) {
    // Three cases: with no question the overlay becomes INVISIBLE and the icons hide; a visible
    // overlay becomes GONE and the magnifier and save icons appear only when the first argument is
    // true; a hidden overlay is shown and the icons hidden. Calls without arguments never show the
    // icons.
    if (mCurrentQuestion == null) {
      mTouchView.setVisibility(View.INVISIBLE);
      mMagnifierSaveImageLayout.setVisibility(View.GONE);
    } else if (mTouchView.getVisibility() == View.VISIBLE) {
      mTouchView.setVisibility(View.GONE);
      if (isShowMagnifierIcon != null && isShowMagnifierIcon.length > 0 && isShowMagnifierIcon[0]) {
        mMagnifierSaveImageLayout.setVisibility(View.VISIBLE);
      }
    } else {
      mTouchView.setVisibility(View.VISIBLE);
      mMagnifierSaveImageLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Loading dialog for public questions, opened by onStartWaiting and cancelled by onGetQuestion,
   * onError and showFriendQuestionListPage.
   */
  Dialog publicQuestionDialog;

  @Override
  public void onStartWaiting() {
    // Clears the old question first, so its picture moves to image view 2 and it becomes
    // mPreviousQuestion, then opens the loading dialog unless one is already showing.
    clearViewData();
    showVoteView();

    if (publicQuestionDialog == null || (publicQuestionDialog != null && !publicQuestionDialog.isShowing())) {
      publicQuestionDialog = Utils.ShowDialog(this, getString(R.string.load_question));
    }
  }

  @Override
  public void onGetQuestion(QuestionInfoData question, Bitmap bitmap) {

    // The delivered question becomes both the current and the cached public question with its
    // bitmap attached, and is shown with the slide animation.
    if (publicQuestionDialog != null) {
      publicQuestionDialog.cancel();
    }
    this.mCurrentQuestion = question;
    mCurrentQuestion.questionBitmap = bitmap;
    if (mCurrentQuestion != null) {
      mCurrentPublicQuestion = question;
      mCurrentPublicQuestion.questionBitmap = bitmap;
      showQuestion(question, bitmap, true);
    }
  }

  @Override
  public void onError(GetQuestionErrorCode errorCode, String errorMessage) {
    // NO_MORE_QUESTIONS shows the finished page in list mode and nothing in single mode; any other
    // code shows the error page. Clearing isInit lets onResume retry with the ticked categories.
    if (publicQuestionDialog != null && publicQuestionDialog.isShowing()) {
      publicQuestionDialog.cancel();
    }

    if (errorCode == GetQuestionErrorCode.NO_MORE_QUESTIONS) {
      if (!isAnsweSingleQuestion) {
        showAnswerFinishPage();
      }
    } else {
      showGetQuestionsErrorPage();
    }

    isInit = false;
  }

  /**
   * 显示问题
   * 
   * @param questionInfoData
   * @param bitmap
   * @param animation 是否显示动画
   */
  private void showQuestion(final QuestionInfoData questionInfoData, final Bitmap bitmap, boolean animation) {
    // The anonymous box resets when a different object is shown, and the comment clears only when
    // the question is not equal to the current one, so showing the same question again keeps a
    // typed comment.
    if (questionInfoData != mCurrentQuestion) {
      mAnonymousVoteCheckBox.setChecked(false);
    }

    if (mCurrentQuestion != null) {
      if (questionInfoData != null) {
        if (!mCurrentQuestion.equals(questionInfoData)) {
          mQuestionCommentContent.setText(null);
        }
      }
    }

    // Passing null clears mCurrentQuestion and returns before any view changes.
    this.mCurrentQuestion = questionInfoData;
    if (mCurrentQuestion == null) {
      return;
    }
    showVoteView();
    // 如果当前界面为隐藏，那么将其显示
    if (mTouchView.getVisibility() == View.GONE) {
      toggleShowQuestionOverlayView();
    }
    // The category button is hidden for friend questions and in single mode, and shown for public
    // questions.
    if (questionInfoData.isFriendQuestion || isAnsweSingleQuestion) {
      mVoteRightBtnLayout.setVisibility(View.GONE);
    } else {
      mVoteRightBtnLayout.setVisibility(View.VISIBLE);
    }

    // Scales the picture to the view width, but a bitmap narrower than 320 pixels is scaled by at
    // most width/320, then centres it. Example: a 480x400 view and a 640x480 bitmap give scale
    // 0.75, dx 0 and dy (400-360)/2 = 20; a 200x150 bitmap gives min(2.4, 1.5) = 1.5, dx
    // (480-300)/2 = 90 and dy (400-225)/2 = 87.5. A view that has not been laid out has width 0,
    // which gives scale 0.
    mQuestionImageView.setScaleType(ImageView.ScaleType.MATRIX);
    mQuestionImageView2.setScaleType(ImageView.ScaleType.MATRIX);
    if (mQuestionImageView != null && mQuestionImageView.getLayoutParams() != null) {
      final int width = mQuestionImageView.getWidth();
      final int height = mQuestionImageView.getHeight();
      Matrix mMatrix = new Matrix();
      float scale = (float) width / bitmap.getWidth();

      if (bitmap.getWidth() < 320) {
        scale = Math.min(scale, (float) (width / 320.0));
      }

      mMatrix.postScale(scale, scale);
      float dx = (float) ((width - bitmap.getWidth() * scale) / 2.0);
      float dy = (float) ((height - bitmap.getHeight() * scale) / 2.0);
      mMatrix.postTranslate(dx, dy);
      mQuestionImageView.setImageMatrix(mMatrix);
    }

    // Both animations start together: image view 2 holds the previous picture copied there by
    // clearViewData, while the new one slides in on mQuestionImageView.
    if (animation) {
      mQuestionImageView2.startAnimation(mQuestionImageViewAnimation2);
      mQuestionImageView.startAnimation(mQuestionImageViewAnimation);
    }

    mQuestionImageView.setImageBitmap(bitmap);
    mQuestionCategoryTextView.setText(questionInfoData.category_name);
    mQuestionContent.setText(SmileyParser.getInstance().parseContent(this, questionInfoData.getText()));
    // Voting is enabled again here after addAnswer disabled it.
    disabledVoteActionView(false);

    // When the slide ends the old picture is dropped and its bitmap recycled. The listener is set
    // after the animation may already have started, and each call replaces the previous listener.
    mQuestionImageViewAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mQuestionImageView2.setImageDrawable(null);
        mQuestionImageView2.setVisibility(View.GONE);
        clearPreviousQuestionBitmap();
      }
    });
  }

  /**
   * Loads the large picture of a friend or single question behind a loading dialog. On success the
   * bitmap is stored on the question and shown without animation, and image view 2 is emptied
   * since no slide runs to clear it; a null message or object shows a failure toast.
   */
  private void requestQuestionImage(final QuestionInfoData questionInfoData) {
    final Dialog loadQuestionImageDialog = Utils.ShowDialog(this, R.string.loadingQuestionImage);
    PictureAcquire.getImageFromNet(questionInfoData.images.large, new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (MainVoteActivity.this != null && !MainVoteActivity.this.isFinishing()) {
          loadQuestionImageDialog.cancel();
        }
        if (msg == null || msg.obj == null) {
          Utils.showToastInfo(MainVoteActivity.this, R.string.mainResult_loadingQuestionImageFailed);
        } else {
          Bitmap bitmap = (Bitmap) msg.obj;
          questionInfoData.questionBitmap = bitmap;

          showQuestion(questionInfoData, bitmap, false);
          mQuestionImageView2.setImageDrawable(null);
        }
      }
    });
  }

  /**
   * 提交投票
   * 
   * @param voteAction 投票类型
   */
  private void addAnswer(final AnswerInfoData.VoteAction voteAction) {
    // Posts the vote for mCurrentQuestion. The vote buttons stay disabled until a reply, an error
    // or a cancel of the voting dialog enables them again, or the next showQuestion does.
    if (mSmileyDisplayer != null && mSmileyDisplayer.getVisibility() == View.VISIBLE) {
      mSmileyDisplayer.dismiss();
    }

    // Voting with nothing loaded is treated like running out of questions.
    if (mCurrentQuestion == null) {
      onError(GetQuestionErrorCode.NO_MORE_QUESTIONS, getString(R.string.temporary_no_have_queston));
      return;
    }

    disabledVoteActionView(true);
    // Captured now because mCurrentQuestion can change before the request ends; the error path
    // matches cancels against this value.
    final long qid = mCurrentQuestion.qid;

    final Dialog answerDialog = Utils.ShowDialog(this, getString(R.string.voteing));

    // 提交投票到服务器
    DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_ANSWER_ADD, buildVoteParamter(voteAction), new AsyncDataCallback() {

      @Override
      public void execute(Object data) {
        if (data != null) {
          final VoteResponseData voteResponseData = (VoteResponseData) data;

          // A reply for a qid with cancelled requests only uses up one cancel count and is
          // dropped; see mIgnoreQidNumMap.
          synchronized (mIgnoreQidNumMap) {
            if (mIgnoreQidNumMap.containsKey(voteResponseData.qid)) {
              if (mIgnoreQidNumMap.get(voteResponseData.qid) > 1) {
                mIgnoreQidNumMap.put(voteResponseData.qid, mIgnoreQidNumMap.get(voteResponseData.qid) - 1);
              } else {
                mIgnoreQidNumMap.remove(voteResponseData.qid);
              }
              return;
            }
          }

          // 有可能用户乱按,导致投票给不是当前加载的问题,但是这个问题服务器记录仍然是投票完成
          // ,所以我们要跳过这个错误
          if (voteResponseData != null && voteResponseData.qid == mCurrentQuestion.qid) {
            // Applied only when the reply's qid matches the question still shown. Local tallies
            // rise by one so the result toast built from them includes this vote.
            if (voteAction == AnswerInfoData.VoteAction.NEGATIVE) {
              mCurrentQuestion.vote_negative = mCurrentQuestion.vote_negative + 1;
            }
            if (voteAction == AnswerInfoData.VoteAction.POSITIVE) {
              mCurrentQuestion.vote_positive = mCurrentQuestion.vote_positive + 1;
            }
            if (voteAction == AnswerInfoData.VoteAction.NEUTRAL) {
              mCurrentQuestion.vote_neutral = mCurrentQuestion.vote_neutral + 1;
            }

            // 记录投票事件
            if (loginUserInfo != null) {
              // The event label joins category, gender and source with '|', e.g. category C voted
              // on by a male user on a public question gives C|male|public. A non-empty comment
              // records an Answer event and sets the MainResultsActivity refresh flags; otherwise
              // a Vote event is sent. No event is sent while loginUserInfo is null.
              String text = mCurrentQuestion.category_name;
              if (loginUserInfo.gender == Gender.FEMALE.ordinal()) {
                text = text + "|female";
              } else {
                text = text + "|male";
              }

              if (mCurrentQuestion.isFriendQuestion) {
                text = text + "|friend";
              } else {
                text = text + "|public";
              }

              if (!TextUtils.isEmpty(mQuestionCommentContent.getText().toString())) {
                MobclickAgent.onEvent(MainVoteActivity.this, "Answer", text);
                MainResultsActivity.autoUpdateMyQuestionsFlag = false;
                MainResultsActivity.autoUpdateMyAnswersFlag = true;
              } else {
                MobclickAgent.onEvent(MainVoteActivity.this, "Vote", text);
              }

            }

            // The overlay hides and the toast shows at once; moving on is delayed by 2000 ms,
            // during which the vote buttons remain disabled.
            mTouchView.setVisibility(View.GONE);
            showVoteResultToastByVoteAction(voteAction);
            answerDialog.dismiss();

            new Handler().postDelayed(new Runnable() {

              @Override
              public void run() {
                try {
                  // Single mode marks the question answered with the returned aid and answer,
                  // recycles its bitmap and returns the question as the result before finishing.
                  // Friend questions are removed from the list and the list shown again; public
                  // questions clear the screen and ask the cache for the next one.
                  if (isAnsweSingleQuestion) {
                    mCurrentQuestion.answered_before = true;
                    mCurrentQuestion.commented = !TextUtils.isEmpty(mQuestionCommentContent.getText().toString()) ? true : false;
                    mCurrentQuestion.aid = voteResponseData.aid;
                    mCurrentQuestion.answer = voteResponseData.answer;
                    mQuestionImageView.setImageBitmap(null);
                    mQuestionImageView.setBackgroundDrawable(null);
                    if (mCurrentQuestion.questionBitmap != null) {
                      BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(mCurrentQuestion.questionBitmap);
                      mCurrentQuestion.questionBitmap = null;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("DATA", mCurrentQuestion);
                    setResult(RESULT_OK, intent);
                    clearViewData();
                    clearPreviousQuestionBitmap();
                    clearViewData_FriendQuestionBitmap();
                    finish();
                  } else {
                    if (mCurrentQuestion.isFriendQuestion) {
                      // 移除当前好友问题
                      mFriendsQuestionAdapter.removeData(mCurrentQuestion);
                      showFriendQuestionListPage();
                      clearViewData();
                      clearPreviousQuestionBitmap();
                      clearViewData_FriendQuestionBitmap();
                    } else {
                      clearViewData();
                      // Dropping the cached public question stops switchToPublicQuestionPage from
                      // showing the question just voted on.
                      mCurrentPublicQuestion = null;
                      mQuestionCache.popQuestion(MainVoteActivity.this);
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }, 2000);
          } else {
            // A reply for a question other than the one shown closes the dialog and enables voting
            // again without changing counts or pages.
            answerDialog.dismiss();
            disabledVoteActionView(false);
            return;
          }
        } else {
          answerDialog.dismiss();
          disabledVoteActionView(false);
        }

        try {
          Utils.hideSoftInput(MainVoteActivity.this);
        } catch (Exception e) {

        }

      }

      @Override
      public void error(String msg) {
        // 先判断activity是否已经结束
        if (MainVoteActivity.this != null && !MainVoteActivity.this.isFinishing()) {
          // The dialog is only touched while the activity is still running; the cancel-count check
          // below uses the qid captured when the vote was sent.
          answerDialog.dismiss();
        }

        disabledVoteActionView(false);

        synchronized (mIgnoreQidNumMap) {
          if (mIgnoreQidNumMap.containsKey(qid)) {
            int num = mIgnoreQidNumMap.get(qid);
            if (num > 1) {
              mIgnoreQidNumMap.put(qid, num - 1);
            } else {
              mIgnoreQidNumMap.remove(qid);
            }
            return;
          }
        }

        try {
          Utils.hideSoftInput(MainVoteActivity.this);
        } catch (Exception e) {

        }

        // A DID_ERROR status shows the generic failure text; other errors show the server message
        // and, in list mode, move on to the next question.
        if (DataRequestor.HTTP_STAUTS_CODE == DataRequestor.DID_ERROR) {

          Utils.showToastInfo(MainVoteActivity.this, R.string.vote_fail_message);
        } else {
          Utils.showToastInfo(MainVoteActivity.this, msg);
          if (!isAnsweSingleQuestion) {
            clearViewData();
            mQuestionCache.popQuestion(MainVoteActivity.this);
          }
        }
      }

    });

    // Cancelling the dialog does not stop the request: it enables voting again and adds one to the
    // ignore count for the shown qid, so the late reply or error is discarded.
    answerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        disabledVoteActionView(false);
        if (mCurrentQuestion != null) {
          synchronized (mIgnoreQidNumMap) {
            if (mIgnoreQidNumMap.containsKey(mCurrentQuestion.qid)) {
              mIgnoreQidNumMap.put(mCurrentQuestion.qid, mIgnoreQidNumMap.get(mCurrentQuestion.qid) + 1);
            } else {
              mIgnoreQidNumMap.put(mCurrentQuestion.qid, 1);
            }
          }
        }
      }
    });
  }

  /**
   * 当投票成功显示投票结果
   * 
   * @param voteAction
   */
  @SuppressWarnings("deprecation")
  private void showVoteResultToastByVoteAction(AnswerInfoData.VoteAction voteAction) {
    // Fills the shared toast view with the current question's negative and positive percentages,
    // the chosen option in the vote_idea format and the total count, then resets the anonymous box
    // for the next vote.
    if (mCurrentQuestion != null && !this.isFinishing()) {

      Toast toast = new Toast(this);
      toast.setView(mVoteResultToastView);
      ((TextView) mVoteResultToastView.findViewById(R.id.toast_negativePercent)).setText(mCurrentQuestion.getVoteNegativePercen() + " %");
      ((TextView) mVoteResultToastView.findViewById(R.id.toast_positivePercent)).setText(mCurrentQuestion.getVotePositivePercen() + " %");
      String text = getString(R.string.totalVotes);
      String idea = getString(R.string.vote_idea);

      if (voteAction == AnswerInfoData.VoteAction.POSITIVE) {
        idea = String.format(idea, getString(R.string.positive));
      } else if (voteAction == AnswerInfoData.VoteAction.NEGATIVE) {
        idea = String.format(idea, getString(R.string.negative));
      } else {
        idea = String.format(idea, getString(R.string.neutral));
      }
      ((TextView) mVoteResultToastView.findViewById(R.id.vote_toasview_idea)).setText(idea);
      ((TextView) mVoteResultToastView.findViewById(R.id.toast_totalCount)).setText(String.format(text, mCurrentQuestion.getVoteTotalCount()));

      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();

      mAnonymousVoteCheckBox.setChecked(false);
    }
  }

  /**
   * 禁用voiceActionView按钮
   * 
   * @param isDisabled
   */
  private void disabledVoteActionView(boolean isDisabled) {
    // Only clickability changes, so the buttons stay visible while a vote is in flight.
    voteAction_neutral.setClickable(!isDisabled);
    voteAction_negative.setClickable(!isDisabled);
    voteAction_positive.setClickable(!isDisabled);
  }

  /**
   * 包装投票参数信息
   * 
   * @param voteAction
   * @return
   */
  private String buildVoteParamter(AnswerInfoData.VoteAction voteAction) {

    // Form body with qid, vote_action as the enum ordinal and the comment text; anonymous=1 is
    // added only when the box is checked, so a public vote carries no anonymous field at all.
    if (mCurrentQuestion == null) {
      return null;
    }

    List<PostParameter> mPostParameter = new ArrayList<PostParameter>();
    // 问题ID
    mPostParameter.add(new PostParameter("qid", String.valueOf(mCurrentQuestion.qid)));
    // 投票类型
    mPostParameter.add(new PostParameter("vote_action", String.valueOf(voteAction.ordinal())));

    mPostParameter.add(new PostParameter("comment", mQuestionCommentContent.getText().toString()));

    if (mAnonymousVoteCheckBox.isChecked()) {
      mPostParameter.add(new PostParameter("anonymous", 1));
    }

    return PostParameter.encodeParameters(mPostParameter);
  }

  /** 删除点击事件 */
  public void onClickMainDeleteView() {
    // Asks for confirmation with the number of ticked questions formatted into the prompt, then
    // deletes that set on the server; an empty selection only shows a toast.
    if (mFriendsQuestionAdapter.deleteQuestions.isEmpty()) {
      Utils.showToastInfo(MainVoteActivity.this, R.string.noSelectDeleteFriendQuestionPrompt);
      return;
    }

    String message = getString(R.string.mainResult_deleteQuestionPrompt);
    Utils.getDefaultDialog(this, String.format(message, mFriendsQuestionAdapter.deleteQuestions.size()), new android.content.DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        deleteFriendQuestions(mFriendsQuestionAdapter.deleteQuestions);
      }
    });
  }

  /**
   * Empties the texts and moves the current picture and its matrix to image view 2 for the slide
   * in showQuestion, then remembers the current question as mPreviousQuestion for
   * clearPreviousQuestionBitmap. It has to run before mCurrentQuestion is replaced, or the old
   * question is never recorded for recycling.
   */
  private void clearViewData() {
    mQuestionCategoryTextView.setText(null);
    mQuestionContent.setText(null);
    mQuestionCommentContent.setText(null);
    drawable = mQuestionImageView.getDrawable();

    Matrix matrix = mQuestionImageView.getImageMatrix();

    mQuestionImageView2.setImageMatrix(matrix);
    mQuestionImageView2.setImageDrawable(drawable);

    mQuestionImageView.setImageBitmap(null);
    mQuestionImageView.setBackgroundDrawable(null);
    mTouchView.setVisibility(View.GONE);
    // 隐藏掉放大镜和保存文件按钮
    mMagnifierSaveImageLayout.setVisibility(View.GONE);
    mPreviousQuestion = this.mCurrentQuestion;
  }

  /** 回收上一个问题图片的内存 */
  private void clearPreviousQuestionBitmap() {
    // Recycles the previous question's bitmap through BitmapFactoryHelper unless it is already
    // recycled, and drops both references so later calls skip it.
    if (mPreviousQuestion != null) {
      // 对图片进行回收
      if (mPreviousQuestion.questionBitmap != null && !mPreviousQuestion.questionBitmap.isRecycled()) {
        BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(mPreviousQuestion.questionBitmap);
        mPreviousQuestion.questionBitmap = null;
      }
      mPreviousQuestion = null;
    }
  }

  /** 回收当前问题图片的内存 */
  private void clearViewData_FriendQuestionBitmap() {
    // Same for the current question; afterwards mCurrentQuestion is null, so a vote tap falls back
    // to onError until another question is shown.
    if (mCurrentQuestion != null) {
      // 对图片进行回收
      if (mCurrentQuestion.questionBitmap != null && !mCurrentQuestion.questionBitmap.isRecycled()) {
        BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(mCurrentQuestion.questionBitmap);
        mCurrentQuestion.questionBitmap = null;
      }
      mCurrentQuestion = null;
    }
  }

  /** 提示是否确认举报 */
  private void showReportQuestionDialog(final int reason) {
    // Confirms only while a question is shown; the chosen reason id goes on to reportQuestion.
    if (mCurrentQuestion != null) {
      Utils.getDefaultDialog(this, getString(R.string.report_question_message), new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          reportQuestion(reason);
        }
      });
    }
  }

  /**
   * Confirms only while a question is shown; the chosen category id goes on to suggestCategory.
   */
  private void showSuggestCategoryDialog(final int cid) {
    if (mCurrentQuestion != null) {
      Utils.getDefaultDialog(this, getString(R.string.report_question_suggest_category_message), new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          suggestCategory(cid);
        }
      });
    }
  }

  /**
   * Closes the popup and sends qid and cid as a query string. Success shows the report toast;
   * failure only closes the dialog.
   */
  private void suggestCategory(int cid) {
    mReportPopupWindow.closePopupWindow();
    final Dialog reportQuestionDialog = Utils.ShowDialog(this, getString(R.string.reporting));
    String params = "qid=" + mCurrentQuestion.qid + "&cid=" + cid;
    DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_CATEGORY_SUGGEST, params, new AsyncDataCallback() {

      @Override
      public void execute(Object data) {
        if (MainVoteActivity.this != null && !MainVoteActivity.this.isFinishing()) {
          reportQuestionDialog.cancel();
        }

        Utils.showToastInfo(MainVoteActivity.this, R.string.report_success);
      }

      @Override
      public void error(String msg) {
        if (MainVoteActivity.this != null && !MainVoteActivity.this.isFinishing()) {
          reportQuestionDialog.cancel();
        }

      }

    });
  }

  /** 举报问题 */
  private void reportQuestion(int reason) {
    // On success single mode finishes, a friend question leaves the list and the list shows, and
    // for a public question the overlay is toggled and the next question requested; errors show
    // the server message.
    mReportPopupWindow.closePopupWindow();
    final Dialog reportQuestionDialog = Utils.ShowDialog(this, getString(R.string.reporting));
    String params = "qid=" + mCurrentQuestion.qid + "&reason=" + reason;
    DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_REPORT, params, new AsyncDataCallback() {

      @Override
      public void execute(Object data) {
        reportQuestionDialog.cancel();
        Utils.showToastInfo(MainVoteActivity.this, R.string.report_success);
        if (isAnsweSingleQuestion) {
          finish();
        } else {
          if (mCurrentQuestion.isFriendQuestion) {
            mFriendsQuestionAdapter.removeData(mCurrentQuestion);
            showFriendQuestionListPage();
          } else {
            toggleShowQuestionOverlayView();
            mQuestionCache.popQuestion(MainVoteActivity.this);
          }
        }
      }

      @Override
      public void error(String msg) {
        reportQuestionDialog.cancel();
        Utils.showToastInfo(MainVoteActivity.this, msg);
      }
    });
  }

  /**
   * 从服务器获取好友提问
   * 
   * @param dialog
   */
  private void requestFriendsQuestion(final Dialog dialog) {
    // Fetches friend questions, fills the adapter and opens the friend page when data arrives; the
    // dialog is cancelled and the counts updated whatever the outcome.
    LoginUserInfo.getInstance().requestFriendsQuestion(this, new Handler() {

      @Override
      public void handleMessage(Message msg) {
        if (msg != null) {
          if (msg.obj != null) {
            QuestionsResponseData questionsResponseData = (QuestionsResponseData) msg.obj;

            mFriendsQuestionAdapter.setData(questionsResponseData);

            // 显示好友问题界面
            showFriendQuestionListPage();
          }
        }

        if (dialog != null) {
          dialog.cancel();
        }

        updateFriendQuestionCountViews();
      }
    }, true);
  }

  /**
   * 刷新好友问题界面时从服务器获取数据
   * 
   * @param isActiveRefresh 是否由激活方式对更新数据
   */
  public void refreshFriendQuestionPage(final boolean isActiveRefresh) {

    // Unlike requestFriendsQuestion, this only replaces the data and counts and leaves the current
    // page; isActiveRefresh is passed straight to LoginUserInfo.
    LoginUserInfo.getInstance().requestFriendsQuestion(this, new Handler() {

      @Override
      public void handleMessage(Message msg) {
        if (msg != null) {
          if (msg.obj != null) {
            QuestionsResponseData questionsResponseData = (QuestionsResponseData) msg.obj;

            mFriendsQuestionAdapter.setData(questionsResponseData);

            updateFriendQuestionCountViews();
          }
        }
      }
    }, isActiveRefresh);
  }

  /**
   * 判断当前是否处于好友问题界面
   * 
   * @return
   */
  public boolean isOnFriendQuestionPage() {
    return mViewFlipper.getDisplayedChild() == FRIEND_QUESTION_PAGE_INDEX;
  }

  /** 更新跟好友问题相关的控件 */
  private void updateFriendQuestionCountViews() {
    // 更新好友问题界面
    String text = getString(R.string.friend_question_number_prompt);
    // The header shows the formatted count when at least one question exists, otherwise a
    // no-questions text. A parent activity is cast to MainActivity for its badge, and the badge on
    // this screen appears only on the vote page.
    int friendQuestionTotalCount = LoginUserInfo.getInstance().getFriendQuestionCount();
    if (friendQuestionTotalCount >= 1) {
      mFrendQuestionTotalCount.setText(String.format(text, LoginUserInfo.getInstance().getFriendQuestionCount()));
    } else {
      mFrendQuestionTotalCount.setText(R.string.vote_firendsquestionpage_notFriendsquestionsText);
    }

    // 更新提示数据
    if (getParent() != null) {
      MainActivity mainActivity = (MainActivity) getParent();
      mainActivity.updateVoteNotificationCount(LoginUserInfo.getInstance().getFriendQuestionCount());
    }

    if (LoginUserInfo.getInstance().getFriendQuestionCount() > 0 && mViewFlipper.getDisplayedChild() == VOTE_PAGE_INDEX) {
      mFiendQuestionNotificationLayout.setVisibility(View.VISIBLE);
      mFriendQuestinCountNotificationView.setText(String.valueOf(LoginUserInfo.getInstance().getFriendQuestionCount()));
    } else {
      mFiendQuestionNotificationLayout.setVisibility(View.GONE);
    }
  }

  /** 删除好友问题，同时更新数据源的数据 */
  private void deleteFriendQuestions(final Set<QuestionInfoData> questionInfoDatas) {
    if (questionInfoDatas == null || questionInfoDatas.isEmpty()) {
      Utils.showToastInfo(MainVoteActivity.this, R.string.noSelectDeleteFriendQuestionPrompt);
    } else {
      final Dialog deleteDialog = Utils.ShowDialog(this, getString(R.string.deleteingFriendQuestion));
      StringBuilder sb = new StringBuilder();
      for (QuestionInfoData questionInfoData : questionInfoDatas) {
        // Joins ids with commas and drops the trailing one; the set is non-empty on this branch.
        // Example: qids 12 and 35 give qids=12,35, in the set's iteration order.
        sb.append(questionInfoData.qid).append(",");
      }
      sb.deleteCharAt(sb.length() - 1);
      String params = "qids=" + sb.toString();
      DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_FRIEND_QUESTION_DELETE, params, new AsyncDataCallback() {
        @Override
        public void execute(Object data) {
          // 删除成功后，更新显示
          deleteDialog.cancel();
          // 更新数据源
          mFriendsQuestionAdapter.removeData(questionInfoDatas);
          // Leaving delete mode also clears the selection and the header box.
          mFriendsQuestionAdapter.toggleDeleteMode();
          // 提示成功
          Utils.showToastInfo(MainVoteActivity.this, getString(R.string.all_friends_deleted));
        }

        @Override
        public void error(String msg) {
          deleteDialog.cancel();
          Utils.showToastInfo(MainVoteActivity.this, msg);
        }
      });
    }
  }

  /**
   * Row views of one friend question plus the question they show; parentView carries the holder as
   * its tag for _friendQuestionClickListener.
   */
  private static class FriendQuestionViewHolder {
    View parentView;
    View checkBoxLayout;
    CheckBox itemCheckBox;
    TextView friendName;
    TextView friendGender;
    TextView questionContent;
    WebImageViewEnhanceView friendPhoto;
    View directQuestionView;
    QuestionInfoData itemQuestionInfoData;
  }

  /**
   * Friend question list with a delete mode; deleteQuestions holds the ticked rows, and the
   * constructor adds a select-all header to mFriendQuestionsListView, which therefore has to exist
   * before the adapter is built.
   */
  private class FriendQuestionsAdapter extends RefreshLoadMoreListAdapter<QuestionInfoData> {

    public boolean isDeleteMode;
    public Set<QuestionInfoData> deleteQuestions;
    private CheckBox checkBox;
    private View mSelectAllView;

    public FriendQuestionsAdapter() {
      super();
      deleteQuestions = new HashSet<QuestionInfoData>();
      View reverSelectView = getLayoutInflater().inflate(R.layout.rever_checkbox_item_view, null);
      checkBox = (CheckBox) reverSelectView.findViewById(R.id.reverseSelectCheckBox);
      mSelectAllView = reverSelectView.findViewById(R.id.rever_checkbox_layout);
      mSelectAllView.setOnClickListener(_friendQuestionClickListener);
      checkBox.setChecked(false);
      // The header box is not clickable itself; its layout takes the taps and sets it.
      checkBox.setClickable(false);
      mSelectAllView.setVisibility(View.GONE);
      mFriendQuestionsListView.addHeaderView(reverSelectView);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final QuestionInfoData questionInfoData = getItem(position);

      FriendQuestionViewHolder viewHolder;

      // Holders live under R.id.tag_id, and a recycled view without one is inflated again; every
      // new holder is also added to viewHolderList.
      if (convertView == null || convertView.getTag(R.id.tag_id) == null) {
        convertView = getLayoutInflater().inflate(R.layout.friend_friendquestion_item, null);
        viewHolder = new FriendQuestionViewHolder();
        viewHolder.parentView = convertView.findViewById(R.id.firendquestion_item_parentView);
        viewHolder.checkBoxLayout = convertView.findViewById(R.id.friendQuestion_item_deleteCheckboxLayout);
        viewHolder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.friendQuestion_item_deleteCheckbox);
        viewHolder.directQuestionView = convertView.findViewById(R.id.friend_question_item_directQuestion_view);
        viewHolder.friendPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.friend_friendquestion_itemPhoto);
        viewHolder.friendName = (TextView) convertView.findViewById(R.id.friend_name);
        viewHolder.friendGender = (TextView) convertView.findViewById(R.id.friendGender);
        viewHolder.questionContent = (TextView) convertView.findViewById(R.id.friendquestion_content);
        viewHolder.itemCheckBox.setClickable(false);
        convertView.setTag(R.id.tag_id, viewHolder);
        viewHolderList.add(viewHolder);
      } else {
        viewHolder = (FriendQuestionViewHolder) convertView.getTag(R.id.tag_id);
      }

      viewHolder.friendName.setText(questionInfoData.user.name);
      viewHolder.friendName.setTag(questionInfoData.user);
      viewHolder.friendName.setOnClickListener(_viewClickListener);

      viewHolder.questionContent.setText(SmileyParser.getInstance().parseContent(MainVoteActivity.this, questionInfoData.getText()));
      viewHolder.directQuestionView.setVisibility(questionInfoData.direct_question ? View.VISIBLE : View.GONE);
      viewHolder.itemQuestionInfoData = questionInfoData;
      viewHolder.parentView.setOnClickListener(_friendQuestionClickListener);
      viewHolder.parentView.setTag(viewHolder);

      // Delete mode shows each checkbox with its state from deleteQuestions and makes the author
      // name unclickable; normal mode hides the boxes and restores name taps.
      if (isDeleteMode) {
        viewHolder.checkBoxLayout.setVisibility(View.VISIBLE);
        viewHolder.itemCheckBox.setChecked(deleteQuestions.contains(questionInfoData));
        viewHolder.friendName.setClickable(false);
      } else {
        viewHolder.checkBoxLayout.setVisibility(View.GONE);
        viewHolder.itemCheckBox.setChecked(false);
        viewHolder.friendName.setClickable(true);
      }

      if (questionInfoData.images.small != null) {
        viewHolder.friendPhoto.loadImage(questionInfoData.images.middle);
      }
      viewHolder.friendGender.setText((questionInfoData.user.gender == Gender.FEMALE.ordinal()) ? getString(R.string.gender_woman) : getString(R.string.gender_man));
      return convertView;
    }

    /**
     * Flips delete mode and clears the selection and header box. Header icons and the select-all
     * row change only when the parent is a MainActivity, whose delete view is switched as well;
     * the list redraws in either case.
     */
    public void toggleDeleteMode() {
      isDeleteMode = !isDeleteMode;

      mFriendsQuestionAdapter.deleteQuestions.clear();

      mFriendsQuestionAdapter.checkBox.setChecked(false);

      MainActivity mainActivity = (MainActivity) getParent();
      if (mainActivity != null) {
        mainActivity.switchVisiableDeleteView();
        if (isDeleteMode) {
          mVoteRightBtn.setBackgroundResource(R.drawable.icon_delete_press_2x);
          mVoteRightBtnLayout.setBackgroundResource(R.drawable.bg_mat_m12_s_42x);
          mFriendQuestionAnswerPublicQuestionLayout.setVisibility(View.GONE);
          mSelectAllView.setVisibility(View.VISIBLE);
        } else {
          mVoteRightBtn.setBackgroundResource(R.drawable.icon_delete_2x);
          mVoteRightBtnLayout.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);
          mFriendQuestionAnswerPublicQuestionLayout.setVisibility(View.VISIBLE);
          mSelectAllView.setVisibility(View.GONE);
        }
      }

      notifyDataSetChanged();
    }

    /**
     * Refresh and load-more requests do nothing in this adapter; data arrives through setData.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void loadMore() {
    }

    /**
     * Ticks every loaded question; the header box is set by the caller.
     */
    public void selectAll() {
      deleteQuestions.addAll(getData());
      notifyDataSetChanged();
    }

    public void clearAllSelected() {
      deleteQuestions.clear();
      notifyDataSetChanged();
    }

    /**
     * A null response or question list replaces the data with an empty list.
     */
    public void setData(QuestionsResponseData questionsResponseData) {
      if (questionsResponseData != null && questionsResponseData.questions != null) {
        setData(questionsResponseData.questions);
        notifyDataSetChanged();
      } else {
        setData(new ArrayList<QuestionInfoData>());
      }
    }

    /**
     * 批量删除数据
     * 
     * @param questionInfoDatas
     */
    public void removeData(Set<QuestionInfoData> questionInfoDatas) {
      // Removes the questions from LoginUserInfo and from this list, then refreshes the count
      // views so the header and badges follow.
      LoginUserInfo.getInstance().removeFriendQuestions(questionInfoDatas);
      getData().removeAll(questionInfoDatas);
      notifyDataSetChanged();
      // 更新好友问题数量视图布局
      updateFriendQuestionCountViews();
    }

    /**
     * 删除数据
     * 
     * @param questionInfoData
     */
    public void removeData(QuestionInfoData questionInfoData) {
      // Same steps for one question, used after it has been answered or reported.
      getData().remove(questionInfoData);
      LoginUserInfo.getInstance().removeFriendQuestion(questionInfoData);
      notifyDataSetChanged();
      // 更新好友问题数量视图布局
      updateFriendQuestionCountViews();
    }
  }

  /** 举报问题列表适配器 */
  private class MarkersListAdapter extends BaseAdapter {
    /** 数据源列表 */
    private List<MarkerReasonData> markerReasons = new ArrayList<MarkerReasonData>();

    @Override
    public int getCount() {
      return markerReasons.size();
    }

    @Override
    public MarkerReasonData getItem(int position) {
      return markerReasons.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public boolean isEmpty() {
      return markerReasons.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      MarkerReasonViewHolder viewHolder;
      // Each row button takes its MarkerReasonData as tag for _viewClickListener.
      if (convertView == null) {
        convertView = LayoutInflater.from(MainVoteActivity.this).inflate(R.layout.marker_reason_item, null);
        viewHolder = new MarkerReasonViewHolder();
        viewHolder.itemView = (Button) convertView.findViewById(R.id.marker_reason_itemView);
        viewHolder.itemView.setOnClickListener(_viewClickListener);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (MarkerReasonViewHolder) convertView.getTag();
      }

      MarkerReasonData reasonData = getItem(position);
      viewHolder.itemView.setText(reasonData.reason);
      viewHolder.itemView.setTag(reasonData);
      return convertView;
    }

    /**
     * 向数据源中添加举报问题内容数据
     * 
     * @param markersReasonData
     */
    public void addMarkerReasonsData(List<MarkerReasonData> markersReasonData) {
      // The page switches to the reason list even when no reasons arrived.
      if (markersReasonData != null && !markersReasonData.isEmpty()) {
        markerReasons.addAll(markersReasonData);
        notifyDataSetChanged();
      }
      switchrReportViewFlipperByIndex(REPORT_REPORT_CONTENT_PAGE_INDEX);
    }

    /** 从网络获取内容 */
    public void requestMarkerReason() {
      // A message without a response object leaves the list empty and the page unchanged, so the
      // next tap fetches again.
      MarkerReasonDataHelper.getInstance().getMarkerReasons(MainVoteActivity.this, new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (msg != null && msg.obj != null) {
            MarkerReasonResponseData markerReasonResponseData = (MarkerReasonResponseData) msg.obj;
            addMarkerReasonsData(markerReasonResponseData.markers);
          }
        }
      });
    }

    private class MarkerReasonViewHolder {
      public Button itemView;
    }

  }

  /** 问题类型Adapter */
  private class CategoriesAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Last category response; its request_error flag decides in getView whether row state is
     * rebuilt from selectCategoriesIds.
     */
    private CategoriesResponseData categoriesResponseData;// 问题类型
    /**
     * Ids of ticked categories, kept in step with each category's selected flag by
     * checkedChangeListener, selectedAll and unSelectedAll; filterQuestionsByCategories and
     * onResume read it.
     */
    private Set<Integer> selectCategoriesIds;// 选择的类型集合
    private View reverCheckBoxView;
    private CheckBox selectAllCheckbox;
    private ListView listview;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The holder is reached through the checkbox tag, refreshed in every getView so a recycled
        // box updates the category now bound to it. Each change updates the category flag, the id
        // set and the select-all box.
        ViewHolder viewHolder = (ViewHolder) buttonView.getTag();

        if (viewHolder != null && viewHolder.categroy != null) {
          viewHolder.categroy.selected = viewHolder.checkbox.isChecked();

          if (viewHolder.categroy.selected) {
            selectCategoriesIds.add(viewHolder.categroy.cid);
          } else {
            selectCategoriesIds.remove(viewHolder.categroy.cid);
          }

          selectAllCheckbox.setChecked(!haveUnSelect());
        }
      }
    };

    private List<QuestionCategoryInfoData> categoryInfoDatas;

    /**
     * Prepares the select-all header but adds it to the list only when categories arrive in
     * addCategories.
     */
    public CategoriesAdapter(ListView listView) {
      categoryInfoDatas = new ArrayList<QuestionCategoryInfoData>();
      selectCategoriesIds = new HashSet<Integer>();

      // 设置顶部选择栏
      listview = listView;
      reverCheckBoxView = getLayoutInflater().inflate(R.layout.rever_checkbox_item_view, null);
      selectAllCheckbox = (CheckBox) reverCheckBoxView.findViewById(R.id.reverseSelectCheckBox);
      selectAllCheckbox.setClickable(false);

      reverCheckBoxView.findViewById(R.id.rever_checkbox_layout).setOnClickListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;

      // 如果转化的视图为空或者转化的视图的Tag信息是不正确的话，那么就要重新修改这个转化的视图信息
      if (convertView == null || convertView.getTag() == null) {
        convertView = LayoutInflater.from(MainVoteActivity.this).inflate(R.layout.category_item, null);

        viewHolder = new ViewHolder();
        viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.category_item_checkBox);
        viewHolder.itemParentLayout = convertView.findViewById(R.id.category_itemParentLayout);
        // 重新赋值监听事件
        viewHolder.checkbox.setOnCheckedChangeListener(checkedChangeListener);
        // Boxes are not clickable themselves; the whole row toggles them through onClick, which
        // then fires checkedChangeListener.
        viewHolder.checkbox.setClickable(false);
        viewHolder.itemParentLayout.setOnClickListener(this);

        // 把viewHolde信息重新配置到itemParentLayout和convertViw上
        viewHolder.itemParentLayout.setTag(viewHolder);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      // 重新刷新checkedChange监听中的数据信息
      viewHolder.checkbox.setTag(viewHolder);

      // 重新定义视图的状态
      QuestionCategoryInfoData categroy = getItem(position);

      viewHolder.categroy = categroy;

      viewHolder.checkbox.setText(categroy.name);
      // 更新使用用户本地修改的数据
      if (categoriesResponseData != null && categoriesResponseData.request_error) {
        // For a response flagged request_error, the row state is taken from selectCategoriesIds
        // instead of the flag stored on the category.
        categroy.selected = selectCategoriesIds.contains(categroy.cid);
      }
      // setChecked fires checkedChangeListener when the state changes, which keeps the id set and
      // the header box in step.
      viewHolder.checkbox.setChecked(categroy.selected);

      return convertView;
    }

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

    /** 是否还有没选中的项 */
    public boolean haveUnSelect() {
      // Returns true at the first unselected category; an empty list gives false, so the header
      // reads as all selected.
      boolean haveUnSelect = false;

      for (QuestionCategoryInfoData eachQuestionCategory : categoryInfoDatas) {
        if (!eachQuestionCategory.selected) {
          haveUnSelect = true;
          break;
        }
      }
      return haveUnSelect;
    }

    /** 选择所有的项 */
    public void selectedAll() {
      // Marks every category and adds its id; rebinding the rows then checks their boxes.
      for (QuestionCategoryInfoData eachCategoryInfoData : categoryInfoDatas) {
        eachCategoryInfoData.selected = true;
        selectCategoriesIds.add(eachCategoryInfoData.cid);
      }
      notifyDataSetChanged();
    }

    /** 取消选择所有项 */
    public void unSelectedAll() {
      for (QuestionCategoryInfoData eachCategoryInfoData : categoryInfoDatas) {
        eachCategoryInfoData.selected = false;
        selectCategoriesIds.remove(eachCategoryInfoData.cid);
      }
      notifyDataSetChanged();
    }

    /**
     * 加载提问和回答问题的问题类别选则
     * 
     * @param isShowCategoris 加载完成后是否显示类别选择界面
     * @param isShowDialog 是否显示加载对话框
     */
    public void addCategories(final boolean isShowCategoris, final boolean isShowDialog) {

      // Fetches categories through CategoriesHelper; isShowDialog is passed along, and
      // isShowCategoris opens the panel after the data is in place.
      CategoriesHelper.getInstance().getCategories(MainVoteActivity.this, new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (msg != null) {
            if (msg.obj != null) {
              categoriesResponseData = (CategoriesResponseData) msg.obj;

              // 根据用户性别调整默认选中的类型
              if (categoriesResponseData.request_error) {
                // Only for a response flagged request_error and a known user: the default
                // selection drops id 3 for female users and id 4 for everyone else.
                if (loginUserInfo != null && categoriesResponseData.selected != null) {
                  if (loginUserInfo.gender == Gender.FEMALE.ordinal()) {
                    categoriesResponseData.selected.remove(Integer.valueOf(3));
                  } else {
                    categoriesResponseData.selected.remove(Integer.valueOf(4));
                  }
                }
              }

              // 设置顶部选择栏
              if (listview != null) {
                // The header and adapter are attached on each successful response, not in the
                // constructor.
                listview.addHeaderView(reverCheckBoxView);
                listview.setAdapter(CategoriesAdapter.this);
              }

              // Categories are replaced, while the default selected ids are added to
              // selectCategoriesIds without clearing earlier picks.
              categoryInfoDatas.clear();
              categoryInfoDatas.addAll(categoriesResponseData.categories);

              if (categoriesResponseData.selected != null) {
                selectCategoriesIds.addAll(categoriesResponseData.selected);
              }
              notifyDataSetChanged();

              if (isShowCategoris) {
                toggleShowView(mcategoriesParentView);
              }
            }
          }
        }
      }, isShowDialog);
    }

    @Override
    public void onClick(View v) {
      ViewHolder holder;
      // A row tap toggles its checkbox; a header tap toggles select-all and selects or clears
      // every category to match.
      switch (v.getId()) {
        case R.id.category_itemParentLayout:
          holder = (ViewHolder) v.getTag();
          holder.checkbox.toggle();

          break;
        case R.id.rever_checkbox_layout:
          selectAllCheckbox.toggle();
          if (selectAllCheckbox.isChecked()) {
            selectedAll();
          } else {
            unSelectedAll();
          }
          break;
      }
    }

    public class ViewHolder {
      public QuestionCategoryInfoData categroy;
      public CheckBox checkbox;
      public View itemParentLayout;
    }
  }

  /** 举报类别列表适配器 */
  private class ReportAdapter extends BaseAdapter {
    /** 问题类别数据源 */
    private List<QuestionCategoryInfoData> categoryInfoDatas;

    /**
     * Category list for the suggest-category page, filled by requestQuestionCategories.
     */
    public ReportAdapter() {
      categoryInfoDatas = new ArrayList<QuestionCategoryInfoData>();
    }

    @Override
    public int getCount() {
      return categoryInfoDatas.size();
    }

    @Override
    public QuestionCategoryInfoData getItem(int position) {
      return categoryInfoDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ReportCategoryItemViewHolder viewHolder;
      if (convertView == null) {
        viewHolder = new ReportCategoryItemViewHolder();
        convertView = LayoutInflater.from(MainVoteActivity.this).inflate(R.layout.report_category_item, null);
        viewHolder.textView = (TextView) convertView.findViewById(R.id.report_categoryitem_textView);
        viewHolder.textView.setOnClickListener(_viewClickListener);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ReportCategoryItemViewHolder) convertView.getTag();
      }

      viewHolder.textView.setText(getItem(position).name);
      // The category id goes into the tag for the confirmation dialog in _viewClickListener.
      viewHolder.textView.setTag(getItem(position).cid);
      return convertView;
    }

    /** 从网络获取问题类别选项 */
    public void requestQuestionCategories() {
      // Loads only while empty; a missing or empty category list leaves the page unchanged, so the
      // next tap tries again.
      if (categoryInfoDatas.isEmpty()) {
        CategoriesHelper.getInstance().getCategories(MainVoteActivity.this, new Handler() {
          @Override
          public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
              CategoriesResponseData categoriesResponseData = (CategoriesResponseData) msg.obj;
              if (categoriesResponseData.categories != null && !categoriesResponseData.categories.isEmpty()) {
                categoryInfoDatas.clear();
                categoryInfoDatas.addAll(categoriesResponseData.categories);
                notifyDataSetChanged();
                switchrReportViewFlipperByIndex(REPORT_REPORT_CATEGORY_PAGE_INDEX);
              }
            }
          }
        }, true);
      }
    }

    private class ReportCategoryItemViewHolder {
      public TextView textView;
    }
  }

  /**************************
   * SmileyDisplayer回调函数
   **************************/
  /**
   * 布局尺寸变化时的回调函数
   */
  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    // A shrinking height hides the smiley panel in a posted task and raises the comment area; an
    // equal or growing height lowers it again unless the smiley panel is still visible.
    if (oldh > h) {
      if (mSmileyDisplayer != null) {
        mSmileyDisplayer.post(new Runnable() {

          @Override
          public void run() {
            mSmileyDisplayer.setVisibility(View.GONE);
          }
        });
      }
      upspringEditTextCallback(true);
    } else if (mSmileyDisplayer == null || mSmileyDisplayer.getVisibility() == View.GONE) {
      upspringEditTextCallback(false);
    }
  }

  /**
   * 表情选项没了之后调用
   */
  @Override
  public void smileyDisplayerDismissCallback() {
    // Closing the smiley panel lowers the comment area.
    upspringEditTextCallback(false);
  }

  @Override
  public void onClickItem(int position) {
  }

  /**
   * 表情选项显示时调用
   */
  @Override
  public void smileyDisplayerShowCallback() {
    // Opening the smiley panel raises the comment area.
    upspringEditTextCallback(true);
  }

  /**
   * Set when raising collapsed the category line, so lowering reopens it only in that case.
   */
  boolean isUnfoldCategoryView;

  /**
   * 表情选项弹出或者表情选项退出，键盘弹出或者键盘退出时调用
   * 
   * @param isUpspring true为弹起或者显示，false为归位或者隐藏
   */
  private void upspringEditTextCallback(boolean isUpspring) {
    // Raising collapses the category line, removes the top layer's bottom margin and, in a posted
    // task, hides MainActivity's bottom options and the anonymous row and sets the smiley button
    // icon. Lowering reverses these with a bottom margin of 5dp in single mode or 50dp otherwise,
    // and keeps the bottom options hidden while the smiley panel shows.
    if (isUpspring) {

      if (mQuestionCategoryTextView.getVisibility() == View.VISIBLE) {
        toggleShowQuestionCategoryView();
        isUnfoldCategoryView = true;
      }

      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTopTopLayer.getLayoutParams();
      params.setMargins(0, 0, 0, 0);
      // Posted so the work runs later on the UI thread; requestLayout then applies the changed
      // margin.
      mTopTopLayer.post(new Runnable() {
        public void run() {

          if (getParent() instanceof MainActivity) {
            ((MainActivity) getParent()).getBottomOptionsView().setVisibility(View.GONE);
          }
          if (mSmileyDisplayer != null && mSmileyDisplayer.isShowing()) {
            mExpressionButton.setBackgroundResource(R.drawable.icon_jianp_1_2x);
          } else {
            mExpressionButton.setBackgroundResource(R.drawable.icon_happy_1_2x);
          }

          mTopTopLayer.requestLayout();
          mAnonymousLayout.setVisibility(View.GONE);
        }
      });
    } else {

      if (isUnfoldCategoryView) {
        isUnfoldCategoryView = false;
        if (mQuestionCategoryTextView.getVisibility() == View.GONE) {
          toggleShowQuestionCategoryView();
        }
      }

      if (getParent() instanceof MainActivity && (mSmileyDisplayer == null || !mSmileyDisplayer.isShowing())) {
        ((MainActivity) getParent()).getBottomOptionsView().setVisibility(View.VISIBLE);
      }

      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTopTopLayer.getLayoutParams();
      params.setMargins(0, 0, 0, (isAnsweSingleQuestion) ? Utils.dip2px(MainVoteActivity.this, 5) : Utils.dip2px(MainVoteActivity.this, 50));

      mTopTopLayer.post(new Runnable() {
        public void run() {
          if (mSmileyDisplayer != null && mSmileyDisplayer.isShowing()) {
            mExpressionButton.setBackgroundResource(R.drawable.icon_jianp_1_2x);
          } else {
            mExpressionButton.setBackgroundResource(R.drawable.icon_happy_1_2x);
          }

          mAnonymousLayout.setVisibility(View.VISIBLE);

          mTopTopLayer.requestLayout();
        }
      });
    }
  }
}
