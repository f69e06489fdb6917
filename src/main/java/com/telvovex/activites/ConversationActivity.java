/*
 * Shows one answer to a question as a conversation: a header with the question, its vote
 * percentages and the answer, then a list of replies, with an input bar for sending new ones. The
 * question arrives through the intent in one of three ways: complete, without its answer (which is
 * then fetched by aid), or as notification ids (the question is fetched by qid, then the answer by
 * aid). Once the answer is known, initViewByData fills the header and requests the first page of
 * replies, and initAnswerItemViewByData attaches the header and the adapter to the list. Sending a
 * reply, scrolling to the bottom and matching push notifications all load replies after the last
 * shown rid. The shared mQuestionInfoData is changed in place (star, closed, new-reply flags) and
 * handed back to the caller in finish().
 */
package com.telvovex.activites;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.AnimationFactory;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.ReplyData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.RepliesResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;
import com.telvovex.smiley.SmileyDisplayer;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.SizeChangingLinearLayout;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for smiley panel show and dismiss events and for layout size changes, which it uses
 * to close the smiley panel when the keyboard appears.
 */
public class ConversationActivity extends ListActivity implements SmileyDisplayer.SmileyDisplayerListener,
		SizeChangingLinearLayout.ResizeListener {
	/**
	 * Created in initComponents, but only set as the list adapter once the answer header has been
	 * built.
	 */
	private RepliesAdapter mRepliesAdapter;

	/**
	 * Central state for every action on the screen. Most actions need its answer to be non-null,
	 * and requestQuestionInfoData replaces the whole object.
	 */
	private QuestionInfoData mQuestionInfoData;

	private TextView mPositivePercent;

	private TextView mNegativePercent;

	private TextView mVoteTotalCount;

	private TextView mQuestionContent;

	private TextView mQuestionAuthor;

	private View addStarLayout;

	private View mCloseQuestionButton;

	/**
	 * Filled asynchronously from LoginUserInfo, so it can still be null while views are bound; the
	 * code using it falls back when it is.
	 */
	private UserInfoData mLoginUserInfo;

	private View mRepleyLayout;

	private NotificationReceiver notificationReceiver;

	/**
	 * Assigned only in initAnswerItemViewByData, so it stays null until the answer header exists;
	 * onDestroy checks for that.
	 */
	private WebImageViewEnhanceView mAnswerPhoto;

	private View mQuestionInfoView;

	private View mSend;

	private View mExpressionButton;

	private SmileyDisplayer mSmileyDisplayer;

	private ViewStub mSmileyViewStub;

	private View mCloseReplyPrompt;

	private EditText mReplyContentEdit;

	private View mCancelLayout;

	private WebImageViewEnhanceView mQuestionPhoto;

	/**
	 * Holds every row holder the adapter creates, so onDestroy can reset the images of all rows,
	 * not only the visible ones.
	 */
	private List<ViewHolder> viewHolderList;

	/**
	 * Created only on the notification path; the answer callbacks check for null because the other
	 * paths never set it.
	 */
	private Dialog notificationDataLoadDialog;

	/**
	 * One listener shared by the header, the reply bar and the answer name, dispatching on the
	 * clicked view's id.
	 */
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.conversation_cancelLayout:
				Utils.hideSoftInput(ConversationActivity.this);
				break;

			case R.id.conversation_questionIcon:
				if (mQuestionInfoData != null && mQuestionInfoData.images != null) {
					Intent intent = new Intent(ConversationActivity.this, ImageViewerActivity.class);
					intent.putExtra("DATA", mQuestionInfoData.images.large);
					startActivity(intent);
				}
				break;

			case R.id.conversation_closeQuestionButton:
				showCloseQuestionDialog();
				break;
			case R.id.myquestion_item_answerName:
				// The tag is set in initAnswerItemViewByData only for non-anonymous answers, so
				// anonymous answerers never open a profile.
				UserInfoData userinfoData = (UserInfoData) v.getTag();
				if (userinfoData != null) {
					Intent intent = new Intent(ConversationActivity.this, MainMeActivity.class);
					intent.putExtra("DATA", userinfoData);
					startActivity(intent);
				}
				break;

			case R.id.conversation_questionInfo_item_addStarLayout:
				addStarForAnswer();
				break;

			case R.id.conversion_questionAuthor:
				Object data = v.getTag();
				if (data != null && data instanceof UserInfoData) {
					Intent intent = new Intent(ConversationActivity.this, MainMeActivity.class);
					intent.putExtra("DATA", (UserInfoData) data);
					startActivity(intent);
				}
				break;

			case R.id.conversation_expressionButton:
				// The stub is inflated on the first tap only; a ViewStub can be inflated once, so
				// the inflated panel is cached.
				if (mSmileyDisplayer == null) {
					mSmileyDisplayer = (SmileyDisplayer) mSmileyViewStub.inflate();
				}
				mSmileyDisplayer.switchDisplay(mReplyContentEdit, ConversationActivity.this);
				// switchDisplay has just toggled the panel, so the keyboard and the smiley panel
				// take turns: hide the keyboard when the panel is showing, bring it back
				// otherwise.
				if (mSmileyDisplayer.isShowing()) {
					Utils.hideSoftInput(ConversationActivity.this);
				} else {
					Utils.toggleSoftInput(ConversationActivity.this);
				}
				break;

			case R.id.conversation_send:
				replyAnswer();
				break;

			default:
				break;
			}
		}
	};

	private int screenWidth;

	private View mStarView;

	boolean isAddStarError = false;

	/**
	 * Runs on the UI thread after a successful star request: it marks the answer helpful, swaps in
	 * the starred icon and stops further star clicks.
	 */
	private Handler updateAddStarLayoutOnAddStarAfter = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mQuestionInfoData.answer.helpful = 1;
			findViewById(R.id.myquestion_starIcon).setBackgroundResource(R.drawable.icon_small_star_2x);
			addStarLayout.setClickable(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_view);
		// The current user is fetched asynchronously; it becomes the asker shown in the header and
		// on reply rows when the question carries no user.
		LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					mLoginUserInfo = (UserInfoData) msg.obj;
				}
			}
		});
		((RefreshLoadMoreListView) getListView()).setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {

			@Override
			public void loadMore() {
				mRepliesAdapter.loadMore();
			}
		});
		// The holder list, views, listeners and adapter must all exist before getDataFromIntent
		// binds data, because binding uses every one of them.
		viewHolderList = new ArrayList<ViewHolder>();
		initComponents();
		getDataFromIntent();
		MobclickAgent.onError(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
		// Registration is paired with removal in onStop, so reply notifications are handled only
		// while the screen is visible.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}

	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the images of every row ever created and of the header photos.
		for (ViewHolder viewHolder : viewHolderList) {
			if (viewHolder.replyPhoto != null) {
				viewHolder.replyPhoto.resetImageView();
			}
		}
		mQuestionPhoto.resetImageView();
		if (mAnswerPhoto != null)
			mAnswerPhoto.resetImageView();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back first closes an open smiley panel; only a second press reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSmileyDisplayer != null && mSmileyDisplayer.isShowing()) {
			mSmileyDisplayer.dismiss();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void initComponents() {
		// Index 0 of the screen size is the width, used later as the right-edge start of the star
		// animation.
		screenWidth = Utils.getScreenSize(this)[0];
		findViews();
		setListener();
		mRepliesAdapter = new RepliesAdapter();
		notificationReceiver = new ConversationNotificationReceiver(this);
	}

	/**
	 * 获取intent传递过来的信息
	 */
	private void getDataFromIntent() {
		// A complete question is shown at once; a question without its answer fetches the answer
		// by aid; with no question, the notification extra drives two chained requests.
		mQuestionInfoData = (QuestionInfoData) getIntent().getSerializableExtra("DATA");
		if (mQuestionInfoData != null) {
			if (mQuestionInfoData.answer != null) {
				initViewByData();
			} else {
				getQuestionAnswerByAid(mQuestionInfoData.aid);
			}
		} else {
			final ExtraInfoData notificationExtra = (ExtraInfoData) getIntent().getParcelableExtra("EXTRA_DATA");
			if (notificationExtra != null) {
				// The dialog stays up through both the question and the answer requests and is
				// cancelled in getQuestionAnswerByAid's callbacks.
				notificationDataLoadDialog = Utils.ShowDialog(this, getString(R.string.notificaiton_geting));
				requestQuestionInfoData(notificationExtra);
			}
		}
	}

	/**
	 * 根据回答aid获取参加回答详细信息
	 * 
	 * @param aid
	 *            回答id
	 */
	private void getQuestionAnswerByAid(long aid) {
		// On success the fetched answer is stored in the current question before the header is
		// built; a null result leaves the screen unbound.
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_GET, "aid=" + aid,
				new AsyncDataCallback() {

					@Override
					public void execute(Object result) {
						if (result != null) {
							AnswerInfoData newAnswerInfo = (AnswerInfoData) result;
							mQuestionInfoData.answer = newAnswerInfo;
							initViewByData();
						}
						// The dialog is only set on the notification path; the isFinishing check
						// skips cancelling once the activity is closing.
						if (notificationDataLoadDialog != null && !isFinishing()) {
							notificationDataLoadDialog.cancel();
						}
					}

					@Override
					public void error(String msg) {
						if (notificationDataLoadDialog != null && !isFinishing()) {
							notificationDataLoadDialog.cancel();
						}
						Utils.showToastInfo(ConversationActivity.this, msg);
					}
				});

	}

	/**
	 * 根据通知信息获取问题详细信息
	 * 
	 * @param notificationExtra
	 *            通知附带信息
	 */
	public void requestQuestionInfoData(final ExtraInfoData notificationExtra) {
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_GET,
				"qid=" + notificationExtra.qid, new AsyncDataCallback() {

					@Override
					public void execute(Object result) {
						if (result != null) {
							// Replaces the whole question, then chains the answer request using
							// the aid from the notification; the loading dialog remains until that
							// request ends.
							mQuestionInfoData = (QuestionInfoData) result;
							getQuestionAnswerByAid(notificationExtra.aid);
						}
					}

					@Override
					public void error(String msg) {
						if (!isFinishing()) {
							notificationDataLoadDialog.cancel();
						}
					}
				});
	}

	/**
	 * 初始化问题详细界面信息
	 */
	private void initViewByData() {
		if (mQuestionInfoData != null) {
			// An answer without a user gets the current user as its author. The answer header is
			// then built inside this handler, because the check at the end of this method sees no
			// user.
			if (mQuestionInfoData.answer != null && mQuestionInfoData.answer.user == null) {
				LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg != null && msg.obj != null) {
							mQuestionInfoData.answer.user = (UserInfoData) msg.obj;
							initAnswerItemViewByData(mQuestionInfoData.answer.user);
						}
					}
				});
			}
			// Needs a non-null answer; both callers guarantee one. The first page is requested
			// with a loading dialog that the reply callbacks cancel.
			requestReplies("aid=" + mQuestionInfoData.answer.aid,
					Utils.ShowDialog(this, getString(R.string.conversation_chatData_getting)));
			if (mQuestionInfoData.images != null) {
				mQuestionPhoto.loadImage(mQuestionInfoData.images.middle);
				mQuestionPhoto.setOnClickListener(_viewClickListener);
			}

			if (mQuestionInfoData != null && !TextUtils.isEmpty(mQuestionInfoData.text)) {
				mQuestionContent.setText(SmileyParser.getInstance().parseContent(this, mQuestionInfoData.getText()));
			}

			mPositivePercent.setText(mQuestionInfoData.getVotePositivePercen() + "%");
			mNegativePercent.setText(mQuestionInfoData.getVoteNegativePercen() + "%");
			mVoteTotalCount.setText(getResources().getString(R.string.total_vote) + " "
					+ mQuestionInfoData.getVoteTotalCount());
			mQuestionAuthor.setOnClickListener(_viewClickListener);
			// With no user on the question, the login user is treated as the asker, fetched first
			// if it is not loaded yet.
			if (mQuestionInfoData.user == null) {
				if (mLoginUserInfo != null) {
					mQuestionAuthor.setText(mLoginUserInfo.getName(this)
							+ getResources().getString(R.string.conversation_ask));
					mQuestionAuthor.setTag(mLoginUserInfo);
				} else {
					LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg != null && msg.obj != null) {
								mLoginUserInfo = (UserInfoData) msg.obj;
								mQuestionAuthor.setText(mLoginUserInfo.getName(ConversationActivity.this)
										+ getResources().getString(R.string.conversation_ask));
								mQuestionAuthor.setTag(mLoginUserInfo);
							}
						}
					});
				}

			} else {
				mQuestionAuthor.setText(mQuestionInfoData.user.getName(this)
						+ getResources().getString(R.string.conversation_ask));
				mQuestionAuthor.setTag(mQuestionInfoData.user);
			}

			if (mQuestionInfoData.answer != null && mQuestionInfoData.answer.user != null) {
				UserInfoData answerUserInfo = mQuestionInfoData.answer.user;
				initAnswerItemViewByData(answerUserInfo);
			}
		}
	}

	/**
	 * 初始化回答信息界面
	 * 
	 * @param answerUserInfo
	 *            回答者信息
	 */
	private void initAnswerItemViewByData(UserInfoData answerUserInfo) {
		TextView commentContent = (TextView) mQuestionInfoView.findViewById(R.id.myquesion_item_commentContent);
		View rightVoteActioIcon = mQuestionInfoView.findViewById(R.id.conversation_questionInfoVoteActionIcon);
		mAnswerPhoto = (WebImageViewEnhanceView) mQuestionInfoView.findViewById(R.id.myquestion_item_personPhoto);
		TextView answerName = (TextView) mQuestionInfoView.findViewById(R.id.myquestion_item_answerName);
		TextView answerGender = (TextView) mQuestionInfoView.findViewById(R.id.myquestion_item_answerGender);
		View addStar = mQuestionInfoView.findViewById(R.id.myquestion_starIcon);
		TextView answerTime = (TextView) mQuestionInfoView.findViewById(R.id.first_answer_time);
		AnswerInfoData answerInfoData = mQuestionInfoData.answer;
		answerName.getPaint().setFakeBoldText(true);
		// Anonymous answers always get the gender-based default portrait, with a null URL, even
		// when the user has photos.
		if (answerInfoData.isAnonymous()) {
			mAnswerPhoto.loadPortraitImage(answerInfoData.user.gender, null);
		} else {
			if (answerInfoData.user.images != null) {
				mAnswerPhoto.loadPortraitImage(answerInfoData.user.gender, answerInfoData.user.images.middle);
			} else {
				mAnswerPhoto.loadPortraitImage(answerInfoData.user.gender, null);
			}
		}
		rightVoteActioIcon.setBackgroundResource(answerInfoData.getVoteIconByVoteAction());
		if (answerInfoData != null && answerInfoData.comment != null) {
			commentContent.setText(SmileyParser.getInstance().parseContent(this,
					answerInfoData.getComment(this).replaceAll("\r", "\n")));
		}

		// On your own answer the star icon is hidden until it has been starred. On another
		// person's answer it becomes clickable only when canAddStar allows it.
		if (answerInfoData.isMe(this)) {
			if (answerInfoData.helpful == 0) {
				addStar.setVisibility(View.GONE);
			}
		} else {
			if (answerInfoData.canAddStar()) {
				addStarLayout.setOnClickListener(_viewClickListener);
				addStar.setBackgroundResource(R.drawable.icon_black_start_2x);
			}
		}

		// An anonymous answer shows the real name with an anonymous marker only to its author, and
		// a generic label to everyone else; the name opens a profile only when the answer is not
		// anonymous.
		if (answerInfoData.isAnonymous()) {
			if (answerUserInfo.isMe(this)) {
				answerName.setText(answerInfoData.user.getName(this) + "(匿名)" + getString(R.string.say));
			} else {
				answerName.setText(getString(R.string.anonymous_user) + getString(R.string.say));
			}
		} else {
			answerName.setText(answerInfoData.user.getName(this) + getString(R.string.say));
			answerName.setTag(answerInfoData.user);
			answerName.setOnClickListener(_viewClickListener);
		}

		// Any gender value other than the FEMALE ordinal is shown as man.
		answerGender.setText(answerInfoData.user.gender == Gender.FEMALE.ordinal() ? getString(R.string.gender_woman)
				: getString(R.string.gender_man));
		// Time is in seconds. The long literal keeps the millisecond product from overflowing an
		// int: 1,500,000,000 s × 1000 = 1.5e12, far above the int maximum.
		answerTime.setText(Utils.formatByPattern("yyyy年MM月dd日 HH:mm", answerInfoData.time * 1000L));

		// A closed or reported answer disables closing, shows the closed prompt and hides the
		// reply bar.
		if (answerInfoData.isClosed() || mQuestionInfoData.wasReport()) {
			updateStyleOnAfterCloseReply();
		}
		// The header is added before the adapter is set, since older ListView versions reject
		// headers added after setAdapter.
		getListView().addHeaderView(mQuestionInfoView);
		setListAdapter(mRepliesAdapter);
	}

	/**
	 * 结束对话之后更新界面
	 */
	private void updateStyleOnAfterCloseReply() {
		mCloseQuestionButton.setClickable(false);
		mCloseReplyPrompt.setVisibility(View.VISIBLE);
		mRepleyLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化界面中的组件 Activity
	 */
	private void findViews() {
		mStarView = findViewById(R.id.conversation_info_starView);
		// Inflated without a parent, because it is added later as the list header rather than into
		// the content layout.
		mQuestionInfoView = LayoutInflater.from(this).inflate(R.layout.conversation_questioninfo_item, null);
		mQuestionPhoto = (WebImageViewEnhanceView) mQuestionInfoView.findViewById(R.id.conversation_questionIcon);
		mPositivePercent = (TextView) mQuestionInfoView.findViewById(R.id.conversation_positivePercent);
		mNegativePercent = (TextView) mQuestionInfoView.findViewById(R.id.conversation_negativePercent);
		mVoteTotalCount = (TextView) mQuestionInfoView.findViewById(R.id.conversation_voteTotalCount);
		mQuestionContent = (TextView) mQuestionInfoView.findViewById(R.id.conversation_content);
		mQuestionAuthor = (TextView) mQuestionInfoView.findViewById(R.id.conversion_questionAuthor);
		addStarLayout = mQuestionInfoView.findViewById(R.id.conversation_questionInfo_item_addStarLayout);
		mRepleyLayout = findViewById(R.id.conversation_replyLayout);
		mSend = findViewById(R.id.conversation_send);
		mExpressionButton = findViewById(R.id.conversation_expressionButton);
		mSmileyViewStub = (ViewStub) findViewById(R.id.conversation_smileyViewStub);
		mQuestionAuthor.getPaint().setFakeBoldText(true);
		mCloseQuestionButton = findViewById(R.id.conversation_closeQuestionButton);
		mCloseReplyPrompt = findViewById(R.id.conversation_closeBottomPrompt);
		mReplyContentEdit = (EditText) findViewById(R.id.conversation_replyEdit);
		mCancelLayout = findViewById(R.id.conversation_cancelLayout);
	}

	/**
	 * 初始化视图监听
	 */
	private void setListener() {
		mCloseQuestionButton.setOnClickListener(_viewClickListener);
		mCancelLayout.setOnClickListener(_viewClickListener);
		mSend.setOnClickListener(_viewClickListener);
		mExpressionButton.setOnClickListener(_viewClickListener);
		mReplyContentEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed for both key down and up, so the reply field never receives a
				// line break from the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		mReplyContentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 超出字数限制时截断输入内容
				String content = s.toString();
				// Counted with Utils.getWordCount. Text over 100 is replaced in full by its
				// truncated prefix, re-parsed so smileys still render.
				int wordLimit = 100;
				int strLength = Utils.getWordCount(s.toString());
				if (strLength > wordLimit) {
					try {
						String newStr = Utils.getSubStringForLimit(content, wordLimit);
						s.replace(0, s.length(), SmileyParser.getInstance().parseContent(ConversationActivity.this,
								newStr));
					} catch (Exception e) {
					}
				}
			}

		});

	}

	/**
	 * 注销页面
	 */
	public void finish() {
		// A result is returned only when an answer was loaded; the caller gets result code 11 and
		// the updated question.
		if (mQuestionInfoData != null && mQuestionInfoData.answer != null) {
			Intent intent = new Intent();
			// Reading an answer with new replies, or a new answer, lowers the question's
			// updated_comments by one, for example 3 to 2; the flags are then cleared so the
			// caller sees it as read.
			if (mQuestionInfoData.answer.hasNewReplies() || mQuestionInfoData.answer.is_new > 0) {
				mQuestionInfoData.updated_comments = mQuestionInfoData.updated_comments - 1;
			}
			mQuestionInfoData.answer.is_new = 0;
			mQuestionInfoData.answer.new_replies = 0;
			intent.putExtra("DATA", mQuestionInfoData);
			setResult(11, intent);
		}
		super.finish();
	}

	/**
	 * 给参加回复添加星星
	 */
	private void addStarForAnswer() {
		if (mQuestionInfoData != null && mQuestionInfoData.answer != null) {
			// The star animation plays before the public and blocked checks, so it runs even when
			// the star is refused.
			moveStarViewByLocation();
			if (!mQuestionInfoData.isPublic()) {
				Utils.showToastInfo(this, R.string.not_addStar_forPrivateQuestion);
				return;
			} else if (mQuestionInfoData.answer.blocked == 1) {
				Utils.showToastInfo(this, R.string.notAddStarForDeletedComment);
				return;
			}

			final Dialog dialog = Utils.ShowDialog(this, getResources().getString(R.string.add_star_request));
			String parameter = "aid=" + mQuestionInfoData.answer.aid;
			DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_ADD_STAR, parameter,
					new AsyncDataCallback() {

						@Override
						public void execute(Object result) {
							if (!isFinishing()) {
								dialog.cancel();
							}
							Utils.showToastInfo(ConversationActivity.this,
									getResources().getString(R.string.addStared));
							// Passes the UI update to the handler, which marks the answer helpful
							// and locks the star layout.
							updateAddStarLayoutOnAddStarAfter.sendEmptyMessage(1);
						}

						@Override
						public void error(String msg) {
							if (!isFinishing()) {
								dialog.cancel();
							}
							Utils.showToastInfo(ConversationActivity.this, msg);
						}
					});
		}
	}

	/**
	 * 移动星星到用户头像区域来产生动画效果,这样给人增加用户好评的提示
	 */
	private void moveStarViewByLocation() {
		int[] starXy = new int[2];
		// The star starts at the right edge (screen width minus its own width), with y left at 0
		// by array default. It ends at the star icon's screen position raised by 69dp converted to
		// pixels.
		starXy[0] = screenWidth - mStarView.getWidth();
		int[] stopXy = new int[] { -1, -1 };
		findViewById(R.id.myquestion_starIcon).getLocationOnScreen(stopXy);
		stopXy[1] = stopXy[1] - Utils.dip2px(this, 69);
		AnimationFactory.translateScaleView(starXy, stopXy, mStarView, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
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
	 * 获取对话信息，获取更多
	 * 
	 * @param param
	 *            请求参数
	 * @param dialog
	 *            加载提示框，可为null
	 */
	private void requestReplies(String param, final Dialog dialog) {
		// Does nothing without an answer. The first page passes a loading dialog; load-more passes
		// null.
		if (mQuestionInfoData != null && mQuestionInfoData.answer != null) {
			DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_REPLY_GET, param,
					new AsyncDataCallback() {
						@Override
						public void execute(Object result) {
							if (result != null) {
								RepliesResponseData repliesResponseData = (RepliesResponseData) result;
								// Each successful page is appended by the adapter; a null result
								// leaves the list unchanged but still closes the dialog.
								mRepliesAdapter.setData(repliesResponseData);
							}
							if (dialog != null && !isFinishing()) {
								dialog.cancel();
							}
						}

						@Override
						public void error(String msg) {
							if (dialog != null && !isFinishing()) {
								dialog.cancel();
							}
							((RefreshLoadMoreListView) getListView()).resetBottom();
							Utils.showToastInfo(ConversationActivity.this, msg);
						}
					});
		}

	}

	/**
	 * 结束对话请求
	 */
	private void requestCloseQuestion() {
		final Dialog dialog = Utils.ShowDialog(this, getString(R.string.conversation_closeing));
		// Assumes a loaded answer; showCloseQuestionDialog checks for it before this can run.
		String param = "aid=" + mQuestionInfoData.answer.aid;
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_CLOSE_REPLY, param, new AsyncDataCallback() {
			@Override
			public void execute(Object result) {
				if (dialog != null && !isFinishing()) {
					dialog.cancel();
				}
				updateStyleOnAfterCloseReply();
				// Marking the answer closed here lets finish() hand the closed state back to the
				// caller.
				mQuestionInfoData.answer.closed = 1;
				Utils.showToastInfo(ConversationActivity.this, ConversationActivity.this
						.getString(R.string.conversation_closed));
			}

			@Override
			public void error(String msg) {
				if (dialog != null && !isFinishing()) {
					dialog.cancel();
				}
				Utils.showToastInfo(ConversationActivity.this, msg);
			}
		});
	}

	/**
	 * 显示结束对话的dialog
	 */
	private void showCloseQuestionDialog() {
		if (mQuestionInfoData != null && mQuestionInfoData.answer != null) {
			// The close request is sent only from the confirmation dialog's click, never directly.
			Utils.getDefaultDialog(this, getString(R.string.conversation_closeChatPrompt),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestCloseQuestion();
						}
					});
		}
	}

	/**
	 * 回复评论
	 */
	private void replyAnswer() {
		// Empty text is rejected before the panels close or any request is made.
		if (TextUtils.isEmpty(mReplyContentEdit.getEditableText().toString())) {
			Utils.showToastInfo(this, R.string.conversation_replyContentPrompt);
			return;
		}
		// Closing the smiley panel and the keyboard is best effort; any exception is ignored so
		// the send still goes ahead.
		try {
			if (mSmileyDisplayer != null && mSmileyDisplayer.isShowing()) {
				mSmileyDisplayer.dismiss();
			}
			Utils.hideSoftInput(ConversationActivity.this);
		} catch (Exception e) {

		}

		if (mQuestionInfoData != null && mQuestionInfoData.answer != null) {
			final Dialog dialog = Utils.ShowDialog(this, getString(R.string.sending));
			List<PostParameter> parameters = new ArrayList<PostParameter>();
			parameters.add(new PostParameter("aid", String.valueOf(mQuestionInfoData.answer.aid)));
			parameters.add(new PostParameter("text", mReplyContentEdit.getEditableText().toString()));
			DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_REPLY_ADD,
					PostParameter.encodeParameters(parameters), new AsyncDataCallback() {
						@Override
						public void execute(Object result) {
							// The input is cleared on every success callback, even when the result
							// is null.
							mReplyContentEdit.getEditableText().clear();
							if (dialog != null && !isFinishing()) {
								dialog.cancel();
							}
							if (result != null) {
								((RefreshLoadMoreListView) getListView()).loadMore();
								Utils.showToastInfo(ConversationActivity.this, R.string.sent);
								if (mQuestionInfoData.answer != null) {
									String text = "";
									// The analytics label is the category and the vote action, for
									// example a positive vote in category Life gives "Life|true";
									// with no vote, the part after the bar is empty.
									if (mQuestionInfoData.answer.vote_action == AnswerInfoData.VoteAction.NEGATIVE
											.ordinal()) {
										text = "false";
									} else if (mQuestionInfoData.answer.vote_action == AnswerInfoData.VoteAction.POSITIVE
											.ordinal()) {
										text = "true";
									}
									MobclickAgent.onEvent(ConversationActivity.this, "PostConversation",
											mQuestionInfoData.category_name + "|" + text);
								}
							}
						}

						@Override
						public void error(String msg) {
							if (dialog != null && !isFinishing()) {
								dialog.cancel();
							}
							Utils.showToastInfo(ConversationActivity.this, msg);
						}
					});
		}

	}

	/**
	 * 对话信息适配器
	 */
	private class RepliesAdapter extends RefreshLoadMoreListAdapter<ReplyData> {

		/**
		 * getItemViewType returns only 1 or 2, and the type count of 3 keeps both ids below the
		 * count, as ListView requires.
		 */
		private final int ASKER_ITEM = 1;
		private final int ANSWER_ITEM = 2;
		private final int MAX_ITEMTYPE_COUNT = 3;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyData replyData = getItem(position);
			int itemType = getItemViewType(position);
			ViewHolder viewHolder;
			// A new row uses the layout for its type; its holder is stored both in the view tag
			// and in viewHolderList for cleanup.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				switch (itemType) {
				case ASKER_ITEM:
					convertView = LayoutInflater.from(ConversationActivity.this).inflate(
							R.layout.conversation_asker_item, null);
					break;
				case ANSWER_ITEM:
					convertView = LayoutInflater.from(ConversationActivity.this).inflate(
							R.layout.conversation_answer_item, null);
					break;
				default:
					convertView = LayoutInflater.from(ConversationActivity.this).inflate(
							R.layout.conversation_asker_item, null);
					break;
				}
				viewHolderList.add(viewHolder);
				convertView.setTag(viewHolder);
				viewHolder.replyTime = (TextView) convertView.findViewById(R.id.reply_time);
				viewHolder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
				viewHolder.replyPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.reply_personPhoto);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.replyTime.setText(Utils.formatByPattern("yyyy年MM月dd日 HH:mm", replyData.time * 1000L));
			if (replyData.text != null) {
				viewHolder.replyContent.setText(SmileyParser.getInstance().parseContent(ConversationActivity.this,
						replyData.text.replaceAll("\r", "\n")));

				String text = replyData.text.replaceAll("\r", "\n");
				Log.d("Test", "-----------------------------" + position + "--------------------------------");
				for (char t : text.toCharArray()) {
					Log.d("Test", Integer.toHexString(t));
				}
				Log.d("Test", "-----------------------------" + position + "--------------------------------");
			}
			// Replies from the asker show the asker's small photo when the asker is someone else.
			// When the asker is the current user, they show the login user's photo, or a female
			// default portrait if that user has not loaded yet.
			if (replyData.uid == mQuestionInfoData.uid) {
				if (!String.valueOf(replyData.uid).equals(Utils.getUserUID(ConversationActivity.this))
						&& mQuestionInfoData.user != null) {
					if (mQuestionInfoData.user.images != null) {
						viewHolder.replyPhoto.loadImage(mQuestionInfoData.user.images.small);
					} else {
						viewHolder.replyPhoto.loadPortraitImage(mQuestionInfoData.user.gender, null);
					}
				} else {
					if (mLoginUserInfo != null) {
						if (mLoginUserInfo.images != null) {
							viewHolder.replyPhoto.loadImage(mLoginUserInfo.images.small);
						} else {
							viewHolder.replyPhoto.loadPortraitImage(mLoginUserInfo.gender, null);
						}
					} else {
						viewHolder.replyPhoto.loadPortraitImage(Gender.FEMALE.ordinal(), null);
					}
				}
			} else {
				// Replies from anyone other than the asker get the answerer's picture: the default
				// portrait when anonymous, otherwise the middle photo or the gender portrait.
				if (mQuestionInfoData.answer.isAnonymous()) {
					viewHolder.replyPhoto.loadPortraitImage(mQuestionInfoData.answer.user.gender, null);
				} else {
					if (mQuestionInfoData.answer.user.images != null) {
						viewHolder.replyPhoto.loadImage(mQuestionInfoData.answer.user.images.middle);
					} else {
						viewHolder.replyPhoto.loadPortraitImage(mQuestionInfoData.answer.user.gender, null);
					}
				}
			}

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			ReplyData replyData = getItem(position);
			return (mQuestionInfoData != null && mQuestionInfoData.uid == replyData.uid) ? ASKER_ITEM : ANSWER_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return MAX_ITEMTYPE_COUNT;
		}

		@Override
		public void refresh() {
		}

		@Override
		public void loadMore() {
			// Pages by id: with last rid 42 and aid 7 the query is "aid=7&after_id=42"; an empty
			// list omits after_id and fetches from the start.
			String params = "aid=" + mQuestionInfoData.answer.aid;
			if (getLastItem() != null) {
				params += "&after_id=" + getLastItem().rid;
			}
			requestReplies(params, null);

		}

		/**
		 * Appends the page, scrolls to the last reply and shows the load-more footer again; the
		 * hasMore flag is not used by onLoadComplete.
		 */
		public void setData(RepliesResponseData responseData) {
			if (responseData == null || responseData.replies == null) {
				responseData.replies = new ArrayList<ReplyData>();
			}
			addData(responseData.replies);
			setSelection(getData().size() - 1);
			onLoadComplete(true);
		}

		@Override
		public void onLoadComplete(boolean hasMore) {
			((RefreshLoadMoreListView) getListView()).showLoadMore();

		}

	}

	private class ViewHolder {
		public TextView replyTime;
		public TextView replyContent;
		public WebImageViewEnhanceView replyPhoto;
	}

	@Override
	public void onClickItem(int position) {
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (oldh > h) {
			if (mSmileyDisplayer != null) {
				new Handler().post(new Runnable() {
					public void run() {
						mSmileyDisplayer.dismiss();
					}
				});
			}
		}
	}

	@Override
	public void smileyDisplayerDismissCallback() {
		// The expression button's icon shows whether the smiley panel is open or closed.
		mExpressionButton.setBackgroundResource(R.drawable.icon_happy_1_2x);
	}

	@Override
	public void smileyDisplayerShowCallback() {
		mExpressionButton.setBackgroundResource(R.drawable.icon_jianp_1_2x);
	}

	private class ConversationNotificationReceiver extends NotificationServiceHelper.CommonNotificationReceiver {

		public ConversationNotificationReceiver(Context context) {
			super(context);
		}

		/**
		 * Acts only on notifications for this question and this answer, and loads more only when
		 * the list is empty or the notified rid is newer than the last one shown.
		 */
		public void questionReply(NotificationInfoData notificationInfoData) {
			if (mQuestionInfoData != null && mQuestionInfoData.answer != null && notificationInfoData.extra != null
					&& notificationInfoData.extra.qid == mQuestionInfoData.qid
					&& notificationInfoData.extra.aid == mQuestionInfoData.answer.aid) {

				if (mRepliesAdapter.getLastItem() == null
						|| notificationInfoData.extra.rid > mRepliesAdapter.getLastItem().rid) {
					((RefreshLoadMoreListView) getListView()).loadMore();
				}
			}
		}

		/**
		 * Answer-reply notifications are handled in the same way as question replies.
		 */
		public void answerReply(NotificationInfoData notificationInfoData) {
			questionReply(notificationInfoData);
		}

	}

}
