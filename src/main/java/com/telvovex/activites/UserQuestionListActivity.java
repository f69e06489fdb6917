/*
 * Shows a paged list of the questions of the user passed under the "DATA" intent extra, fetching
 * ten per request and appending pages as the list view asks for more. The inner adapter builds
 * each row from a QuestionInfoData, choosing layout and icons by whether the question was
 * reported, answered before and commented. Taps on a row body or its reply area go through one
 * shared click listener that opens the comments, vote or conversation screen. The vote screen
 * returns an updated question through onActivityResult, which swaps it into the adapter's data.
 * Each row holder is kept in viewHolderList so onDestroy can reset its photo view, and a
 * notification receiver is registered only between onStart and onStop.
 */
package com.telvovex.activites;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

public class UserQuestionListActivity extends ListActivity {
    private UserQuestionListAdapter mUserQuestionListAdapter;
    /**
     * Request code for the vote screen; onActivityResult only applies results that carry this
     * code.
     */
    private final int REQUEST_CODE = 1;
    /**
     * User whose questions are listed, read from the intent in initComponents; when null no
     * load-more listener is set, nothing is fetched and rows show no asker name.
     */
    private UserInfoData user;
    /**
     * Every holder created in getView is appended and none is removed, so this grows with the
     * number of row views inflated, not with the number of items.
     */
    private List<ViewHolder> viewHolderList;
    /**
     * Built in initComponents during onCreate, which runs before the first onStart registers it.
     */
    private NotificationReceiver notificationReceiver;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userquestionlist_view);
        initComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // viewHolderList is created in onCreate, so it is non-null here; holders whose photo view
        // was not found in the layout are skipped.
        for (ViewHolder viewHolder : viewHolderList) {
            if(viewHolder.personPhoto != null){
                viewHolder.personPhoto.resetImageView();
              }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removal in onStop, so notifications reach the receiver only while the
        // activity is started.
        NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
    }

    private void initComponents() {
        mUserQuestionListAdapter = new UserQuestionListAdapter();
        viewHolderList = new ArrayList<UserQuestionListActivity.ViewHolder>();
        notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
        // The caller must pass a UserInfoData under "DATA"; any other Serializable type makes this
        // cast throw ClassCastException.
        user = (UserInfoData)getIntent().getSerializableExtra("DATA");
        if(user != null){
            ((RefreshLoadMoreListView)getListView()).setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {
                
                @Override
                public void loadMore() {
                    // Each load-more request advances the adapter's page and fetches it without a
                    // progress dialog.
                    mUserQuestionListAdapter.loadMore();
                    
                }
            });
            // The first page is fetched with a progress dialog; later pages come only through
            // loadMore.
            mUserQuestionListAdapter.getMyQuestions(true);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the vote screen that carry a question under "DATA" are applied;
        // resultCode plays no part in the decision.
        if(requestCode == REQUEST_CODE && data != null && data.getSerializableExtra("DATA") != null){
            QuestionInfoData questionInfoData = (QuestionInfoData)data.getSerializableExtra("DATA");
            // The matching question is swapped in place; a question not in the current list
            // changes nothing.
            mUserQuestionListAdapter.replce(questionInfoData);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Supplies rows to the list and drives paging through the pageNumber counter it inherits from
     * RefreshLoadMoreListAdapter.
     */
    private class UserQuestionListAdapter extends RefreshLoadMoreListAdapter<QuestionInfoData>{
        /**
         * Set only when a load asks for progress and kept after cancel; callbacks check only that
         * it is non-null and that the activity is not finishing.
         */
        private Dialog dialog = null;
        /**
         * 22 by 25 dp, converted to pixels once when the adapter is built, for the reply icon of
         * commented rows.
         */
        private LinearLayout.LayoutParams replyIconLayoutParams = new LinearLayout.LayoutParams(Utils.dip2px(UserQuestionListActivity.this, 22), Utils.dip2px(UserQuestionListActivity.this, 25));
        /**
         * 18 by 18 dp for the no-vote icon shown on unanswered rows.
         */
        private LinearLayout.LayoutParams noVoteIconLayoutParams = new LinearLayout.LayoutParams(Utils.dip2px(UserQuestionListActivity.this, 18), Utils.dip2px(UserQuestionListActivity.this, 18));
        public UserQuestionListAdapter() {
            
        }
        @Override
        public int getPageSize() {
            // Sent as the count parameter of each request.
            return 10;
        }


        @Override
        public RefreshLoadMoreListView getAdapterListView() {
            // The layout must declare the list as a RefreshLoadMoreListView or this cast throws.
            return (RefreshLoadMoreListView)UserQuestionListActivity.this.getListView();
        }





        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every branch below sets the visibility of the views it touches, because a recycled
            // row still holds the state of the question it showed before.
            final QuestionInfoData questionInfoData= getItem(position);
            ViewHolder viewHolder;
            // A view is reused only when it carries a holder under R.id.tag_id; any other view is
            // inflated afresh.
            if(convertView == null || convertView.getTag(R.id.tag_id) == null){
                convertView = getLayoutInflater().inflate(R.layout.results_item, null);
                viewHolder = new ViewHolder();
                viewHolder.askPerson = (TextView)convertView.findViewById(R.id.myquestion_item_personName);
                viewHolder.personPhoto = (WebImageViewEnhanceView)convertView.findViewById(R.id.myquestion_item_personPhoto);
                viewHolder.questionConent = (TextView)convertView.findViewById(R.id.myquestion_item_questonContent);
                viewHolder.votePositiveActionPercen = (TextView)convertView.findViewById(R.id.myquestion_item_votePositiveActionPercent);
                viewHolder.voteNegativeeActionPercen = (TextView)convertView.findViewById(R.id.myquestion_item_voteNegativeActionPercent);
                viewHolder.voteTotalCount =(TextView)convertView.findViewById(R.id.myquestion_item_voteTotalCount);
                viewHolder.parentView = convertView.findViewById(R.id.result_itemParentLayout);
                viewHolder.unReportView = convertView.findViewById(R.id.result_item_normalLayout);
                viewHolder.replyParentView = convertView.findViewById(R.id.result_item_replyParentLayout);
                viewHolder.notificationLayout = convertView.findViewById(R.id.result_itemNotificationLayout);
                viewHolder.isAddStarIcon = convertView.findViewById(R.id.result_item_answerIsAddStarIcon);
                viewHolder.mReplyIcon = convertView.findViewById(R.id.result_item_replyIcon);
                viewHolder.questionConent.setLines(1);
                convertView.setTag(R.id.tag_id, viewHolder);
                // Recording the holder lets onDestroy reset its photo view.
                viewHolderList.add(viewHolder);
                viewHolder.askPerson.getPaint().setFakeBoldText(true);
            }else{
                viewHolder = (ViewHolder)convertView.getTag(R.id.tag_id);
            }
            // Reported questions hide the vote summary and notification area; others show the
            // total and both percentages, so a total of 42 with 60 positive reads as the total
            // label, then 42, then 60% .
            if(questionInfoData.wasReport()){
                viewHolder.unReportView.setVisibility(View.GONE);
                viewHolder.notificationLayout.setVisibility(View.GONE);
            }else{
                viewHolder.unReportView.setVisibility(View.VISIBLE);
                // Hidden here, but shown again below whenever user is set, which is always the
                // case once data has loaded.
                viewHolder.askPerson.setVisibility(View.GONE);
                viewHolder.voteTotalCount.setText(getString(R.string.total_vote)+" "+String.valueOf(questionInfoData.getVoteTotalCount()));
                viewHolder.votePositiveActionPercen.setText(String.valueOf(questionInfoData.getVotePositivePercen())+"% ");
                viewHolder.voteNegativeeActionPercen.setText(String.valueOf(questionInfoData.getVoteNegativePercen())+"% ");
            }
            
            if(user != null){
                viewHolder.askPerson.setMaxLines(1);
                viewHolder.askPerson.setVisibility(View.VISIBLE);
                viewHolder.askPerson.setText(user.getName(UserQuestionListActivity.this));
            }
            viewHolder.mReplyIcon.setVisibility(View.VISIBLE);
            // answered_before picks the row style: answered rows get one text line and a reply
            // icon only if commented; unanswered rows get two lines and the no-vote icon and hide
            // the vote summary, overriding the branch above.
            if(questionInfoData.answered_before){
                viewHolder.unReportView.setVisibility(View.VISIBLE);
                viewHolder.questionConent.setLines(1);
                if(questionInfoData.commented){
                    viewHolder.replyParentView.setEnabled(true);
                    viewHolder.replyParentView.setTag(questionInfoData);
                    // The reply area carries its question as its tag so the shared listener can
                    // open the conversation for it.
                    viewHolder.replyParentView.setOnClickListener(_viewClickListener);
                    viewHolder.mReplyIcon.setBackgroundResource(R.drawable.icon_reply_2x);
                    viewHolder.mReplyIcon.setLayoutParams(replyIconLayoutParams);
                    if(questionInfoData.answer != null ){
                        // The star shows only when the answer's helpful flag equals 1; a missing
                        // answer hides it.
                        if( questionInfoData.answer.helpful == 1){
                            viewHolder.isAddStarIcon.setVisibility(View.VISIBLE);
                        }else{
                            viewHolder.isAddStarIcon.setVisibility(View.GONE);
                        }
                    }else{
                        viewHolder.isAddStarIcon.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder.mReplyIcon.setVisibility(View.GONE);
                    // Disabling the area stops clicks even if a listener from an earlier binding
                    // of this row is still attached.
                    viewHolder.replyParentView.setEnabled(false);
                    viewHolder.isAddStarIcon.setVisibility(View.GONE);
                }
            }else{
                viewHolder.questionConent.setLines(2);
                // Unanswered rows drop the reply listener; the star is INVISIBLE rather than GONE,
                // so it keeps its space.
                viewHolder.replyParentView.setOnClickListener(null);
                viewHolder.mReplyIcon.setBackgroundResource(R.drawable.icon_no_vote_2x);
                viewHolder.mReplyIcon.setLayoutParams(noVoteIconLayoutParams);
                viewHolder.notificationLayout.setVisibility(View.GONE);
                viewHolder.isAddStarIcon.setVisibility(View.INVISIBLE);
                viewHolder.unReportView.setVisibility(View.GONE);
            }
            viewHolder.personPhoto.loadImage(questionInfoData.images.middle, 500L);
            viewHolder.parentView.setOnClickListener(_viewClickListener);
            // The click listener reads this question tag; the view_holder_id tag is cleared on
            // every bind.
            viewHolder.parentView.setTag(questionInfoData);
            viewHolder.parentView.setTag(R.id.view_holder_id, null);
            viewHolder.questionConent.setText(SmileyParser.getInstance().parseContent(UserQuestionListActivity.this, questionInfoData.getText()));
            return convertView;
        }



        /**
         * Finds the old copy through QuestionInfoData.equals and replaces only the first match;
         * indexOf gives -1 when nothing matches and the list is left as it was.
         */
        public void replce(QuestionInfoData questionInfoData) {
            if(!isEmpty()){
                List<QuestionInfoData> qs = getData();
                int index = qs.indexOf(questionInfoData);
                if(index != -1){
                    qs.set(index, questionInfoData);
                    //update
                    notifyDataSetChanged();
                }
            }
        }
        
        @Override
        public void loadMore() {
            // The page is advanced before the request and rolled back in error if the fetch fails,
            // so a failed page is requested again next time.
            pageNumber++;
            getMyQuestions(false);
        }
        @Override
        public void refresh() {
            
            
        }
        /**
         * Builds the query from the current page, page size and uid, so page 2 gives
         * page=2&count=10&uid= followed by the uid; user must be non-null, which initComponents
         * ensures before calling.
         */
        public void getMyQuestions(boolean isShowProgress){
            if(isShowProgress){
                dialog = Utils.ShowDialog(UserQuestionListActivity.this);
            }
            String parmater = "page=" + String.valueOf(getPageNumber()) +
                "&count="+ String.valueOf(getPageSize())+"&uid="+user.uid;
            
            DataRequestor.getInstance(UserQuestionListActivity.this).getJsonObject(DataRequestor.REQUEST_GET_MY_QUESTIONS, parmater, new AsyncDataCallback() {
                
                @Override
                public void execute(Object o) {
                    // The dialog is cancelled only while the activity is not finishing.
                    if(dialog != null && UserQuestionListActivity.this != null && !UserQuestionListActivity.this.isFinishing()){
                        dialog.cancel();
                    }
                    // A null result adds nothing; the dialog has already been handled above.
                    if(o != null){
                        Log.d("Test", "o != null");
                        QuestionsResponseData questionsResponseData = (QuestionsResponseData)o;
                        updateData(questionsResponseData);
                    }
                    
                }
                
                @Override
                public void error(String msg) {
                    if(dialog != null && UserQuestionListActivity.this != null && !UserQuestionListActivity.this.isFinishing()){
                        dialog.cancel();
                    }
                    // Only load-more requests past page 1 roll back, so a failed fetch of page 3
                    // leaves pageNumber at 2, while a failed first load keeps its page.
                    if(!isShowProgress && getPageNumber() > 1){
                        pageNumber--;
                    }
                    getAdapterListView().resetBottom();
                    Utils.showToastInfo(UserQuestionListActivity.this, msg);
                }
            });
        }
        /**
         * A null response or null list is dropped silently; a zero total or empty list shows a
         * message but is still passed, with its total, to loadDataAndUpdateLoadMore.
         */
        protected void updateData(QuestionsResponseData questionsResponseData) {
            if(questionsResponseData != null && questionsResponseData.questions != null){
                if(questionsResponseData.total == 0 || questionsResponseData.questions.isEmpty()){
                    Utils.showToastInfo(UserQuestionListActivity.this, getString(R.string.user_questions_empty_message));
                }
                loadDataAndUpdateLoadMore(questionsResponseData.questions, questionsResponseData.total);
            }
        }
        
    }
  //列表项里的View的集合
    private class ViewHolder {
      public TextView askPerson;
      public WebImageViewEnhanceView personPhoto;
      public TextView questionConent;
      public TextView votePositiveActionPercen;
      public TextView voteNegativeeActionPercen;
      public TextView voteTotalCount;
      public View parentView;
      public View unReportView;
      public View replyParentView;
      public View notificationLayout;
      public View isAddStarIcon;
      public View mReplyIcon;
    }
    /**
     * Shared by row bodies and reply areas: the tag set in getView supplies the question and the
     * view id picks the action.
     */
    private View.OnClickListener _viewClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            final QuestionInfoData questionInfoData = (QuestionInfoData)v.getTag();
            switch (v.getId()) {
            case R.id.result_itemParentLayout:
                if(questionInfoData != null){
                    
                    // Answered questions open the comments only when commented and show a toast
                    // otherwise; unanswered ones open the vote screen for that single question,
                    // and its result comes back through onActivityResult.
                    if(questionInfoData.answered_before){
                        if(questionInfoData.commented){
                            Intent intent = new Intent(UserQuestionListActivity.this, QuestionCommentsActivity.class);
                            intent.putExtra("DATA", questionInfoData);
                            startActivity(intent);
                        }else{
                            Utils.showToastInfo(UserQuestionListActivity.this, "未评论不能查看问题评论");
                        }
                    }else{
                        Intent intent = new Intent(UserQuestionListActivity.this, MainVoteActivity.class);
                        intent.putExtra("DATA", questionInfoData);
                        intent.putExtra(MainVoteActivity.ANSWER_SINGLE_QUESTION, true);
                        startActivityForResult(intent,REQUEST_CODE);
                    }
                }
                break;
            // Reached only for commented answered rows, the only ones whose reply area gets this
            // listener and stays enabled.
            case R.id.result_item_replyParentLayout:
                if(questionInfoData != null){
                    Intent intent = new Intent(UserQuestionListActivity.this, ConversationActivity.class);
                    intent.putExtra("DATA", questionInfoData);
                    startActivity(intent);
                }
                break;
            default:
                break;
            }
            
        }
    };
}
