/*
 * Shows one question as a list header (image, text, vote figures, author, share control, star
 * prompt or ad banner) above a paged list of its answers, and lets the viewer expand the text,
 * share the question, star or swipe-delete answers and open conversations. The question comes
 * either as a serialized QuestionInfoData under "DATA" or, from a notification, as an
 * ExtraInfoData whose qid is fetched first; both paths then call requestQuestionAnswers, which
 * feeds pages into MyQuestionViewListViewAdapter. One click listener dispatches on view id, and
 * row views carry their position, ViewHolder or user in view tags. mCurrentQuestionInfo is shared
 * state that network callbacks, the adapter, notifications and ConversationActivity results
 * replace or change, and finish hands it back to the caller.
 */
package com.telvovex.activites;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.common.ExchangeConstants;
import com.es.controller.ExchangeDataService;
import com.es.view.ExchangeViewManager;
import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.ContactManager;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.AnimationFactory;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.entity.ContactDetail;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.AnswersResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.GestureDetectorFrameLayout;
import com.telvovex.view.GestureMoveCallBack;
import com.telvovex.view.PopupWindowExpand;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends ListActivity, so getListView returns the layout's list, which is cast to
 * RefreshLoadMoreListView wherever paging hooks are needed.
 */
public class QuestionCommentsActivity extends ListActivity {
    /**
     * Header row inflated from myquestion_info_first_item and added to the list, so most header
     * fields below are looked up inside it rather than in the activity layout.
     */
    private View firstItemView;
    private MyQuestionViewListViewAdapter mListViewAdapter;
    private TextView mMyQuestionAnserToalCount;
    private TextView mMyQuestionCategory;
    private TextView mMyQuestionCotent;
    private WebImageViewEnhanceView mMyQuestionImage;
    private TextView mMyQuestionNegativeActionPercent;
    private TextView mMyQuestionNeutralToalCount;
    private TextView mMyQuestionPositiveActionPercent;
    /**
     * Null until the intent or the notification fetch supplies it; most handlers check for null,
     * and refreshes and conversation results replace the whole object.
     */
    private QuestionInfoData mCurrentQuestionInfo;
    private PopupWindowExpand mShareQuestionWindow;
    private View mShareQuestionWindowView;
    private View mShareQuestionWindowViewBackBtn;
    private View mShareQuestionWindowViewKaixinBtn;
    private View mShareQuestionWindowViewRenRenBtn;
    private View mShareQuestionWindowViewSinaBtn;
    private View mShareQuestionWindowViewTencentBtn;
    private View mRefreshBtn;
    private TextView mQuestionAuthor;
    private View mShareLayout;
    private TextView mThirtyName;
    private View mThirtyIcon;
    /**
     * Filled through a Handler by getLocalBindingData; while it is null, every share path ends in
     * the "unbound account" toast.
     */
    private LoginUserBindingInfo mLoginUsreBindingInfo;
    private TextView mTitle;
    private View mStarView;
    private TextView mQuestionPoints;
    /**
     * Screen width in pixels, taken from index 0 of Utils.getScreenSize; used as the right edge
     * where the star animation starts.
     */
    private int screenWidth;
    private View mAddStarPromptView;
    private ViewGroup mAdBanner;
    private View mArrowsView;
    private View mQuestionPointsLayout;
    /**
     * Every ViewHolder that getView creates is appended here so onDestroy can reset each row
     * photo; recycled rows reuse their holder and add nothing.
     */
    private List<ViewHolder> viewHolderList;
    /**
     * Boolean intent extra read with the notification ExtraInfoData; when true,
     * ConversationActivity is opened at once and the loading dialog is skipped.
     */
    public static final String START_CONVERSATIONACTIVITY_FLAG = "open_conversation_activity_flag";
    /**
     * Set only on the notification path when no conversation is opened; cancelled by addDatas, by
     * the error callbacks, or when the question fetch returns null.
     */
    private Dialog loadNotificationQuestionDialog;
    public final static String OBATIN_QUESTION_FLAG = "obatin_question_flag";
    /**
     * Registered in onStart and removed in onStop, so notifications reach this screen only while
     * it is visible.
     */
    private NotificationReceiver notificationReceiver;
    /**
     * Passed to loadPortraitImage in the slot that otherwise takes the answerer's gender, for rows
     * that show a phone contact.
     */
    private int Type_MobileNoPhoto = 2;

    /**
     * initComponents must run before getIntentData, because the intent path fills header views and
     * reads the adapter's page size and page number.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_details);

        MobclickAgent.onError(this);
        initComponents();
        getIntentData();
        // getView appends to this list, so it has to exist before any answer row is bound.
        viewHolderList = new ArrayList<>();
        ((RefreshLoadMoreListView) getListView())
                .setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public void loadMore() {
                        // The adapter raises its page number and asks for the next page of
                        // answers.
                        mListViewAdapter.loadMore();
                    }
                });
    }

    /**
     * Request code for every ConversationActivity launch; onActivityResult acts only on this code,
     * so results from goWeb's request code 2 are ignored.
     */
    public static final int TO_CONVERSATION_REQUESTCODE = 100;

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the removal in onStop; the receiver object itself is built once in
        // initComponents.
        NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Calls resetImageView on every row photo ever inflated and on the header image after the
     * activity is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (ViewHolder viewHolder : viewHolderList) {
            if (viewHolder.answerPhoto != null) {
                viewHolder.answerPhoto.resetImageView();
            }
        }

        mMyQuestionImage.resetImageView();
    }

    /**
     * Before leaving, recounts updated_comments as the number of loaded answers that still have
     * new replies; for example three loaded answers with two flagged by hasNewReplies give 2. With
     * no loaded answers, the value is left as it was.
     */
    @Override
    public void finish() {
        if (mCurrentQuestionInfo != null) {
            List<AnswerInfoData> answerInfoDatas = mListViewAdapter.getData();
            if (answerInfoDatas.size() > 0) {
                mCurrentQuestionInfo.updated_comments = 0;
                for (int index = 0; index < answerInfoDatas.size(); index++) {
                    AnswerInfoData eachAnswerData = answerInfoDatas.get(index);
                    if (eachAnswerData.hasNewReplies()) {
                        mCurrentQuestionInfo.updated_comments++;
                    }
                }
            }
        }

        // The caller always receives result code 1 with the question under "DATA", which is a null
        // extra if no question was ever loaded.
        Intent intent = new Intent();
        intent.putExtra("DATA", mCurrentQuestionInfo);
        setResult(1, intent);
        super.finish();
    }

    /**
     * ConversationActivity returns the whole question; it is taken over only when it carries an
     * answer, and that answer replaces its row in the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TO_CONVERSATION_REQUESTCODE && data != null) {
            QuestionInfoData question = (QuestionInfoData) data.getSerializableExtra("DATA");
            if (question != null && question.answer != null) {
                mCurrentQuestionInfo = question;
                mListViewAdapter.replaceItemData(question.answer);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses between the two start paths: a full question under "DATA", or a notification
     * ExtraInfoData under "EXTRA_DATA" that needs a fetch by qid. If neither extra is present,
     * nothing is loaded.
     */
    private void getIntentData() {
        mCurrentQuestionInfo = (QuestionInfoData) getIntent().getSerializableExtra("DATA");
        if (mCurrentQuestionInfo != null) {
            showMyQuestionInfoByQuestionInfo();
            // The dialog is passed on so requestQuestionAnswers cancels it when the first page
            // arrives or fails.
            requestQuestionAnswers(mCurrentQuestionInfo.qid, Utils.ShowDialog(this, getString(R.string.loding_comment)));
        } else {
            ExtraInfoData notificationExtraInfoData = (ExtraInfoData) getIntent().getParcelableExtra("EXTRA_DATA");

            if (notificationExtraInfoData != null) {
                boolean isStartConversationActivity = getIntent().getBooleanExtra(START_CONVERSATIONACTIVITY_FLAG, false);
                if (!isStartConversationActivity) {
                    loadNotificationQuestionDialog = Utils.ShowDialog(this, getString(R.string.notificaiton_geting));
                }

                // The question is fetched whether or not the conversation opens, so the list is
                // ready when the user returns from ConversationActivity.
                requestQuestionInfoData(notificationExtraInfoData.qid);

                if (isStartConversationActivity) {
                    Intent intent = new Intent(this, ConversationActivity.class);

                    intent.putExtra("EXTRA_DATA", notificationExtraInfoData);
                    startActivityForResult(intent, TO_CONVERSATION_REQUESTCODE);
                }
            }
        }
    }

    /**
     * Fetches one question by qid, shows it in the header and then requests its first page of
     * answers with no dialog; the notification dialog is cancelled later by addDatas or by an
     * error callback.
     */
    public void requestQuestionInfoData(long qid) {
        DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_GET,
                "qid=" + qid, new AsyncDataCallback() {
                    @Override
                    public void execute(Object obj) {
                        if (obj != null) {
                            mCurrentQuestionInfo = (QuestionInfoData) obj;
                            showMyQuestionInfoByQuestionInfo();
                            requestQuestionAnswers(mCurrentQuestionInfo.qid, null);
                        } else if (loadNotificationQuestionDialog != null) {
                            loadNotificationQuestionDialog.cancel();
                        }
                    }

                    @Override
                    public void error(String result) {
                        if (loadNotificationQuestionDialog != null) {
                            loadNotificationQuestionDialog.cancel();
                        }
                        Utils.showToastInfo(QuestionCommentsActivity.this, result);
                    }
                });
    }

    /**
     * findViews adds the list header before setListAdapter runs here, which the platform ListView
     * requires on older versions; setListener needs the views that findViews has looked up.
     */
    private void initComponents() {
        screenWidth = Utils.getScreenSize(this)[0];
        findViews();
        setListener();
        mShareQuestionWindow = new PopupWindowExpand(QuestionCommentsActivity.this);
        mListViewAdapter = new MyQuestionViewListViewAdapter();
        setListAdapter(mListViewAdapter);
        // Built here so onStart always has a receiver to register.
        notificationReceiver = new QuestionDetailNotificationReceiver(this);
    }

    private void findViews() {
        mStarView = findViewById(R.id.myquestion_info_starView);

        // Inflated with no parent because addHeaderView gives the view its parent later.
        firstItemView = LayoutInflater.from(this).inflate(R.layout.myquestion_info_first_item, null);
        mMyQuestionImage = (WebImageViewEnhanceView) firstItemView.findViewById(R.id.myQuestion_image);
        mMyQuestionImage.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

        mMyQuestionCotent = (TextView) firstItemView.findViewById(R.id.myQuestion_content);
        // The text starts collapsed to three lines; the Boolean tag records the open state that
        // the header click handler reads.
        mMyQuestionCotent.setMaxLines(3);
        mMyQuestionCotent.setTag(false);

        mMyQuestionCategory = (TextView) firstItemView.findViewById(R.id.myQuestion_category);
        mMyQuestionPositiveActionPercent = (TextView) firstItemView.findViewById(R.id.myquestion_item_votePositiveActionPercent);
        mMyQuestionNegativeActionPercent = (TextView) firstItemView.findViewById(R.id.myquestion_item_voteNegativeActionPercent);
        mMyQuestionAnserToalCount = (TextView) firstItemView.findViewById(R.id.myquestion_item_voteTotalCount);
        mMyQuestionNeutralToalCount = (TextView) firstItemView.findViewById(R.id.myquestion_item_voteNeutralToatalCount);
        mRefreshBtn = findViewById(R.id.myQuestionsDetails_refreshBtn);
        mQuestionAuthor = (TextView) firstItemView.findViewById(R.id.myquestion_info_author);
        mShareLayout = firstItemView.findViewById(R.id.myquestion_sharLayout);
        mThirtyName = (TextView) firstItemView.findViewById(R.id.myquestion_share_thiryParyName);
        mThirtyIcon = firstItemView.findViewById(R.id.myquestion_share_thiryParyIcon);
        mTitle = (TextView) findViewById(R.id.questionComment_title);
        mAddStarPromptView = firstItemView.findViewById(R.id.myquestion_addStarPromptView);
        mAdBanner = (ViewGroup) firstItemView.findViewById(R.id.ad_banner);
        mQuestionPoints = (TextView) firstItemView.findViewById(R.id.myquestion_points);
        mQuestionPointsLayout = firstItemView.findViewById(R.id.myquestion_pointsLayout);
        mArrowsView = firstItemView.findViewById(R.id.main_myquestionDetailArrows);

        // The whole header click area goes to the shared listener, which toggles the text length,
        // arrow icon and points layout.
        firstItemView.findViewById(R.id.myquestion_firstItem_clickArea).setOnClickListener(_viewClickListener);

        mShareQuestionWindowView = LayoutInflater.from(this).inflate(R.layout.myquestion_share_view, null);
        // The share popup buttons all route through the shared listener; which of them are visible
        // is decided later in initShareView.
        if (mShareQuestionWindowView != null) {
            mShareQuestionWindowViewSinaBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_sinaBtn);
            mShareQuestionWindowViewRenRenBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_renrenBtn);
            mShareQuestionWindowViewTencentBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_tencentBtn);
            mShareQuestionWindowViewBackBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_back);
            mShareQuestionWindowViewKaixinBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_kaixinBtn);

            mShareQuestionWindowViewSinaBtn.setOnClickListener(_viewClickListener);
            mShareQuestionWindowViewRenRenBtn.setOnClickListener(_viewClickListener);
            mShareQuestionWindowViewTencentBtn.setOnClickListener(_viewClickListener);
            mShareQuestionWindowViewKaixinBtn.setOnClickListener(_viewClickListener);
            mShareQuestionWindowViewBackBtn.setOnClickListener(_viewClickListener);
        }
        getListView().addHeaderView(firstItemView);
        // The ad banner is filled at once; showMyQuestionInfoByQuestionInfo later decides whether
        // it or the star prompt is visible.
        initAdData();
    }

    /**
     * Clears the static ExchangeConstants.ONLY_CHINESE flag before building the data service and
     * manager, then adds the manager's view to mAdBanner with the argument 6 as given.
     */
    private void initAdData() {
        ExchangeConstants.ONLY_CHINESE = false;
        ExchangeDataService service = new ExchangeDataService();
        ExchangeViewManager viewMgr = new ExchangeViewManager(this, service);
        viewMgr.addView(mAdBanner, 6);
    }

    /**
     * With one bound account the label reads "share to" and that service's icon is shown; with
     * several, a plain "share" label is shown, the icon hidden and each bound service's popup
     * button revealed. With zero bindings the layout is shown but its label is left unchanged.
     */
    private void initShareView() {
        if (mLoginUsreBindingInfo != null) {
            mShareLayout.setVisibility(View.VISIBLE);

            int thrityPartyCount = mLoginUsreBindingInfo.getBindingThirtyPartyCount();
            if (thrityPartyCount == 1) {
                mThirtyName.setText(R.string.share_to);
                mThirtyIcon.setVisibility(View.VISIBLE);
                if (mLoginUsreBindingInfo.isBindingRenren()) {
                    mThirtyIcon.setBackgroundResource(R.drawable.icon_xiaoneishare_2x);
                } else if (mLoginUsreBindingInfo.isBindingSina()) {
                    mThirtyIcon.setBackgroundResource(R.drawable.icon_sinashare_2x);
                } else if (mLoginUsreBindingInfo.isBindingTencent()) {
                    mThirtyIcon.setBackgroundResource(R.drawable.icon_tecentshare_2x);
                } else if (mLoginUsreBindingInfo.isBindingKaiXin()) {
                    mThirtyIcon.setBackgroundResource(R.drawable.icon_kanxin_2x);
                }
            } else if (thrityPartyCount > 1) {
                mThirtyName.setText(R.string.share);
                mThirtyIcon.setVisibility(View.GONE);
                // Buttons are only ever made visible here, so their hidden starting state comes
                // from the popup layout.
                if (mLoginUsreBindingInfo.isBindingRenren()) {
                    mShareQuestionWindowViewRenRenBtn.setVisibility(View.VISIBLE);
                }

                if (mLoginUsreBindingInfo.isBindingSina()) {
                    mShareQuestionWindowViewSinaBtn.setVisibility(View.VISIBLE);
                }

                if (mLoginUsreBindingInfo.isBindingTencent()) {
                    mShareQuestionWindowViewTencentBtn.setVisibility(View.VISIBLE);
                }

                if (mLoginUsreBindingInfo.isBindingKaiXin()) {
                    mShareQuestionWindowViewKaixinBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setListener() {
        mRefreshBtn.setOnClickListener(this._viewClickListener);
        mMyQuestionImage.setOnClickListener(this._viewClickListener);
        mShareLayout.setOnClickListener(this._viewClickListener);
        mAddStarPromptView.setOnClickListener(this._viewClickListener);
    }

    /**
     * One binding shares straight to that service, several open the chooser popup anchored to
     * question_detials, and a null or zero-count binding falls through to the unbound toast.
     */
    private void clickShareLayout() {
        if (mLoginUsreBindingInfo != null) {
            int thirtyPartCount = mLoginUsreBindingInfo.getBindingThirtyPartyCount();
            if (thirtyPartCount != 0) {
                if (thirtyPartCount == 1) {
                    if (mLoginUsreBindingInfo.isBindingRenren()) {
                        shareQuestionByThirayParty(ThirdPartyFlag.RENREN);
                    } else if (mLoginUsreBindingInfo.isBindingTencent()) {
                        shareQuestionByThirayParty(ThirdPartyFlag.TENCENT_WEIBO);
                    } else if (mLoginUsreBindingInfo.isBindingSina()) {
                        shareQuestionByThirayParty(ThirdPartyFlag.SINA_WEIBO);
                    } else if (mLoginUsreBindingInfo.isBindingKaiXin()) {
                        shareQuestionByThirayParty(ThirdPartyFlag.KAIXIN);
                    }

                    return;
                } else {
                    mShareQuestionWindow.show(mShareQuestionWindowView, findViewById(R.id.question_detials));
                    return;
                }
            }
        }
        Utils.showToastInfo(this, this.getString(R.string.share_failed_unbindAccount));
    }

    /**
     * Shares the current question to one service: closes the popup, shows a progress dialog and
     * sends the parameters. Does nothing when no question is loaded.
     */
    private void shareQuestionByThirayParty(final ThirdPartyFlag thirdPartyFlag) {
        if (mCurrentQuestionInfo != null) {
            if (mLoginUsreBindingInfo == null) {
                Utils.showToastInfo(QuestionCommentsActivity.this,
                        QuestionCommentsActivity.this.getString(R.string.share_failed_unbindAccount));
                return;
            }

            mShareQuestionWindow.closePopupWindow();
            final Dialog dialog = Utils.ShowDialog(QuestionCommentsActivity.this, getString(R.string.shareing));
            // For example qid 42 and a flag whose ordinal is 1 give
            // "with_results=1&qid=42&third_parties=1", so the server reads the enum's ordinal and
            // the declaration order of ThirdPartyFlag matters.
            StringBuilder sb = new StringBuilder();
            sb.append("with_results=1")
                    .append("&qid=")
                    .append(mCurrentQuestionInfo.qid)
                    .append("&third_parties=")
                    .append(thirdPartyFlag.ordinal());

            DataRequestor.getInstance(QuestionCommentsActivity.this).getJsonObject(
                    DataRequestor.REQUEST_QUESTION_SHARE, sb.toString(),
                    new AsyncDataCallback() {
                        @Override
                        public void execute(Object obj) {
                            if (obj != null) {
                                // The success string is used as a format string and filled with
                                // the name of the chosen service.
                                String message = QuestionCommentsActivity.this.getString(R.string.synchronization_success);

                                if (thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
                                    Utils.showToastInfo(QuestionCommentsActivity.this,
                                                        String.format(message, getString(R.string.sina_weibo)));
                                } else if (thirdPartyFlag == ThirdPartyFlag.TENCENT_WEIBO) {
                                    Utils.showToastInfo(QuestionCommentsActivity.this,
                                                        String.format(message, getString(R.string.tencent_weibo)));
                                } else if (thirdPartyFlag == ThirdPartyFlag.RENREN) {
                                    Utils.showToastInfo(QuestionCommentsActivity.this,
                                                        String.format(message, getString(R.string.renren)));
                                } else if (thirdPartyFlag == ThirdPartyFlag.KAIXIN) {
                                    Utils.showToastInfo(QuestionCommentsActivity.this,
                                                                              String.format(message, getString(R.string.kaixin)));
                                }
                            }

                            // The dialog closes on every success, including a null result that
                            // shows no toast.
                            dialog.cancel();
                        }

                        @Override
                        public void error(String result) {
                            Utils.showToastInfo(QuestionCommentsActivity.this, result);
                            // Makes the share layout clickable again and closes the dialog so the
                            // user can retry.
                            mShareLayout.setClickable(true);
                            dialog.cancel();
                        }
            });
        }
    }

    /**
     * Fills the header from mCurrentQuestionInfo; it is called from the intent path, after the
     * notification fetch and after each refresh. A private question seen by someone who is not its
     * owner returns early with sharing hidden, which also skips the binding load and the star
     * prompt or ad choice.
     */
    private void showMyQuestionInfoByQuestionInfo() {
        if (mCurrentQuestionInfo != null) {
            if (mCurrentQuestionInfo.images != null) {
                // Only the middle-size image is loaded into the header; the large one is opened by
                // the image click.
                mMyQuestionImage.loadImage(mCurrentQuestionInfo.images.middle);
            }
            mMyQuestionCotent.setText(SmileyParser.getInstance().parseContent(this, mCurrentQuestionInfo.getText()));
            mMyQuestionCategory.setText(mCurrentQuestionInfo.category_name);
            // The percentages come from the question's getters and get a leading space, so a value
            // of 60 shows as " 60%".
            mMyQuestionPositiveActionPercent.setText(" " + mCurrentQuestionInfo.getVotePositivePercen() + "%");
            mMyQuestionNegativeActionPercent.setText(" " + mCurrentQuestionInfo.getVoteNegativePercen() + "%");
            mMyQuestionAnserToalCount.setText(getString(R.string.total_vote) + " "
                    + mCurrentQuestionInfo.getVoteTotalCount());
            mMyQuestionNeutralToalCount.setText("中立: " + mCurrentQuestionInfo.vote_neutral);
            mQuestionPoints.setText("积分 " + " + " + mCurrentQuestionInfo.points);
            // The author is hidden when the question has no user; otherwise the user object is
            // kept in the tag so the author click can open that profile.
            if ((mCurrentQuestionInfo.user == null)) {
                mQuestionAuthor.setVisibility(View.GONE);
            } else {
                mQuestionAuthor.setText(mCurrentQuestionInfo.user.name);
                mQuestionAuthor.setOnClickListener(this._viewClickListener);
                mQuestionAuthor.setTag(mCurrentQuestionInfo.user);
            }

            if (!mCurrentQuestionInfo.isMyQuestion(this)) {
                mTitle.setText(R.string.question_comment);

                if (!mCurrentQuestionInfo.isPublic()) {
                    mShareLayout.setVisibility(View.GONE);
                    return;
                } else {
                    // The line count is read a second later because a TextView reports no lines
                    // before it has been laid out; the arrow appears only for text longer than
                    // three lines.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (mMyQuestionCotent.getLineCount() > 3) {
                                mArrowsView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 1000);
                }
            } else {
                // The owner always sees the arrow, since the header click also opens the owner's
                // points layout.
                mArrowsView.setVisibility(View.VISIBLE);
            }

            // The binding info comes back through this Handler as msg.obj, and only then is the
            // share area set up.
            LoginUserInfo.getInstance().getLocalBindingData(this, new
                    Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg != null && msg.obj != null) {
                                mLoginUsreBindingInfo = (LoginUserBindingInfo) msg.obj;
                                initShareView();
                            }
                        }
                    }
            );

            // The star prompt shows only to the question's owner and only until the preference key
            // exists; in every other case the ad banner takes its place.
            if (!Utils.existKeyFromSystemPreferences(this, ADD_STAR_PROMPT_FLAG) && mCurrentQuestionInfo.isMyQuestion(this)) {
                mAddStarPromptView.setVisibility(View.VISIBLE);
                mAdBanner.setVisibility(View.GONE);
            } else {
                mAddStarPromptView.setVisibility(View.GONE);
                mAdBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the server to block one answer by aid; on success the answer is marked blocked and
     * closed, so rebinding shows it greyed, and the swipe row is reset. Both outcomes reset the
     * gesture row.
     */
    private void deleteAnswer(final AnswerInfoData answerInfoData, final GestureMoveCallBack gestureMoveCallBack) {
        DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_BLOCK,
                "aid=" + answerInfoData.aid,
                new AsyncDataCallback() {
                    @Override
                    public void execute(Object obj) {
                        Utils.showToastInfo(QuestionCommentsActivity.this, R.string.all_friends_deleted);
                        answerInfoData.blocked = 1;
                        answerInfoData.closed = 1;
                        mListViewAdapter.notifyDataSetChanged();
                        gestureMoveCallBack.reset();
                    }

                    @Override
                    public void error(String result) {
                        Utils.showToastInfo(QuestionCommentsActivity.this, result);
                        gestureMoveCallBack.reset();
                    }
        });
    }

    /**
     * Looks up the first contact whose display name equals name, opens that contact's photo stream
     * and decodes it. Returns null when no contact matches or the photo cannot be decoded.
     */
    public Bitmap getContactPhoto(String name) {
        ContentResolver cr = getContentResolver();
        // The name is bound as a selection argument rather than joined into the selection text.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "DISPLAY_NAME = ?",
                new String[]{String.valueOf(name)}, null);
        Bitmap contactPhoto = null;

        if(cursor.moveToFirst())
        {
            String idindex= ContactsContract.Contacts._ID;
            String id =cursor.getString(cursor.getColumnIndex(idindex));
            // The contact's _ID column is parsed into the numeric id needed to build its content
            // URI.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
            Log.d("contact_photo", uri+"");
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
             contactPhoto= BitmapFactory.decodeStream(input);
            // The stream is closed only when a photo stream was found; decoding has already
            // finished by then.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cursor is closed on both the match and no-match paths.
        cursor.close();
         Log.d("contact_photo", contactPhoto+"");
        return contactPhoto;
    }

    /**
     * Requests one page of answers using the adapter's page size and current page number, for
     * example "qid=42&count=50&page=1". The qid argument is sent, but the call is skipped entirely
     * while mCurrentQuestionInfo is null.
     */
    private void requestQuestionAnswers(long qid, final Dialog dialog) {
        if (mCurrentQuestionInfo != null) {
            String paramter = "qid=" + qid + "&count="
                    + mListViewAdapter.getPageSize() + "&page="
                    + mListViewAdapter.getPageNumber();

            DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_ANSWERS,
                    paramter, new AsyncDataCallback() {
                        @Override
                        public void execute(Object obj) {
                            if (obj != null) {
                                AnswersResponseData answersResponseData = (AnswersResponseData) obj;
                                // A null result adds nothing, but the dialog below is still
                                // closed.
                                mListViewAdapter.addDatas(answersResponseData);
                            }

                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }

                        @Override
                        public void error(String result) {
                            if (dialog != null) {
                                dialog.cancel();
                            }

                            if (loadNotificationQuestionDialog != null) {
                                loadNotificationQuestionDialog.cancel();
                            }
                            Utils.showToastInfo(QuestionCommentsActivity.this, result);
                        }
            });
        }
    }

    /**
     * Dispatches every click in the header, share popup and answer rows by view id; row views
     * carry their position, ViewHolder or UserInfoData in their tags.
     */
    private View.OnClickListener _viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The arrow flips when the text is longer than three lines or the viewer owns the
                // question; the points layout toggles for the owner only.
                case R.id.myquestion_firstItem_clickArea:
                    int lineCount = mMyQuestionCotent.getLineCount();

                    if ((lineCount > 3) || (mCurrentQuestionInfo != null && mCurrentQuestionInfo.isMyQuestion(QuestionCommentsActivity.this))) {
                        if (arrowsUp) {
                            mArrowsView.setBackgroundResource(R.drawable.icon_greyarrow_2x);
                            arrowsUp = false;
                        } else {
                            mArrowsView.setBackgroundResource(R.drawable.icon_greyarrow_up_2x);
                            arrowsUp = true;
                        }
                    }

                    if (mCurrentQuestionInfo != null && mCurrentQuestionInfo.isMyQuestion(QuestionCommentsActivity.this)) {
                        mQuestionPointsLayout.setVisibility(mQuestionPointsLayout.getVisibility() == View.GONE ?  View.VISIBLE : View.GONE);
                    }

                    // With lineCount 5 and a false tag the text opens to 5 lines and the tag
                    // becomes true; the next click sets it back to 3 lines and false.
                    if (lineCount > 3) {
                        Boolean isOpen = (Boolean) mMyQuestionCotent.getTag();

                        if (isOpen) {
                            mMyQuestionCotent.setMaxLines(3);
                            mMyQuestionCotent.setTag(false);
                        } else {
                            mMyQuestionCotent.setMaxLines(lineCount);
                            mMyQuestionCotent.setTag(true);
                        }
                    }
                    break;
                // Opens the large version of the question image; without images the click does
                // nothing.
                case R.id.myQuestion_image:
                    if (mCurrentQuestionInfo != null && mCurrentQuestionInfo.images != null) {
                        Intent intent = new Intent(QuestionCommentsActivity.this, ImageViewerActivity.class);
                        intent.putExtra("DATA", mCurrentQuestionInfo.images.large);
                        startActivity(intent);
                    }
                    break;

                case R.id.myquestion_sharLayout:
                    clickShareLayout();
                    break;

                // These three views carry a UserInfoData tag; a user without a name gets a "not
                // supported" toast instead of the profile screen.
                case R.id.myquestion_info_author:
                case R.id.question_details_answer_item_personPhoto:
                case R.id.question_details_answer_item_answerName:
                    UserInfoData user = (UserInfoData) view.getTag();
                    if(user.name != null) {
                        Intent intent = new Intent(QuestionCommentsActivity.this, MainMeActivity.class);
                        intent.putExtra("DATA", (UserInfoData) view.getTag());
                        startActivity(intent);
                    } else {
                        Toast.makeText(QuestionCommentsActivity.this,
                                       R.string.ask_mobileUserInfo_noSupporty, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The preference is written right away on the tap, so the prompt stays hidden next
                // time even if the animation is interrupted; the ad banner is shown only when the
                // animation ends.
                case R.id.myquestion_addStarPromptView:
                    Animation animation = AnimationUtils.loadAnimation(QuestionCommentsActivity.this, R.anim.addstarprompt_view);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mAddStarPromptView.setVisibility(View.GONE);
                            mAdBanner.setVisibility(View.VISIBLE);
                        }
                    });
                    mAddStarPromptView.startAnimation(animation);
                    Utils.setSystemPreferencesValue(QuestionCommentsActivity.this, ADD_STAR_PROMPT_FLAG, true);
                    break;
                // The four popup buttons each share to their own service; ordinals are sent to the
                // server in shareQuestionByThirayParty.
                case R.id.myquestion_shareView_sinaBtn:
                    shareQuestionByThirayParty(ThirdPartyFlag.SINA_WEIBO);
                    break;

                case R.id.myquestion_shareView_tencentBtn:
                    shareQuestionByThirayParty(ThirdPartyFlag.TENCENT_WEIBO);
                    break;

                case R.id.myquestion_shareView_renrenBtn:
                    shareQuestionByThirayParty(ThirdPartyFlag.RENREN);
                    break;

                case R.id.myquestion_shareView_kaixinBtn:
                    shareQuestionByThirayParty(ThirdPartyFlag.KAIXIN);
                    break;

                case R.id.myquestion_shareView_back:
                    mShareQuestionWindow.closePopupWindow();
                    break;

                // Reloads the first page of answers and the question itself.
                case R.id.myQuestionsDetails_refreshBtn:
                    refreshPage();
                    break;

                // The tag holds the adapter position set in getView; the chosen answer is stored
                // on the question before leaving the page.
                case R.id.question_details_answer_item_moveView:
                    Integer position = (Integer) view.getTag();
                    mCurrentQuestionInfo.answer = mListViewAdapter.getItem(position);

                    // Answers with a url open a web page instead of a conversation.
                    if (mCurrentQuestionInfo.answer != null && mCurrentQuestionInfo.answer.url != null) {
                        goWeb();
                    } else {
                        isToConversationPage(view);
                    }
                    break;

                // The layout's tag is the row's ViewHolder; private questions and blocked answers
                // get a toast instead of a star.
                case R.id.question_details_answer_item_addStarLayout:
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    if (viewHolder != null) {
                        if (mCurrentQuestionInfo != null && !mCurrentQuestionInfo.isPublic()) {
                            Utils.showToastInfo(QuestionCommentsActivity.this, R.string.not_addStar_forPrivateQuestion);
                        } else {
                            if (viewHolder.answerInfoData.blocked == 1) {
                                Utils.showToastInfo(QuestionCommentsActivity.this, R.string.notAddStarForDeletedComment);
                            } else {
                                addStarForAnswer(viewHolder.answerInfoData, viewHolder);
                            }
                        }
                    }
                    break;

                // Unlike the row tap, this view always opens the conversation, even for answers
                // that have a url.
                case R.id.conversation_view:
                    Integer pos = (Integer) view.getTag();
                    mCurrentQuestionInfo.answer = mListViewAdapter.getItem(pos);

                    isToConversationPage(view);
                    break;
            }
        }
    };

    /**
     * Only answers that canAddStar are sent; the star animation starts before the request. On
     * success helpful becomes 1, the star click is removed and the filled icon shown; on failure
     * the outline icon is restored.
     */
    private void addStarForAnswer(final AnswerInfoData answerInfoData, final ViewHolder viewHolder) {
        if (answerInfoData != null) {
            if (answerInfoData.canAddStar()) {
                moveStarViewByLocation(viewHolder.addStar);

                final Dialog dialog = Utils.ShowDialog(this,
                        getString(R.string.add_star_request));

                String parameter = "aid=" + answerInfoData.aid;
                DataRequestor.getInstance(QuestionCommentsActivity.this).getJsonObject(
                        DataRequestor.REQUEST_GET_ANSWER_ADD_STAR, parameter,
                        new AsyncDataCallback() {
                            @Override
                            public void execute(Object obj) {
                                dialog.cancel();
                                Utils.showToastInfo(QuestionCommentsActivity.this, R.string.addStared);
                                answerInfoData.helpful = 1;
                                viewHolder.addStarLayout.setOnClickListener(null);
                                viewHolder.addStar.setBackgroundResource(R.drawable.icon_small_star_2x);
                            }

                            @Override
                            public void error(String result) {
                                dialog.cancel();
                                Utils.showToastInfo(QuestionCommentsActivity.this, result);
                                viewHolder.addStar.setBackgroundResource(R.drawable.icon_black_start_2x);
                            }
                });
            }
        }
    }

    /**
     * The star flies from the right edge at y 0 to the tapped star icon. With a 720-pixel screen
     * and a 40-pixel star view, startXY is (680, 0); an icon at y 500 with Utils.dip2px returning
     * 138 for 69 gives a stop y of 362.
     */
    private void moveStarViewByLocation(View addStarView) {
        int[] startXY = new int[2];
        startXY[0] = screenWidth - mStarView.getWidth();
        // getLocationOnScreen overwrites both placeholder values.
        int[] stopXY = new int[]{-1, -1};
        addStarView.getLocationOnScreen(stopXY);
        stopXY[1] -= Utils.dip2px(QuestionCommentsActivity.this, 69.0F);
        AnimationFactory.translateScaleView(startXY, stopXY, mStarView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The star view is visible only while the animation runs.
                mStarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mStarView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Scrolls to the top, resets paging to page 1 and reloads answers under a dialog, and at the
     * same time fetches the question again so the header figures update.
     */
    private void refreshPage() {
        if (mCurrentQuestionInfo != null) {
            getListView().setSelected(true);
            getListView().setSelection(0);
            mListViewAdapter.setPageNumber(1);

            requestQuestionAnswers(mCurrentQuestionInfo.qid, Utils.ShowDialog(this));

            String params = "qid=" + mCurrentQuestionInfo.qid;
            DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_GET,
                    params, new AsyncDataCallback() {
                @Override
                public void execute(Object obj) {
                    // A null result keeps the old question and header; the answer reload above
                    // runs on its own either way.
                    if(obj != null) {
                        mCurrentQuestionInfo = (QuestionInfoData)obj;
                        showMyQuestionInfoByQuestionInfo();
                    }
                }

                @Override
                public void error(String result) {
                    Utils.showToastInfo(QuestionCommentsActivity.this, result);
                }
            });
        }
    }

    /**
     * Fetches one answer by aid; a reply replaces that answer's existing row, while a new comment
     * is inserted at the top of the list.
     */
    public void requestAnswerInfoByAid(long aid, final boolean isAnswerReply) {
        DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_GET,
                "aid=" + aid,
                new AsyncDataCallback() {
                    @Override
                    public void execute(Object obj) {
                        if (obj != null) {
                            AnswerInfoData newAnswerInfo = (AnswerInfoData) obj;
                            if (isAnswerReply) {
                                mListViewAdapter.replaceItemData(newAnswerInfo);
                            } else {
                                mListViewAdapter.addItemData(0, newAnswerInfo);
                            }
                        }
                    }

                    @Override
                    public void error(String result) {
                        Utils.showToastInfo(QuestionCommentsActivity.this, result);
                    }
        });
    }

	/**
	 * Paging adapter for answers, working with the base class's pageNumber and
	 * loadDataAndUpdateLoadMore; each request asks for 50 answers.
	 */
	private class MyQuestionViewListViewAdapter extends RefreshLoadMoreListAdapter<AnswerInfoData> {
        public MyQuestionViewListViewAdapter() {
        }

        @Override
        public int getPageSize() {
            // Sent as the count parameter of every answer request.
            return 50;
        }

        @Override
        public View getView(final int position, View converView, ViewGroup parent) {
            final AnswerInfoData answerInfoData = getItem(position);
            ViewHolder viewHolder;

            // A recycled row's photo is reset before the new answer's portrait is loaded into it.
            if ((converView != null && converView.getTag() != null)) {
                viewHolder = (ViewHolder) converView.getTag();

                if (viewHolder.answerPhoto != null) {
                    viewHolder.answerPhoto.resetImageView();
                }
            } else {
                viewHolder = new ViewHolder();
                converView = LayoutInflater.from(QuestionCommentsActivity.this)
                        .inflate(R.layout.question_details_answer_item, null);

                viewHolder.rightVoteActioIcon = (ImageView) converView.findViewById(R.id.question_details_answer_item_voteActionIcon);
                viewHolder.commentContent = (TextView) converView.findViewById(R.id.question_details_answer_item_commentContent);
                viewHolder.isNewAnswerNotificationView = converView.findViewById(R.id.question_details_answer_item_isNewAnswer);
                viewHolder.newReplyNotificationView = (TextView) converView.findViewById(R.id.question_details_answer_item_newCommentCount);
                viewHolder.newReplyCountLayout = converView.findViewById(R.id.question_details_answer_item_newCommentCountLayout);
                viewHolder.moveView = converView.findViewById(R.id.question_details_answer_item_moveView);
                viewHolder.converstationView = converView.findViewById(R.id.conversation_view);
                viewHolder.replyLayout = converView.findViewById(R.id.question_details_answer_item_replyLayout);
                viewHolder.addStar = converView.findViewById(R.id.myquestion_starIcon);
                viewHolder.addStarLayout = converView.findViewById(R.id.question_details_answer_item_addStarLayout);
                viewHolder.answerPhoto = (WebImageViewEnhanceView) converView.findViewById(R.id.question_details_answer_item_personPhoto);
                viewHolder.answerName = (TextView) converView.findViewById(R.id.question_details_answer_item_answerName);
                viewHolder.answerGender = (TextView) converView.findViewById(R.id.question_details_answer_item_answerGender);
                viewHolder.detectorFrameLayout = (GestureDetectorFrameLayout) converView.findViewById(R.id.question_details_answer_item_gsetureFrameLy);
                viewHolder.deleteLayout = converView.findViewById(R.id.question_details_answer_item_deleteLayout);
                viewHolder.deleteView = converView.findViewById(R.id.question_details_answer_item_deleteView);
                viewHolder.progressLayout = converView.findViewById(R.id.question_details_answer_item_deleteLayout_progressLayout);
                viewHolder.mPhotoAddStarView = converView.findViewById(R.id.question_details_answer_itemPhotoAddStarView);

                // Kept for onDestroy's cleanup of row photos.
                viewHolderList.add(viewHolder);

                viewHolder.answerName.getPaint().setFakeBoldText(true);
                converView.setTag(viewHolder);
            }
            // A recycled row may have been left in the swipe delete state, so the content is shown
            // again and the delete layout hidden.
            viewHolder.moveView.setVisibility(View.VISIBLE);
            viewHolder.deleteLayout.setVisibility(View.GONE);

            viewHolder.rightVoteActioIcon.setBackgroundResource(answerInfoData.getVoteIconByVoteAction());
            viewHolder.rightVoteActioIcon.setImageResource(answerInfoData.getVoteIconByVoteAction());
            viewHolder.answerInfoData = answerInfoData;

            // The new-answer marker is shown only to the owner of the question.
            if(answerInfoData.isNewAnswer() && mCurrentQuestionInfo.isMyQuestion(QuestionCommentsActivity.this)) {
                viewHolder.isNewAnswerNotificationView.setVisibility(View.VISIBLE);
                if(!answerInfoData.hasNewReplies()) {
                    mCurrentQuestionInfo.updated_comments = mCurrentQuestionInfo.updated_comments - 1;
                }
            } else {
                viewHolder.isNewAnswerNotificationView.setVisibility(View.INVISIBLE);
            }

            // The reply count is shown to the question's owner or the answer's author; for example
            // new_replies 3 shows "3".
            if(answerInfoData.hasNewReplies() && (mCurrentQuestionInfo.isMyQuestion(QuestionCommentsActivity.this)|| answerInfoData.isMe(QuestionCommentsActivity.this))) {
                viewHolder.newReplyCountLayout.setVisibility(View.VISIBLE);
                viewHolder.newReplyNotificationView.setText(String.valueOf(answerInfoData.new_replies));
            } else {
                viewHolder.newReplyCountLayout.setVisibility(View.GONE);
            }

            // Anonymous answers get only a gender portrait and a disabled photo, so the profile
            // cannot be opened.
            if(answerInfoData.isAnonymous()) {
                viewHolder.answerPhoto.loadPortraitImage(answerInfoData.user.gender, null);
                viewHolder.answerPhoto.setEnabled(false);
            } else {
                viewHolder.answerPhoto.setEnabled(true);
                if (answerInfoData.user.images != null) {
                    viewHolder.answerPhoto.loadPortraitImage(answerInfoData.user.gender, answerInfoData.user.images.small);
                } else {
                    viewHolder.answerPhoto.loadPortraitImage(answerInfoData.user.gender, null);
                }
            }
            viewHolder.answerPhoto.setOnClickListener(_viewClickListener);
            // The photo click reads this user from the tag to open the profile.
            viewHolder.answerPhoto.setTag(answerInfoData.user);
            boolean isAnswerMe = answerInfoData.isMe(QuestionCommentsActivity.this);
            // Answers with a comment show the text with each carriage return turned into a
            // newline, grey when the answer is blocked and white otherwise.
            if (answerInfoData.hasComment()) {
                viewHolder.commentContent.setVisibility(View.VISIBLE);
                viewHolder.addStar.setVisibility(View.VISIBLE);
                viewHolder.commentContent.setText(SmileyParser.getInstance().parseContent(QuestionCommentsActivity.this, answerInfoData.getComment(QuestionCommentsActivity.this).replaceAll("\r","\n")));
                if(answerInfoData.blocked == 1) {
                    viewHolder.commentContent.setTextColor(Color.parseColor("#999999"));
                } else {
                    viewHolder.commentContent.setTextColor(Color.WHITE);
                }
                // Only the question's owner or the answer's author may tap the row or open its
                // conversation; both views get the position tag that the click handler reads.
                if (mCurrentQuestionInfo.isMyQuestion(QuestionCommentsActivity.this) || isAnswerMe) {
                    viewHolder.replyLayout.setVisibility(View.VISIBLE);
                    viewHolder.moveView.setOnClickListener(_viewClickListener);
                    viewHolder.moveView.setTag(position);
                    viewHolder.moveView.setEnabled(true);
                    viewHolder.converstationView.setTag(position);
                    viewHolder.converstationView.setEnabled(true);
                    viewHolder.converstationView.setOnClickListener(_viewClickListener);
                }else {
                    viewHolder.moveView.setEnabled(false);
                    viewHolder.converstationView.setEnabled(false);
                    viewHolder.replyLayout.setVisibility(View.GONE);
                }

                // Swipe-to-delete is set up only for the owner, with a new callback on every bind.
                // It refuses already starred or blocked answers with a toast; otherwise it
                // switches to the delete style and calls deleteAnswer, which resets the row when
                // the server answers.
                if (viewHolder.detectorFrameLayout != null &&  mCurrentQuestionInfo.isMyQuestion(QuestionCommentsActivity.this)) {
                    GestureMoveCallBack.MovieSubView movieSubView = new GestureMoveCallBack.MovieSubView();
                    movieSubView.deleteLayout = viewHolder.deleteLayout;
                    movieSubView.progressLayout = viewHolder.progressLayout;
                    movieSubView.deleteView = viewHolder.deleteView;
                    movieSubView.gestureLayout = viewHolder.detectorFrameLayout;
                    movieSubView.moveView = viewHolder.moveView;

                    viewHolder.detectorFrameLayout.registerGestureMoveCallBack(new GestureMoveCallBack(movieSubView, QuestionCommentsActivity.this) {
                        @Override
                        public void deleteCallBack() {
                            if(!answerInfoData.canAddStar()) {
                                reset();
                                Utils.showToastInfo(QuestionCommentsActivity.this, R.string.notDeleteCommentForAddedStar);
                            } else if (answerInfoData.blocked == 1) {
                                reset();
                                Utils.showToastInfo(QuestionCommentsActivity.this, R.string.all_friends_deleted);
                            } else {
                                switchStyleToDeleteStyle();
                                deleteAnswer(answerInfoData, this);
                            }
                        }
                    });
                }

                // An answer that can still be starred is clickable for the owner and hidden for
                // others; an already starred one shows the small filled star.
                if (answerInfoData.canAddStar()) {
                    if (mCurrentQuestionInfo.isMyQuestion(QuestionCommentsActivity.this)) {
                        viewHolder.mPhotoAddStarView.setEnabled(true);
                        viewHolder.addStarLayout.setTag(viewHolder);
                        viewHolder.addStarLayout.setOnClickListener(_viewClickListener);
                        viewHolder.mPhotoAddStarView.setOnClickListener(_viewClickListener);
                    } else {
                        viewHolder.mPhotoAddStarView.setEnabled(false);
                        viewHolder.addStar.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.addStar.setBackgroundResource(R.drawable.icon_black_start_2x);
                } else {
                    viewHolder.mPhotoAddStarView.setEnabled(false);
                    viewHolder.addStar.setBackgroundResource(R.drawable.icon_small_star_2x);
                }
            } else {
                // Answers without a comment hide the text, star and reply area and disable the row
                // tap and swipe.
                viewHolder.commentContent.setVisibility(View.GONE);
                viewHolder.addStar.setVisibility(View.GONE);
                viewHolder.replyLayout.setVisibility(View.GONE);
                viewHolder.commentContent.setTextColor(Color.WHITE);
                viewHolder.mPhotoAddStarView.setEnabled(false);
                viewHolder.moveView.setEnabled(false);
                viewHolder.detectorFrameLayout.registerGestureMoveCallBack(null);
            }

            // A row without a user falls back to the female gender label.
            if (answerInfoData.user != null) {
                if (answerInfoData.isAnonymous()) {
                    viewHolder.answerPhoto.setEnabled(false);
                    viewHolder.answerName.setText(R.string.anonymous_user);
                    viewHolder.answerName.setEnabled(false);
                } else {
                    viewHolder.answerName.setEnabled(true);
                    viewHolder.answerPhoto.setEnabled(true);
                    viewHolder.answerName.setText(answerInfoData.user.getName(QuestionCommentsActivity.this));
                    // The name is clickable only when it is not empty; its tag holds the user for
                    // the profile click.
                    if(!TextUtils.isEmpty(answerInfoData.user.getName(QuestionCommentsActivity.this))) {
                        viewHolder.answerName.setOnClickListener(_viewClickListener);
                        viewHolder.answerName.setTag(answerInfoData.user);
                    }
                }

                // Only the value equal to Gender.FEMALE's ordinal shows the female label; any
                // other value shows the male one.
                viewHolder.answerGender.setText((answerInfoData.user.gender == Gender.FEMALE.ordinal()) ? QuestionCommentsActivity.this.getString(R.string.gender_woman)
                        : QuestionCommentsActivity.this.getString(R.string.gender_man));
            } else {
                viewHolder.answerGender.setText(QuestionCommentsActivity.this.getString(R.string.gender_woman));
            }

            // Users with no name but a mobile_id are shown as the matching local contact. The name
            // is the contact's display name, the photo comes from the contacts provider by _id and
            // photo_id, and a placeholder portrait is used when no photo loads; with no matching
            // contact a fixed label and the placeholder are used. Gender, reply area and star are
            // then hidden.
            if (answerInfoData.user.name == null && answerInfoData.user.mobile_id != null) {
                String mobile_id = answerInfoData.user.mobile_id;
                ContactDetail contactDetail = ContactManager.getInstance(QuestionCommentsActivity.this).mobileIdToContactDetail(mobile_id);
                String contact_name;

                if (contactDetail != null) {
                    contact_name = contactDetail.display_name;

                    if (contactDetail._id >= 0) {
                        long photoId = -1;
                        try {
                            // The catch covers both a null photo_id and text that is not a number,
                            // giving -1 in each case.
                            photoId = Long.parseLong(contactDetail.photo_id.trim());
                        } catch (Exception e) {
                            photoId = -1;
                        }
                        Bitmap bitmap = Utils.loadContactPhoto(QuestionCommentsActivity.this.getContentResolver(), contactDetail._id,
                                photoId);
                        if(bitmap != null) {
                            viewHolder.answerPhoto.setBitmap(bitmap);
                        } else {
                            viewHolder.answerPhoto.loadPortraitImage(Type_MobileNoPhoto, null);
                        }
                    } else {
                        viewHolder.answerPhoto.loadPortraitImage(Type_MobileNoPhoto, null);
                    }
                } else {
                    contact_name = "手机用户";
                    viewHolder.answerPhoto.loadPortraitImage(Type_MobileNoPhoto, null);
                }

                viewHolder.answerName.setText(contact_name);
                viewHolder.answerGender.setVisibility(View.GONE);
                viewHolder.replyLayout.setVisibility(View.GONE);
                viewHolder.addStar.setVisibility(View.GONE);
            }

            return converView;
        }

        /**
         * Raises the inherited page number before the request so the next page is fetched; no
         * dialog is shown for paging.
         */
        @Override
        public void loadMore() {
            pageNumber++;
            requestQuestionAnswers(mCurrentQuestionInfo.qid, null);
        }

        /**
         * Nothing is done here; the refresh button goes through refreshPage instead.
         */
        @Override
        public void refresh() {

        }

        /**
         * Closes the notification dialog when a page arrives, then hands the page and the server's
         * total to loadDataAndUpdateLoadMore.
         */
        public void addDatas(AnswersResponseData answersResponseData) {
            if (loadNotificationQuestionDialog != null) {
                loadNotificationQuestionDialog.cancel();
            }

            if (answersResponseData == null || answersResponseData.answers == null) {
                answersResponseData.answers = new ArrayList<AnswerInfoData>();
            }
            loadDataAndUpdateLoadMore(answersResponseData.answers, answersResponseData.total);
        }

        /**
         * Lets the base class reach the list view to update its load-more state.
         */
        @Override
        public RefreshLoadMoreListView getAdapterListView() {
            return (RefreshLoadMoreListView) getListView();
        }
	}

    /**
     * Opening an answer that has new replies or is new lowers updated_comments by one, for example
     * 4 to 3, clears both markers and redraws the list. Conversations with phone-contact authors
     * are refused with a toast; otherwise the whole question, with its answer set by the caller,
     * is sent to ConversationActivity.
     */
    private void isToConversationPage(View view) {
        if (mCurrentQuestionInfo.answer.hasNewReplies() || mCurrentQuestionInfo.answer.is_new > 0) {
            mCurrentQuestionInfo.updated_comments = mCurrentQuestionInfo.updated_comments - 1;
            mCurrentQuestionInfo.answer.is_new = 0;
            mCurrentQuestionInfo.answer.new_replies = 0;
            mListViewAdapter.notifyDataSetChanged();
        }

        if(mCurrentQuestionInfo.answer.user.name == null && mCurrentQuestionInfo.answer.user.mobile_id != null) {
            Toast.makeText(QuestionCommentsActivity.this,
                    R.string.ask_mobileChat_noSupport, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, ConversationActivity.class);
            intent.putExtra("DATA", mCurrentQuestionInfo);
            startActivityForResult(intent, TO_CONVERSATION_REQUESTCODE);
        }
    }

    /**
     * A url ending in "#" is opened through Utils.goWebPage with that last character removed, so
     * "page#" becomes "page"; any other url opens in EventWebViewActivity with GO_TO_WEB set.
     */
    private void goWeb() {
        String url = mCurrentQuestionInfo.answer.url;
        boolean isInnerWeb = url.endsWith("#");

        if (isInnerWeb) {
            Utils.goWebPage(this, url.substring(0, url.length() - 1));
        } else {
            Intent intent = new Intent(this, EventWebViewActivity.class);
            intent.putExtra("GO_TO_WEB", true);
            intent.putExtra(EventWebViewActivity.GOTOWEBURL, url);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Stored as the row's tag and as the star layout's tag; answerInfoData is the answer last
     * bound to the row and is what the star click acts on.
     */
    private class ViewHolder {
        public ImageView rightVoteActioIcon;
        public TextView commentContent;
        public TextView newReplyNotificationView;
        public View isNewAnswerNotificationView;
        public View newReplyCountLayout;
        public View moveView;
        public View converstationView;
        public View replyLayout;
        public View addStar;
        public View addStarLayout;
        public TextView answerGender;
        public TextView answerName;
        public WebImageViewEnhanceView answerPhoto;
        public AnswerInfoData answerInfoData;
        public GestureDetectorFrameLayout detectorFrameLayout;
        public View deleteLayout;
        public View progressLayout;
        public View deleteView;
        public View mPhotoAddStarView;
    }

    /**
     * Only notifications whose extra.qid matches the question on screen are acted on.
     */
    private class QuestionDetailNotificationReceiver extends NotificationServiceHelper.CommonNotificationReceiver {
        public QuestionDetailNotificationReceiver(Context context) {
            super(context);
        }
        /**
         * 新评论
         * @param notificationInfoData
         */
        @Override
        public void questionNewComment(NotificationInfoData notificationInfoData) {
            // A new comment is fetched by aid and inserted at the top of the list.
            if(mCurrentQuestionInfo != null && notificationInfoData.extra != null && mCurrentQuestionInfo.qid == notificationInfoData.extra.qid) {
                requestAnswerInfoByAid(notificationInfoData.extra.aid, false);
            }
        }

        /**
         * 回复
         * @param notificationInfoData
         */
        @Override
        public void questionReply(NotificationInfoData notificationInfoData) {
            // A reply is fetched by aid and replaces that answer's row, refreshing its reply
            // count.
            if(mCurrentQuestionInfo != null && notificationInfoData.extra != null && mCurrentQuestionInfo.qid == notificationInfoData.extra.qid) {
                requestAnswerInfoByAid(notificationInfoData.extra.aid, true);
            }
        }
    }

    /**
     * System preference key; once it exists the star prompt is never shown again.
     */
    private final String ADD_STAR_PROMPT_FLAG = "ADD_STAR_PROMPT_FLAG";
    /**
     * False matches the down arrow; each header click that flips the arrow flips this too.
     */
    private boolean arrowsUp = false;
}
