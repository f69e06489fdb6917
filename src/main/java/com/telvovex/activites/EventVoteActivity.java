/*
 * Shows a swipeable set of event questions, one ViewPager page per question, where the user can
 * vote positive, negative or neutral with an optional comment and anonymity flag, share the
 * question to bound third-party accounts, and enlarge or save the question image. Pages are
 * recycled: destroyed page views go into a queue and are reused, and each view's tag is its
 * ViewPagerViewHolder, which asks NewEventQuestionCache for the question at its position and
 * receives the data and image through EventQuestionListener callbacks. Votes go through
 * DataRequestor, and mIgnoreQidNumMap counts cancelled vote dialogs per question id so that late
 * results for them are mostly ignored. One click listener serves every page and the share popup,
 * finding the page from the clicked view's tag, and onSizeChanged adjusts the page whose comment
 * box was last tapped when the window height changes.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovex.common.BitmapCache;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.EventQuestionListener;
import com.telvovex.common.FileCacheHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.entity.NewEventQuestionCache;
import com.telvovex.data.response.VoteResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.HttpStatusCode;
import com.telvovex.http.PostParameter;
import com.telvovex.view.PopupWindowExpand;
import com.telvovex.view.SizeChangingLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the resize callback so onSizeChanged can react to the window shrinking or growing,
 * which this code treats as the soft keyboard appearing or going away.
 */
public class EventVoteActivity extends Activity implements SizeChangingLinearLayout.ResizeListener {
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	
	/**
	 * Per question id, the number of vote requests whose progress dialog was cancelled and whose
	 * result has not come back yet. onCancel adds one; the success and error callbacks each take
	 * one away and, while the count exists, skip the toast and page refresh. Example: cancelling
	 * twice on qid 7 gives 2, the first result leaves 1, the second removes the key. Guarded by
	 * synchronizing on the map itself.
	 */
	private HashMap<Long, Integer> mIgnoreQidNumMap; 
		
	/**
	 * Filled asynchronously by the handler in initComponents; stays null until then, so every
	 * share path checks it.
	 */
	private LoginUserBindingInfo mLoginUsreBindingInfo;
	
	private NewEventQuestionCache questionCache; //题目数据缓存
	private int screenWidth; //当前屏幕宽度
	private int screenHeight; //当前屏幕高度
	/**
	 * Every holder ever built for this pager, kept only so onDestroy can recycle each holder's
	 * image bitmap.
	 */
	private List<ViewPagerViewHolder> galleryViewHolders; //来保存更新ContentView
	/**
	 * Set when a page's comment box is tapped; onSizeChanged only adjusts this page.
	 */
	private ViewPagerViewHolder mCurrentViewHolder; 
	
	//分享
	private PopupWindowExpand mShareQuestionWindow;
	/**
	 * Question picked by the last tap on a page's share layout. It is cleared whenever a page is
	 * instantiated and just before a share request is sent, so a share button only acts after a
	 * fresh share tap.
	 */
	private QuestionInfoData mShareQuestion;
	private View mShareQuestionWindowView;
	private View mShareSinaBtn;
	private View mShareTencentBtn;
	private View mShareRenRenBtn;
	private View mShareKaixinBtn;
	private View mShareBackBtn;
	
	private NotificationReceiver notificationReceiver;

	/**
	 * initComponents must run before the pager position is set because it creates the pager and
	 * attaches its adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_vote_view);
		
		initComponents();	
		
		// Start page index from the launching intent's int extra "DATA"; Bundle.getInt gives 0
		// when the key is absent.
		int startNumber = getIntent().getExtras().getInt("DATA");
		mViewPager.setCurrentItem(startNumber);
	}
	
	/**
	 * Recycles the bitmaps still held by the image views of all pages built during this activity's
	 * life.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(ViewPagerViewHolder eachGalleryViewHolder : galleryViewHolders){
			if(eachGalleryViewHolder != null){
				ImageUtils.recycleImageViewBitmap(eachGalleryViewHolder.mQuestionImageView);
			}
		}
	}
	
	/**
	 * The notification receiver is registered only while the activity is started and removed again
	 * in onStop.
	 */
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
	
	/**
	 * findViews runs first so the share buttons exist before initShareView can run. questionCache
	 * is assigned before the adapter is attached because getCount reads it, and the screen size is
	 * read here because image placement in onGetQuestionImageData uses it.
	 */
	private void initComponents(){
		findViews();
		mIgnoreQidNumMap = new HashMap<Long, Integer>();
		mShareQuestionWindow = new PopupWindowExpand(this);
		questionCache = NewEventQuestionCache.getInstance(this);
		galleryViewHolders = new ArrayList<EventVoteActivity.ViewPagerViewHolder>();
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		
		int[] screenSizes = Utils.getScreenSize(this);
		screenWidth = screenSizes[0];
		screenHeight = screenSizes[1];
		
		mViewPager = (ViewPager) findViewById(R.id.eventvote_viewpager);
		mViewPagerAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		
		// The handler is built on the main thread, so its callback runs there; a message with a
		// null obj leaves the binding info null and all share buttons as the layout set them.
		LoginUserInfo.getInstance().getLocalBindingData(this, new Handler(){
			public void handleMessage(Message msg) {
				if(msg != null && msg.obj != null){
					mLoginUsreBindingInfo = (LoginUserBindingInfo) msg.obj;
					initShareView();
				}
			}
		});
	}
	
	/**
	 * Inflates the share popup once; the same view is shown for every page, and all five buttons
	 * route to viewClickListener.
	 */
	private void findViews(){
		mShareQuestionWindowView = LayoutInflater.from(this).inflate(R.layout.myquestion_share_view, null);
		if(mShareQuestionWindowView != null){
			mShareSinaBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_sinaBtn);
			mShareRenRenBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_renrenBtn);
			mShareTencentBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_tencentBtn);
			mShareKaixinBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_kaixinBtn);
			mShareBackBtn = mShareQuestionWindowView.findViewById(R.id.myquestion_shareView_back);
			
			mShareSinaBtn.setOnClickListener(viewClickListener);
			mShareRenRenBtn.setOnClickListener(viewClickListener);
			mShareTencentBtn.setOnClickListener(viewClickListener);
			mShareBackBtn.setOnClickListener(viewClickListener);
			mShareKaixinBtn.setOnClickListener(viewClickListener);
		}
	}
	
	/**
	 * Only turns buttons visible, one per bound account; buttons for unbound accounts keep
	 * whatever visibility the layout gives them.
	 */
	private void initShareView(){
		if(mLoginUsreBindingInfo != null){
			if(mLoginUsreBindingInfo.isBindingRenren()){
				mShareRenRenBtn.setVisibility(View.VISIBLE);
			}
			
			if(mLoginUsreBindingInfo.isBindingSina()){
				mShareSinaBtn.setVisibility(View.VISIBLE);
			}
			
			if(mLoginUsreBindingInfo.isBindingTencent()){
				mShareTencentBtn.setVisibility(View.VISIBLE);
			}
			
			if(mLoginUsreBindingInfo.isBindingKaiXin()){
				mShareKaixinBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * With no binding info or zero bound accounts the user gets an "unbound account" toast and no
	 * popup is shown.
	 */
	private void clickShareLayout(){
		if(mLoginUsreBindingInfo == null || mLoginUsreBindingInfo.getBindingThirtyPartyCount() == 0){
			Utils.showToastInfo(this, getString(R.string.share_failed_unbindAccount));
		}else{
			mShareQuestionWindow.show(mShareQuestionWindowView);
		}
	}
	
	/**
	 * Does nothing when no question was selected by a share tap. Otherwise closes the popup, shows
	 * a progress dialog and sends one share request for the selected question to the chosen
	 * platform.
	 */
	private void shareQuestionByThirayParty(final ThirdPartyFlag thirdPartyFlag){
		if(mShareQuestion != null){
			if(mLoginUsreBindingInfo == null){
				Utils.showToastInfo(this, getString(R.string.share_failed_unbindAccount));
			}else{
				mShareQuestionWindow.closePopupWindow();
				final Dialog dialog = Utils.ShowDialog(this, getString(R.string.shareing));
				StringBuilder bodyText = new StringBuilder();
				// Body is a plain form string of the question id and the flag's enum ordinal; for
				// qid 42 and a flag with ordinal 2 it is "qid=42&third_parties=2".
				bodyText.append("qid=").append(mShareQuestion.qid).append("&third_parties=").append(thirdPartyFlag.ordinal());
				// Cleared before the request so a second tap on a platform button does nothing
				// until the user taps share on a page again.
				mShareQuestion = null;
				DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_QUESTION_SHARE, bodyText.toString(), new AsyncDataCallback(){
					// A non-null result shows the success message with the platform name filled
					// into its format argument; a null result shows nothing. Either way the dialog
					// is cancelled.
					public void execute(Object object) {
						if(object != null){
							String message = EventVoteActivity.this.getString(R.string.synchronization_success);
							if(thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO){
								Utils.showToastInfo(EventVoteActivity.this, String.format(message, EventVoteActivity.this.getString(R.string.sina_weibo)));
							}else if(thirdPartyFlag == ThirdPartyFlag.TENCENT_WEIBO){
								Utils.showToastInfo(EventVoteActivity.this, String.format(message, EventVoteActivity.this.getString(R.string.tencent_weibo)));
							}else if(thirdPartyFlag == ThirdPartyFlag.RENREN){
								Utils.showToastInfo(EventVoteActivity.this, String.format(message, EventVoteActivity.this.getString(R.string.renren)));
							}else if(thirdPartyFlag == ThirdPartyFlag.KAIXIN){
								Utils.showToastInfo(EventVoteActivity.this, String.format(message, EventVoteActivity.this.getString(R.string.kaixin)));
							}
						}
						dialog.cancel();
					}
					
					public void error(String errorMessage) {
						Utils.showToastInfo(EventVoteActivity.this, errorMessage);
						dialog.cancel();
					}
					
				});
			}
		}
		
	}
	
	
	/**
	 * Returns null when the page has no question loaded. Otherwise encodes qid, the vote action's
	 * enum ordinal, the current comment text (possibly empty) and, only when the box is checked,
	 * anonymous=1.
	 */
	private String getVoteParamter(AnswerInfoData.VoteAction voteAction, ViewPagerViewHolder viewHolder){
		String bodyText = null;
		
		if(viewHolder.mCurrentQuestionData != null){ //题目不为空
			List<PostParameter> parameter = new ArrayList<PostParameter>();
			parameter.add(new PostParameter("qid", String.valueOf(viewHolder.mCurrentQuestionData.qid)));
			parameter.add(new PostParameter("vote_action", String.valueOf(voteAction.ordinal())));
			parameter.add(new PostParameter("comment", viewHolder.mQuestionCommentContent.getText().toString()));
			
			if(viewHolder.mAnonymousCheckbox.isChecked()){
				parameter.add(new PostParameter("anonymous", 1));
			}
			
			bodyText = PostParameter.encodeParameters(parameter);
		}
		return bodyText;
	}

	/**
	 * Does nothing for a null holder or a page with no question. The qid is captured now because
	 * the holder's question can be nulled or replaced by page recycling before the result arrives,
	 * while the error path still needs the id the request was made for.
	 */
	private void answerAdd(final AnswerInfoData.VoteAction voteAction, final ViewPagerViewHolder viewHolder) {
		if(viewHolder != null && viewHolder.mCurrentQuestionData != null){
			final long qid = viewHolder.mCurrentQuestionData.qid;
			// Remembered so that a "question already answered" error can still mark the page with
			// the action the user chose.
			viewHolder.mCurrentQuestionData.prepare_voteAction = voteAction;
			// Vote buttons stay unclickable until the result, the error or a dialog cancel
			// re-enables them, which blocks duplicate votes for the same page.
			disabledVoteActionView(viewHolder, true);
			final Dialog answerDialog = Utils.ShowDialog(this, getString(R.string.voteing));
			DataRequestor.getInstance(EventVoteActivity.this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_ANSWER_ADD, getVoteParamter(voteAction, viewHolder),new AsyncDataCallback(){
				@Override
				public void execute(Object object) {		
					if(object != null){
						// Buttons are re-enabled here only for a non-null result; a null result
						// leaves them disabled.
						disabledVoteActionView(viewHolder, false);
						VoteResponseData voteResponseData = (VoteResponseData) object;
						// The page was recycled (question nulled in destroyItem) or now shows
						// another question, so the result no longer belongs to it; only the cancel
						// count for the answered qid is reduced.
						if(viewHolder.mCurrentQuestionData == null || (voteResponseData != null && voteResponseData.qid != viewHolder.mCurrentQuestionData.qid)){ 	
							synchronized (mIgnoreQidNumMap) {
								// Removing and re-putting count minus one drops the entry when the
								// count was 1 or missing.
								Integer num = mIgnoreQidNumMap.remove(voteResponseData.qid);
								if(num != null && num > 1){
									mIgnoreQidNumMap.put(voteResponseData.qid, num - 1);
								}
							}
							answerDialog.dismiss();
							return;
						}
						// Updates the local question copy so the page can switch to results
						// without reloading: marked answered, action stored as ordinal, commented
						// set when the comment box had text, and the box emptied.
						viewHolder.mCurrentQuestionData.answered_before = true;
						viewHolder.mCurrentQuestionData.vote_action = voteAction.ordinal();
						viewHolder.mCurrentQuestionData.commented = !TextUtils.isEmpty(viewHolder.mQuestionCommentContent.getText().toString());
						// Emptying the box also fires the TextWatcher, which writes an empty draft
						// comment into the question.
						viewHolder.mQuestionCommentContent.setText(null);
						
						if(voteAction == AnswerInfoData.VoteAction.NEGATIVE){
							viewHolder.mCurrentQuestionData.vote_negative += 1;
						}
						if(voteAction == AnswerInfoData.VoteAction.POSITIVE){
							viewHolder.mCurrentQuestionData.vote_positive += 1;
						}
						if(voteAction == AnswerInfoData.VoteAction.NEUTRAL){
							viewHolder.mCurrentQuestionData.vote_neutral += 1;
						}
						
						// A cancelled dialog for this qid consumes one count and ends here, after
						// the local counts were updated but before the toast and page refresh.
						synchronized (mIgnoreQidNumMap) {
							if(mIgnoreQidNumMap.containsKey(voteResponseData.qid)){
								//减少了
								if(mIgnoreQidNumMap.get(voteResponseData.qid) > 1){
									mIgnoreQidNumMap.put(voteResponseData.qid, mIgnoreQidNumMap.get(voteResponseData.qid)-1);
								}else{
									mIgnoreQidNumMap.remove(voteResponseData.qid);
								}
								//不做额外处理
								return;
							}
						}
						
						// The toast percentages already include this vote because the counter
						// above was incremented first. The page switches to its result layout 2000
						// ms later, using whatever question the holder has at that moment.
						showVoteResultToastByVoteAction(voteAction, viewHolder.mCurrentQuestionData);
						new Handler().postDelayed(new Runnable(){
							public void run() {
								viewHolder.setContentViewData(viewHolder.mCurrentQuestionData);
							}
						}, 2000);
					}
					
					// Any exception from hiding the keyboard is swallowed so the dialog is still
					// dismissed.
					try{
						Utils.hideSoftInput(EventVoteActivity.this);
					}catch(Exception e){}
					
					answerDialog.dismiss();
				}
				@Override
				public void error(String errorMessage) {
					//回答失败
					answerDialog.dismiss();
					// The error path mirrors the success path: a pending cancel count for the
					// captured qid is reduced and the error is then not reported.
					disabledVoteActionView(viewHolder, false);
					
					// 失败了判断原先减1还是置0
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
					
					try{
						Utils.hideSoftInput(EventVoteActivity.this);
					}catch(Exception e){
					
					}
					
					// HTTP_STAUTS_CODE is a static value on DataRequestor; DID_ERROR gets a
					// generic failure toast, any other code shows the server's message.
					if(DataRequestor.HTTP_STAUTS_CODE == DataRequestor.DID_ERROR){
						Utils.showToastInfo(EventVoteActivity.this, R.string.vote_fail_message);
					}else{
						// When the server says the question was already answered, the page is
						// shown as answered with the action just attempted, so the vote buttons
						// stop being offered.
						if (DataRequestor.HTTP_STAUTS_CODE == HttpStatusCode.QUESTION_HAS_ALREADY_ANSWERED && viewHolder.mCurrentQuestionData != null) { //已经回答过
							viewHolder.mCurrentQuestionData.answered_before = true;
							viewHolder.mCurrentQuestionData.vote_action = viewHolder.mCurrentQuestionData.prepare_voteAction.ordinal();
							viewHolder.setContentViewData(viewHolder.mCurrentQuestionData);
						}
						Utils.showToastInfo(EventVoteActivity.this, errorMessage);
					}
				}
			});
			
			// Cancelling the dialog counts one ignored result for the question the holder shows at
			// cancel time, and re-enables the buttons so the user can vote again.
			answerDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					disabledVoteActionView(viewHolder, false);
					if(viewHolder.mCurrentQuestionData != null){
						synchronized (mIgnoreQidNumMap) {
							if(mIgnoreQidNumMap.containsKey(viewHolder.mCurrentQuestionData.qid)){
								//增加了
								mIgnoreQidNumMap.put(viewHolder.mCurrentQuestionData.qid, mIgnoreQidNumMap.get(viewHolder.mCurrentQuestionData.qid)+1);
							}else{
								mIgnoreQidNumMap.put(viewHolder.mCurrentQuestionData.qid, 1);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Only toggles clickability; the buttons' look is not changed.
	 */
	private void disabledVoteActionView(ViewPagerViewHolder viewHolder, boolean disabled){
		viewHolder.mVoteNegativeActionView.setClickable(!disabled);
		viewHolder.mVoteNeutralActionView.setClickable(!disabled);
		viewHolder.mVotePositiveActionView.setClickable(!disabled);
	}
	
	/**
	 * Builds a toast from a custom layout with the question's negative and positive percentages,
	 * total votes and a sentence naming the chosen side. Any action other than POSITIVE or
	 * NEGATIVE is described as neutral.
	 */
	private void showVoteResultToastByVoteAction(AnswerInfoData.VoteAction voteAction, QuestionInfoData questionInfoData) {
		Toast toast = new Toast(EventVoteActivity.this);
		this.getLayoutInflater();
		
		View toastView = LayoutInflater.from(EventVoteActivity.this).inflate(R.layout.vote_percent_toastview, null);
		toast.setView(toastView);
		((TextView)toastView.findViewById(R.id.toast_negativePercent)).setText(questionInfoData.getVoteNegativePercen()+" %");
		((TextView)toastView.findViewById(R.id.toast_positivePercent)).setText(questionInfoData.getVotePositivePercen()+" %");
		String voteResultMessage = EventVoteActivity.this.getString(R.string.totalVotes);
		
		String voteIdeaString = EventVoteActivity.this.getString(R.string.vote_idea);
		if(voteAction == AnswerInfoData.VoteAction.POSITIVE){
			voteIdeaString = String.format(voteIdeaString, getString(R.string.positive));
		}else if(voteAction == AnswerInfoData.VoteAction.NEGATIVE){
			voteIdeaString = String.format(voteIdeaString, getString(R.string.negative));
		}else{
			voteIdeaString = String.format(voteIdeaString, getString(R.string.neutral));
		}
		
		((TextView)toastView.findViewById(R.id.vote_toasview_idea)).setText(voteIdeaString);
		((TextView)toastView.findViewById(R.id.toast_totalCount)).setText(String.format(voteResultMessage, questionInfoData.getVoteTotalCount()));
		
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

    /**
     * Pager adapter that reuses page views. destroyItem parks a view in cacheViews and
     * instantiateItem takes the oldest parked view first, so the number of holders only grows to
     * the most pages alive at once.
     */
    private class ViewPagerAdapter extends PagerAdapter{
    	//用来缓存前几组数据
		private LinkedList<View> cacheViews = new LinkedList<View>();
    	
		/**
		 * Nulling the question makes late vote results for this page look stale and makes click
		 * handlers that need a question do nothing; the holder's index is left as it was until the
		 * view is reused.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			if(view != null && view instanceof View){
				View viewPagerItemView = (View) view;
				ViewPagerViewHolder viewPagerViewHolder = (ViewPagerViewHolder) viewPagerItemView.getTag();
				if(viewPagerViewHolder != null){
					viewPagerViewHolder.mCurrentQuestionData = null;
				}
				cacheViews.add((View) view);
				((ViewPager) collection).removeView((View) view);
			}
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			// A totalNumber of -1 gives an empty pager.
			return questionCache.totalNumber == -1 ? 0 : questionCache.totalNumber;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View)object;
		}

		/**
		 * Either reuses a parked view with its holder or builds a new holder, which is recorded in
		 * galleryViewHolders for onDestroy. The page is then reset and a question request is
		 * started for the position.
		 */
		@Override
		public Object instantiateItem(View container, int position){
			// Cleared on every page creation, so a share selection made before a swipe is dropped.
			mShareQuestion = null;
			View galleryView = null;
			if(!cacheViews.isEmpty()){
				galleryView = cacheViews.removeFirst();
			}
			
			ViewPagerViewHolder viewHolder = null;
			if(galleryView == null){
				viewHolder = buildeViewPagerViewHolder();
				galleryViewHolders.add(viewHolder);
			}else{
				viewHolder = (ViewPagerViewHolder) galleryView.getTag();
			}
			
			// Touch view and magnifier/save controls start hidden; setContentViewData shows the
			// touch view once data arrives.
			viewHolder.mTouchView.setVisibility(View.GONE);
			viewHolder.mMagnifierSaveLayout.setVisibility(View.GONE);
			viewHolder.mSaveImageIcon.setVisibility(View.GONE);
			
			viewHolder.clearViewData();
			// Must come after clearViewData: the request sets the holder's index, and callbacks
			// for other indexes are ignored.
			viewHolder.getEventQuestion(position); //获取题目数据
			
			((ViewPager) container).addView(viewHolder.mContentView, 0);
			return viewHolder.mContentView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
		/**
		 * Each item view carries its holder as tag, which destroyItem and instantiateItem read
		 * back when reusing views.
		 */
		private ViewPagerViewHolder buildeViewPagerViewHolder(){
			View itemView = LayoutInflater.from(EventVoteActivity.this).inflate(R.layout.event_vote_galleryview, null);
			Gallery.LayoutParams lp = new Gallery.LayoutParams(
            		Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
			itemView.setLayoutParams(lp);
			ViewPagerViewHolder viewHolder = new ViewPagerViewHolder(itemView);
            itemView.setTag(viewHolder);
            return viewHolder;
		}
    }
    
    /**
     * Views and state for one pager page, plus the cache listener that fills them when the
     * question data and image arrive.
     */
    private class ViewPagerViewHolder implements EventQuestionListener{
    	public ViewPagerViewHolder(View contentView) {
    		initViews(contentView);
    		this.mContentView = contentView;
		}
    	
    	private View mContentView;
    	/**
    	 * Null before data arrives and after the page is recycled; vote, share and content-tap
    	 * handlers check it.
    	 */
    	public QuestionInfoData mCurrentQuestionData;
		private TextView mQuestionContent; //提问文字
    	private TextView mAgreePercentView; //认同百分比
    	private TextView mDisagreePercentView; //不认同百分比
    	private TextView mNeutralCountView; //中立数目

    	private View mAgreeCommentView; //认同评论标识
    	private View mDisagreeCommentView; //不认同评论标识
    	private View mNeutralCommentView; //中立评论标识

    	private View mVoteResulLayout; //投票结果视图
    	private View mVoteLayout; //投票操作View
    	
    	private View mAgreePercentLayout; //投票结果背景
    	private View mDisagreePercentLayout;//投票结果背景
    	private View mNeutralPercentLayout; //投票结果背景
    	private View mImageProgressView; //图片获取等待
    	
    	private ProgressBar mAgreeProgressBar; //认同进度条
    	private ProgressBar mDisagreeProgessBar; //不认同进度条
        	
    	private View mShareLayout; //分享布局 
    	private ImageView mQuestionImageView; //题目图片

    	private View mTouchView; //触屏View
    	private View mMagnifierView; //放大图标
    	
    	private View mVotePositiveActionView; //赞成投票动作View
    	private View mVoteNegativeActionView; //反对投票动作View
    	private View mVoteNeutralActionView; //中立投票动作View
    	
    	private EditText mQuestionCommentContent; //评论内容
    	private View mAnonymousLayout; //匿名选择Layout
    	private View mCheckBoxIcon; //匿名选择的图标
    	private CheckBox mAnonymousCheckbox; //匿名选择框
    	private View mMagnifierSaveLayout; //放大/保存布局
    	private View mSaveImageIcon; //保存图片
    	private View mTopRightImageView; //右上角评论Icon
    	private View mTopRightLayout; //右上角布局
    	private View mContentLayout; //ContentLayout
    	
    	/**
    	 * Position this holder last requested; -1 until the first request. Callbacks carrying any
    	 * other position are dropped.
    	 */
    	private int index = -1; //在数组的下标
    	
    	
    	/**
    	 * Resets texts, progress bars, highlight backgrounds and icons, hides the share layout and
    	 * recycles the current bitmap. Which of the vote or result layouts is visible is left as
    	 * it was until setContentViewData runs.
    	 */
    	public void clearViewData(){
    		mQuestionContent.setText(null);
    		mAgreePercentView.setText(null);
    		mDisagreePercentView.setText(null);
    		mNeutralCountView.setText(null);
    		mAgreeCommentView.setVisibility(View.GONE);
    		mDisagreeCommentView.setVisibility(View.GONE);
    		mNeutralCommentView.setVisibility(View.GONE);
    		mAgreePercentLayout.setBackgroundResource(R.drawable.bg_event_black_color_2x);
    		mDisagreePercentLayout.setBackgroundResource(R.drawable.bg_event_black_color_2x);
    		mNeutralPercentLayout.setBackgroundResource(R.drawable.bg_event_black_color_2x);
    		mNeutralCountView.setText(null);
    		mAgreeProgressBar.setProgress(0);
    		mDisagreeProgessBar.setProgress(0);
    		mTopRightImageView.setBackgroundResource(R.drawable.icon_nocomment_2x);
    		mShareLayout.setVisibility(View.GONE);
    		
    		ImageUtils.recycleImageViewBitmap(mQuestionImageView);
    	}
    	
    	private void initViews(View contentView){
    		if(contentView != null){
    			mQuestionContent = (TextView) contentView.findViewById(R.id.event_vote_questionContent);
    			mAgreePercentView = (TextView) contentView.findViewById(R.id.event_vote_bottomResultAgreePercentView);
    			mDisagreePercentView = (TextView) contentView.findViewById(R.id.event_vote_bottomResultDisagreePercentView);
    			mNeutralCountView = (TextView) contentView.findViewById(R.id.event_vote_bottomResultNeutralCountView);
    			mAgreeCommentView = contentView.findViewById(R.id.event_vote_bottomResultAgreeCommentView);
    			mDisagreeCommentView = contentView.findViewById(R.id.event_vote_bottomResultDisagreeCommentView);
    			mNeutralCommentView = contentView.findViewById(R.id.event_vote_bottomResultNeutralCommentView);
    			mVoteResulLayout = contentView.findViewById(R.id.event_vote_voteResultLayout);
    			mVoteLayout = contentView.findViewById(R.id.event_vote_voteLayout);
    			mAgreePercentLayout = contentView.findViewById(R.id.event_vote_bottomResultAgreePercentLayout);
    			mDisagreePercentLayout = contentView.findViewById(R.id.event_vote_bottomResultDisagreeLayout);
    			mNeutralPercentLayout = contentView.findViewById(R.id.event_vote_bottomResultNeutralLayout);
    			mAgreeProgressBar = (ProgressBar) contentView.findViewById(R.id.event_vote_bottomResultAgreeProgressView);
    			mDisagreeProgessBar = (ProgressBar) contentView.findViewById(R.id.event_vote_bottomResultDisagreeProgressView);
    			mShareLayout = contentView.findViewById(R.id.event_vote_shareLayout);
    			mQuestionImageView = (ImageView) contentView.findViewById(R.id.event_vote_questionImageView);
    			mTouchView = contentView.findViewById(R.id.event_vote_galleryView_touchView);
    			mMagnifierView = contentView.findViewById(R.id.event_vote_galleryViewmagnifier_icon);
    			mVotePositiveActionView = contentView.findViewById(R.id.event_vote_positive);
    			mVoteNegativeActionView = contentView.findViewById(R.id.event_vote_negative);
    			mVoteNeutralActionView = contentView.findViewById(R.id.event_vote_neutral);
    			mQuestionCommentContent = (EditText) contentView.findViewById(R.id.event_vote_questionCommentContent);
    			mAnonymousLayout = contentView.findViewById(R.id.event_vote_anonymousLayout);
    			mCheckBoxIcon = contentView.findViewById(R.id.event_vote_checkBoxIcon);
    			mAnonymousCheckbox = (CheckBox) contentView.findViewById(R.id.event_vote_anonymousCheckBox);
    			mMagnifierSaveLayout = contentView.findViewById(R.id.event_vote_magnifier_saveLayout);
    			mSaveImageIcon = contentView.findViewById(R.id.event_vote_saveimage_icon);
    			mTopRightImageView = contentView.findViewById(R.id.event_vote_topRightBtn);
    			mTopRightLayout = contentView.findViewById(R.id.event_vote_galleryview_commentView);
    			mContentLayout = contentView.findViewById(R.id.eventvote_viewpagerContentLayout);
    			mImageProgressView = contentView.findViewById(R.id.event_vote_imageProgress);
    			
    			mShareLayout.setOnClickListener(viewClickListener);
    			mMagnifierView.setOnClickListener(viewClickListener);
    			
    			mVotePositiveActionView.setOnClickListener(viewClickListener);
    			mVoteNegativeActionView.setOnClickListener(viewClickListener);
    			mVoteNeutralActionView.setOnClickListener(viewClickListener);
    			mAnonymousLayout.setOnClickListener(viewClickListener);
    			mSaveImageIcon.setOnClickListener(viewClickListener);
    			mTopRightLayout.setOnClickListener(viewClickListener);
    			mContentLayout.setOnClickListener(viewClickListener);
    			mQuestionCommentContent.setOnClickListener(viewClickListener);
    			
    			// Every clickable child carries the holder as its tag, so the single shared click
    			// listener can tell which page a click came from.
    			mContentLayout.setTag(ViewPagerViewHolder.this);
    			mAnonymousLayout.setTag(ViewPagerViewHolder.this);
    			mVotePositiveActionView.setTag(ViewPagerViewHolder.this);
    			mVoteNegativeActionView.setTag(ViewPagerViewHolder.this);
    			mVoteNeutralActionView.setTag(ViewPagerViewHolder.this);
    			mSaveImageIcon.setTag(ViewPagerViewHolder.this);
    			mMagnifierView.setTag(ViewPagerViewHolder.this);
    			mTopRightLayout.setTag(ViewPagerViewHolder.this);
    			mShareLayout.setTag(ViewPagerViewHolder.this);
    			mQuestionCommentContent.setTag(ViewPagerViewHolder.this);
    			
    			// Swaps the checkbox icon and stores the choice as a draft on the question, which
    			// setContentViewData restores for unanswered questions.
    			mAnonymousCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    				@Override
    				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    					mCheckBoxIcon.setBackgroundResource(isChecked ? R.drawable.icon_black_checkbox_select_2x : R.drawable.icon_black_checkbox_2x);
    					if(mCurrentQuestionData != null){
    						mCurrentQuestionData.prepare_anonymity = isChecked;
    					}
    				}
		    	});
    			
    			// Each text change is copied into the question's draft comment so it can be
    			// restored when the page's data is shown again.
    			mQuestionCommentContent.addTextChangedListener(new TextWatcher(){
    				@Override
    				public void afterTextChanged(Editable s) {
    					
    				}
    				@Override
    				public void beforeTextChanged(CharSequence s, int start,
    						int count, int after) {
    					
    				}
    				@Override
    				public void onTextChanged(CharSequence s, int start, int before,
    						int count) {
    					if(mCurrentQuestionData != null){
    						mCurrentQuestionData.prepare_comment = s.toString();
    					}
    				}
    			});
    		}
    	}
    	
    	/**
    	 * Ignores null. An answered question shows the result layout with percentages, neutral
    	 * count, comment icon and a highlight on the chosen side; an unanswered one shows the vote
    	 * layout with the draft comment and anonymity restored.
    	 */
    	private void setContentViewData(QuestionInfoData questionInfoData){
    		
    		if(questionInfoData != null){
    			mTouchView.setVisibility(View.VISIBLE);
    			mMagnifierSaveLayout.setVisibility(View.GONE);
    			mSaveImageIcon.setVisibility(View.GONE);
    			
    			mQuestionContent.setText(questionInfoData.getText());
    			mShareLayout.setVisibility(View.VISIBLE);
    			
    			if(questionInfoData.answered_before){ 
    				mVoteResulLayout.setVisibility(View.VISIBLE);
    				mVoteLayout.setVisibility(View.GONE);
    				
    				mAgreeProgressBar.setProgress(questionInfoData.getVotePositivePercen()); 
    				mDisagreeProgessBar.setProgress(questionInfoData.getVoteNegativePercen());
    				
    				mAgreePercentView.setText(questionInfoData.getVotePositivePercen()+"%");
    				mDisagreePercentView.setText(questionInfoData.getVoteNegativePercen()+"%");
    				mNeutralCountView.setText("中立数:  " + questionInfoData.vote_neutral);
    				
    				// Setting the box also runs the checkbox listener, which writes false into the
    				// question's draft.
    				mAnonymousCheckbox.setChecked(false); //恢复默认
    				
    				if(questionInfoData.commented){ //加载评论内容
    					mTopRightImageView.setBackgroundResource(R.drawable.bt_comment_2x);
    				}else{
    					mTopRightImageView.setBackgroundResource(R.drawable.icon_nocomment_2x);
    				}
    				
    				// vote_action holds an enum ordinal; any value other than the positive or
    				// negative ordinal highlights the neutral side.
    				if(AnswerInfoData.VoteAction.POSITIVE.ordinal() == questionInfoData.vote_action){ //赞同
    					mAgreePercentLayout.setBackgroundResource(R.drawable.icon_eventvisited_black_color2x);
    					mAgreeCommentView.setVisibility(View.VISIBLE);
    					if(!questionInfoData.commented){
    						mAgreeCommentView.setBackgroundResource(R.drawable.icon_event_choose2x);
    					}
    				}else if(AnswerInfoData.VoteAction.NEGATIVE.ordinal() == questionInfoData.vote_action){
    					mDisagreePercentLayout.setBackgroundResource(R.drawable.icon_eventvisited_black_color2x);
    					mDisagreeCommentView.setVisibility(View.VISIBLE);
    					if(!questionInfoData.commented){
    						mDisagreeCommentView.setBackgroundResource(R.drawable.icon_event_choose2x);
    					}
    				}else{
    					mNeutralPercentLayout.setBackgroundResource(R.drawable.icon_eventvisited_black_color2x);
    					mNeutralCommentView.setVisibility(View.VISIBLE);
    					if(!questionInfoData.commented){
    						mNeutralCommentView.setBackgroundResource(R.drawable.icon_event_choose2x);
    					}
    				}
    			}else{
    				mVoteResulLayout.setVisibility(View.GONE);
    				mVoteLayout.setVisibility(View.VISIBLE);
    				
    				// onGetQuestionData assigns mCurrentQuestionData before calling here, so this
    				// normally restores the drafts stored on the same question.
    				if(mCurrentQuestionData != null){ //恢复上次数据
    					mAnonymousCheckbox.setChecked(mCurrentQuestionData.prepare_anonymity);
    					mQuestionCommentContent.setText(mCurrentQuestionData.prepare_comment);
    				}else{
    					mAnonymousCheckbox.setChecked(false);
    					mQuestionCommentContent.setText(null);
    				}
    			}
    		}
    	}
    	
		/**
		 * The index is set before the request so a callback arriving for a position this holder no
		 * longer shows fails the index check.
		 */
		public void getEventQuestion(int number){
			mImageProgressView.setVisibility(View.VISIBLE);
			this.index  = number;
			EventVoteActivity.this.questionCache.getQuestion(number, ViewPagerViewHolder.this);
		}
    	
		/**
		 * Image errors are only logged; the image progress view stays visible.
		 */
		@Override
		public void onGetImageError(int curentQuestion, String errorMessage) {
			Log.d("Test", errorMessage+"==="+curentQuestion);
		}
		
		/**
		 * Drops data for positions this holder no longer shows, which happens when a recycled view
		 * receives a late reply for its old position.
		 */
		@Override
		public void onGetQuestionData(int currentQuestion, QuestionInfoData data) {
			if(this.index == currentQuestion){
				mCurrentQuestionData = data;
				setContentViewData(data);
			}
		}

		//移动图片到屏幕中央
		@Override
		public void onGetQuestionImageData(int currentQuestion, byte[] image){
			// Hides the progress view, decodes the bytes and, if decoding gives a bitmap, scales
			// it to the screen width and centres it in the screen height minus 64 dp. A null
			// decode leaves the image view empty.
			if(this.index == currentQuestion){
				mImageProgressView.setVisibility(View.GONE);
				Bitmap bmp = BitmapFactoryHelper.getInstance().decodeByteArray(image, 0, image.length);
				if(bmp == null){
					return;
				}
				// The image matrix only takes effect with the MATRIX scale type.
				mQuestionImageView.setScaleType(ImageView.ScaleType.MATRIX);   //required
				Matrix matrix = new Matrix();
				float scaleNumber = (float)screenWidth / (float)bmp.getWidth();
				// Bitmaps narrower than 320 px are enlarged no more than screenWidth/320; for a
				// 480 px screen a 200 px wide bitmap gets scale 1.5 instead of 2.4.
				if(bmp.getWidth() < 320){
					scaleNumber = Math.min(scaleNumber, (float)((double)screenWidth/320.0));
				}
				matrix.postScale(scaleNumber, scaleNumber);
				
				// Example: 480 px screen, 300x200 bitmap at scale 1.5 is 450x300, so dx = (480 -
				// 450) / 2 = 15; on an 800 px tall screen where 64 dp comes to 96 px, dy = (800 -
				// 96 - 300) / 2 = 202.
				float dx = (float) ((screenWidth-bmp.getWidth()*scaleNumber)/2.0);
				float dy = (float) ((screenHeight-Utils.dip2px(EventVoteActivity.this, 64)-bmp.getHeight()*scaleNumber)/2.0);
				
				Log.d("Test", "dx="+dx+", dy="+dy);
				
				matrix.postTranslate(dx, dy);
				mQuestionImageView.setImageMatrix(matrix);
				mQuestionImageView.setImageBitmap(bmp);
			}
		}

		/**
		 * Question load errors are not shown to the user; the page stays blank.
		 */
		@Override
		public void onGetQuestionError(int currentQuestion, String errorMesage) {
			
		}


		@Override
		public void onStartWaiting() {
			
		}
    }
    
    /**
     * Shared by every page and by the share popup; dispatches on the clicked view's id, and page
     * actions find their holder through the view's tag.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View clickedView) {
			Intent intent = null; 
			
			switch(clickedView.getId()){
			
			// A content tap does nothing more when Utils.hideSoftInput returns true. Otherwise it
			// toggles between the touch view and the magnifier/save controls: an INVISIBLE touch
			// view is brought back, any other state swaps to the controls.
			case R.id.eventvote_viewpagerContentLayout:
				boolean hideSoftInput = Utils.hideSoftInput(EventVoteActivity.this);
				if(!hideSoftInput){
					ViewPagerViewHolder itemViewHolder = (ViewPagerViewHolder) clickedView.getTag();
					if(itemViewHolder != null && itemViewHolder.mCurrentQuestionData != null){
						if(itemViewHolder.mTouchView.getVisibility() == View.INVISIBLE){
							itemViewHolder.mTouchView.setVisibility(View.VISIBLE);
							itemViewHolder.mMagnifierSaveLayout.setVisibility(View.GONE);
							itemViewHolder.mSaveImageIcon.setVisibility(View.GONE);
						}else{
							itemViewHolder.mTouchView.setVisibility(View.INVISIBLE);
							itemViewHolder.mMagnifierSaveLayout.setVisibility(View.VISIBLE);
							itemViewHolder.mSaveImageIcon.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			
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
	
			// Hands the displayed bitmap to ImageViewerActivity through BitmapCache under the key
			// "source_flag", with the BMP_DATA extra set; nothing happens when the image view
			// holds no BitmapDrawable.
			case R.id.event_vote_galleryViewmagnifier_icon:
				ViewPagerViewHolder itemGalleryViewHolder = (ViewPagerViewHolder) clickedView.getTag();
				if(itemGalleryViewHolder != null){
					ImageView questionImageView = itemGalleryViewHolder.mQuestionImageView;
					Drawable drawable = questionImageView.getDrawable();
					if (drawable != null && drawable instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						BitmapCache.putBmp("source_flag", bitmap);
						intent = new Intent(EventVoteActivity.this, ImageViewerActivity.class);
						intent.putExtra("BMP_DATA", true);
						EventVoteActivity.this.startActivity(intent);
					}
				}
				break;
			
			// Saves the displayed bitmap with FileCacheHelper; an image view without a
			// BitmapDrawable is ignored.
			case R.id.event_vote_saveimage_icon:
				ViewPagerViewHolder saveImageViewHolder = (ViewPagerViewHolder) clickedView.getTag();
				if(saveImageViewHolder != null){
					ImageView questionImageView = saveImageViewHolder.mQuestionImageView;
					Drawable drawable = questionImageView.getDrawable();
					if (drawable != null && drawable instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						FileCacheHelper.saveBmpToSd(bitmap, EventVoteActivity.this);
					}
				}
				break;
			
			//认可
			case R.id.event_vote_positive:
				Object object = clickedView.getTag();
				if(object != null && object instanceof ViewPagerViewHolder){
					answerAdd(AnswerInfoData.VoteAction.POSITIVE, (ViewPagerViewHolder)object);
				}
				break;
				
			//不认可
			case R.id.event_vote_negative:
				object = clickedView.getTag();
				if(object != null && object instanceof ViewPagerViewHolder){
					answerAdd(AnswerInfoData.VoteAction.NEGATIVE, (ViewPagerViewHolder)object);
				}
				break;
				
			//中立
			case R.id.event_vote_neutral:
				object = clickedView.getTag();
				if(object != null && object instanceof ViewPagerViewHolder){
					answerAdd(AnswerInfoData.VoteAction.NEUTRAL, (ViewPagerViewHolder)object);
				}
				break;
				
			//显示评论
			case R.id.event_vote_galleryview_commentView:
				ViewPagerViewHolder commentViewHolder = (ViewPagerViewHolder) clickedView.getTag();
				QuestionInfoData questionInfoData = null;
				
				if(commentViewHolder != null){
					questionInfoData = commentViewHolder.mCurrentQuestionData;
				}
				
				if(questionInfoData != null){
					Intent targetIntent = null; 
					if(questionInfoData.commented){
						targetIntent = new Intent(EventVoteActivity.this, QuestionCommentsActivity.class);
						targetIntent.putExtra("DATA",questionInfoData);
						EventVoteActivity.this.startActivity(targetIntent);
					}else{
						targetIntent = new Intent(EventVoteActivity.this, MainMeActivity.class);
						targetIntent.putExtra("DATA",questionInfoData.user);
						EventVoteActivity.this.startActivity(targetIntent);
					}
				}
				break;
				
			//点击Checkbox
			case R.id.event_vote_anonymousLayout:
				object = clickedView.getTag();
				if(object != null && object instanceof ViewPagerViewHolder){
					ViewPagerViewHolder anonymousViewHolder = (ViewPagerViewHolder)object;
					anonymousViewHolder.mAnonymousCheckbox.setChecked(!anonymousViewHolder.mAnonymousCheckbox.isChecked());
				}
				break;
				
			// Remembers the page whose comment box was tapped, which onSizeChanged uses to pick
			// the page to adjust.
			case R.id.event_vote_questionCommentContent:
				//记录当前Holder
				mCurrentViewHolder = (ViewPagerViewHolder) clickedView.getTag();
				break;	
				
			// Stores the page's question for the share buttons and then shows the popup or the
			// unbound-account toast.
			case R.id.event_vote_shareLayout:
				ViewPagerViewHolder viewPagerViewHolder = (ViewPagerViewHolder) clickedView.getTag();
				if(viewPagerViewHolder != null && viewPagerViewHolder.mCurrentQuestionData != null){
					mShareQuestion = viewPagerViewHolder.mCurrentQuestionData;
					clickShareLayout();
				}
				break;
			}
		}
    };

	/**
	 * A height drop is taken as the keyboard showing: the tapped page's touch view loses its
	 * bottom padding and the anonymity row is hidden. Any other change restores the 10 dp padding
	 * and shows the row. Layout is requested again in a posted runnable so it runs after the
	 * current callback returns.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		int paddingLeft = Utils.dip2px(EventVoteActivity.this, 10);
		
		if (oldh > h) {
			if(mCurrentViewHolder != null){
				mCurrentViewHolder.mTouchView.setPadding(paddingLeft, paddingLeft, paddingLeft, 0);
				mCurrentViewHolder.mAnonymousLayout.setVisibility(View.GONE);
			}
			
		} else {//软键盘消失
			if(mCurrentViewHolder != null){
				mCurrentViewHolder.mTouchView.setPadding(paddingLeft, paddingLeft, paddingLeft, paddingLeft);
				mCurrentViewHolder.mAnonymousLayout.setVisibility(View.VISIBLE);
			}
		}     
		
		Handler handler = new Handler();
		handler.post(new Runnable() {     
			@Override
			public void run() {
				if(mCurrentViewHolder != null){
					mCurrentViewHolder.mTouchView.requestLayout();
					mCurrentViewHolder.mAnonymousLayout.requestLayout();
				}
			}
		});
	}

}
