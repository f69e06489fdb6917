/*
 * Shows two pageable lists in a ViewFlipper: the user's own questions on child 0, and the
 * questions the user has answered on child 1. Each list is filled by server requests through
 * DataRequestor, one page at a time. MyAnswersAdapter extends MyQuestionsAdapter, so both share
 * row building, the delete-mode flag, the selected-row set and the paging logic; the subclass
 * changes only the request, the row extras and the id used for deletion. One click listener serves
 * tabs, rows, reply areas, refresh and the delete toggle, and it picks the adapter from the
 * flipper's displayed child. Results from detail screens return through onActivityResult, where
 * the request code decides which list gets the updated question.
 */
package com.telvovex.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.ProgressFrameLayout;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainResultsActivity extends Activity {

    /**
     * Root layout that can overlay a progress view. Requests made with a spinner show it, and the
     * Back key first dismisses it while isShowing reports it up.
     */
    private ProgressFrameLayout mContentView;

    private Button mMyAnswersTab;

    private View mMyQuestionsTab;

    private View mMyQuestionHomeTabLayout;

    private ViewFlipper mViewFlipper;

    private RefreshLoadMoreListView mMyAnswerListView;

    private RefreshLoadMoreListView mMyQuestionListView;

    private MyQuestionsAdapter mMyQuestionsAdapter;

    private MyAnswersAdapter mMyAnswersAdapter;

    /**
     * Index of the questions page among the ViewFlipper's children. showMyAnswersPage moves
     * forward from it with showNext, so the layout must keep the questions page first.
     */
    private int mMyQuestionsPageIndex = 0;

    /**
     * Index of the answers page. showMyQuestionsPage steps back from it with showPrevious, which
     * relies on the answers page directly following the questions page.
     */
    private int mMyAnswersPageIndex = 1;

    private View mResultDeleteView;

    private View mResultDeleteViewLayout;

    /**
     * Every ViewHolder either adapter has inflated, kept so onDestroy can call resetImageView on
     * each row's photo view.
     */
    private List<ViewHolder> viewHolderList;

    /**
     * Public static request to reload the answers list. onResume and the answers tab click both
     * fetch the list when it is set, then clear it.
     */
    public static boolean autoUpdateMyAnswersFlag = false;

    /**
     * Public static request to reload the questions list. onResume and the questions tab click
     * both fetch the list when it is set, then clear it.
     */
    public static boolean autoUpdateMyQuestionsFlag = false;

    private View mRefreshView;

    /**
     * Request code for screens whose returned question belongs to the answers list.
     * onActivityResult sends results with this code to mMyAnswersAdapter and every other code to
     * mMyQuestionsAdapter.
     */
    private final int DIRECT_COVERSATION_FLAG = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = (ProgressFrameLayout) LayoutInflater.from(this).inflate(R.layout.main_results, null);
        mContentView.setClickable(false);
        setContentView(mContentView);
        MobclickAgent.onError(this);
        // initComponents creates both adapters and already fires the first my-questions request.
        // The listeners below only add load-more forwarding: each list asks its own adapter for
        // the next page.
        initComponents();
        mMyAnswerListView.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {

            @Override
            public void loadMore() {
                mMyAnswersAdapter.loadMore();

            }
        });

        mMyQuestionListView.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {

            @Override
            public void loadMore() {
                mMyQuestionsAdapter.loadMore();
            }
        });

        // Filled by getView each time a row is inflated, and read by onDestroy.
        viewHolderList = new ArrayList<ViewHolder>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 是否需要自动刷新我的问题列表
        if (autoUpdateMyQuestionsFlag) {
            // Questions take precedence: if both flags are set, only the questions list reloads
            // now, and the answers flag stays set for a later resume or tab click. Each reload
            // restarts paging at page 1 with the progress overlay, and the flag is cleared once
            // the request is issued.
            showMyQuestionsPage();
            mMyQuestionsAdapter.setPageNumber(1);
            mMyQuestionsAdapter.getMyQuestions(true);
            autoUpdateMyQuestionsFlag = false;
        } else if (autoUpdateMyAnswersFlag) {
            // 是否需要自动刷新我的回复列表
            showMyAnswersPage();
            mMyAnswersAdapter.setPageNumber(1);
            mMyAnswersAdapter.getMyAnswers(true);
            autoUpdateMyAnswersFlag = false;
        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the photo views of every row inflated during this activity's life, not just the
        // rows currently on screen; holders without a photo view are skipped.
        for (ViewHolder viewHolder : viewHolderList) {
            if (viewHolder.personPhoto != null) {
                viewHolder.personPhoto.resetImageView();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the progress overlay, then leaves delete mode for whichever
                // adapter is in it. Only when neither applies is the key handed to the parent
                // activity. In the first two cases the method returns true, so the key is
                // consumed.
                if (mContentView.isShowing()) {
                    mContentView.dismissProgressContentView();
                } else if (mMyQuestionsAdapter.isDeleteMode) {
                    switchDeleteModel();
                } else if (mMyAnswersAdapter.isDeleteMode) {
                    switchDeleteModel();
                } else {
                    returnValue = getParent().onKeyDown(keyCode, event);
                }
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }

        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches read the question the finished screen put under "DATA". With request code
        // 1111 it replaces the matching row in the answers list; any other code (1 or 2 from this
        // class) replaces it in the questions list. Without data, or without a question, nothing
        // changes.
        if (null != data) {
            QuestionInfoData questionInfoData = (QuestionInfoData) data.getSerializableExtra("DATA");
            // 说明是从主页的回复列表进来的，
            if (DIRECT_COVERSATION_FLAG == requestCode) {
                // 最后一次回复进行更新
                if (questionInfoData != null) {
                    mMyAnswersAdapter.replce(questionInfoData);
                }
            }
            // 从问题列表的提问详细返回，更新该问题
            else {
                if (questionInfoData != null) {
                    mMyQuestionsAdapter.replce(questionInfoData);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void initComponents() {
        findViews();
        setListener();
        mMyAnswersAdapter = new MyAnswersAdapter();
        mMyQuestionsAdapter = new MyQuestionsAdapter();
        // Only the questions page loads at start. The answers list stays empty until its tab is
        // clicked, which then fetches with the progress overlay because isEmpty is true.
        mMyQuestionsAdapter.getMyQuestions(true);

    }

    private void findViews() {
        mMyAnswersTab = (Button) findViewById(R.id.main_result_myAnswersTab);
        mMyQuestionsTab = findViewById(R.id.main_result_myQuestionsTab);
        mMyQuestionHomeTabLayout = findViewById(R.id.myQuesion_homeTab);
        mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        mMyAnswerListView = (RefreshLoadMoreListView) findViewById(R.id.result_myAnswerListview);
        mMyQuestionListView = (RefreshLoadMoreListView) findViewById(R.id.result_myQuestionListview);
        mResultDeleteView = findViewById(R.id.result_deleteview);
        mResultDeleteViewLayout = findViewById(R.id.main_result_deleteLayout);
        mRefreshView = findViewById(R.id.main_result_refreshBtn);
    }

    private void setListener() {
        mMyAnswersTab.setOnClickListener(_viewClickListener);
        mMyQuestionsTab.setOnClickListener(_viewClickListener);
        mResultDeleteViewLayout.setOnClickListener(_viewClickListener);
        mRefreshView.setOnClickListener(_viewClickListener);
    }

    public void showMyQuestionsPage() {
        // Each tab side has its own strip background. The flipper moves only when the other page
        // is showing, so calling this twice in a row does not step past the questions page.
        mMyQuestionHomeTabLayout.setBackgroundResource(R.drawable.bt_tab_left_2x);
        if (mViewFlipper.getDisplayedChild() == mMyAnswersPageIndex) {
            mViewFlipper.showPrevious();
        }
    }

    public void showMyAnswersPage() {
        // Mirror of showMyQuestionsPage: the right-side background is set, and showNext runs only
        // from the questions page.
        mMyQuestionHomeTabLayout.setBackgroundResource(R.drawable.bt_tab_right_2x);
        if (mViewFlipper.getDisplayedChild() == mMyQuestionsPageIndex) {
            mViewFlipper.showNext();
        }
    }

    // 在主界面需要调用删除的效果
    public void clickDeleteView() {
        // Deletes from whichever list is on screen. Each adapter shows a toast if nothing is
        // selected; otherwise it asks for confirmation first.
        if (mViewFlipper.getDisplayedChild() == mMyQuestionsPageIndex) {
            mMyQuestionsAdapter.deleteQuestions();
        } else {
            mMyAnswersAdapter.deleteAnswers();
        }
    }

    private void onRefresh() {
        // Refreshes only the displayed page; the other list keeps its data and paging position.
        int displayedChidIndex = mViewFlipper.getDisplayedChild();
        if (displayedChidIndex == mMyQuestionsPageIndex) {
            mMyQuestionsAdapter.refresh();
        } else {
            mMyAnswersAdapter.refresh();
        }
    }

    public void switchDeleteModel() {
        // The parent MainActivity owns the visible delete bar, and the result of its
        // switchVisiableDeleteView sets the look here. On true, the delete icon is drawn pressed
        // and both tabs are disabled, so the page cannot change while rows are being selected; on
        // false, all return to normal. Nothing happens without a parent.
        MainActivity mainActivity = (MainActivity) getParent();
        if (null != mainActivity) {
            if (mainActivity.switchVisiableDeleteView()) {
                mResultDeleteView.setBackgroundResource(R.drawable.icon_delete_press_2x);
                mResultDeleteViewLayout.setBackgroundResource(R.drawable.bg_mat_m12_s_42x);
                mMyQuestionsTab.setEnabled(false);
                mMyAnswersTab.setEnabled(false);
            } else {
                mResultDeleteView.setBackgroundResource(R.drawable.icon_delete_2x);
                mResultDeleteViewLayout.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);
                mMyQuestionsTab.setEnabled(true);
                mMyAnswersTab.setEnabled(true);
            }

            // Only the adapter of the page on screen toggles its mode; the other adapter keeps its
            // current isDeleteMode.
            if (mViewFlipper.getDisplayedChild() == mMyQuestionsPageIndex) {
                mMyQuestionsAdapter.switchModel();
            } else if (mViewFlipper.getDisplayedChild() == mMyAnswersPageIndex) {
                mMyAnswersAdapter.switchModel();
            }
        }
    }

    private View.OnClickListener _viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Row body clicks. In delete mode getView tags the row with its ViewHolder under
                // view_holder_id. A non-null tag means the click toggles the checkbox and adds or
                // removes the row's question in the selected set of the displayed page's adapter.
                // With no holder tag, the click opens the question instead.
                case R.id.result_itemParentLayout:
                    QuestionInfoData infoData = (QuestionInfoData) v.getTag();
                    if (null != v.getTag(R.id.view_holder_id)) {
                        ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.view_holder_id);
                        viewHolder.itemCheckBox.toggle();
                        if (mViewFlipper.getDisplayedChild() == mMyQuestionsPageIndex) {
                            if (viewHolder.itemCheckBox.isChecked()) {
                                mMyQuestionsAdapter.selectedQids.add(infoData);
                            } else {
                                mMyQuestionsAdapter.selectedQids.remove(infoData);
                            }
                        } else {
                            if (viewHolder.itemCheckBox.isChecked()) {
                                mMyAnswersAdapter.selectedQids.add(infoData);
                            } else {
                                mMyAnswersAdapter.selectedQids.remove(infoData);
                            }
                        }
                    } else {
                        // 被举报过的问题不能打开详情，只给出提示
                        if (infoData.wasReport()) {
                            // A reported question stops here with a toast; the break leaves the
                            // switch, so no detail screen opens.
                            Utils.showToastInfo(MainResultsActivity.this, R.string.mainResult_openClosedQuestionPrompt);
                            break;
                        }
                        // 如果不是我的问题，还是进入问题所有的回复列表。
                        Intent intent = new Intent(MainResultsActivity.this, QuestionCommentsActivity.class);
                        intent.putExtra("DATA", infoData);
                        // Request code 1 for the user's own question and 1111 for anyone else's
                        // makes onActivityResult write the returned question back to the questions
                        // list or the answers list respectively.
                        if (infoData.isMyQuestion(MainResultsActivity.this)) {
                            startActivityForResult(intent, 1);
                        } else {
                            startActivityForResult(intent, DIRECT_COVERSATION_FLAG);
                        }
                    }
                    break;
                case R.id.myquestion_item_personName:
                    // The name label carries the asker's UserInfoData as its tag, set by
                    // MyAnswersAdapter.getView, and it is passed on to MainMeActivity.
                    UserInfoData userInfoData = (UserInfoData) v.getTag();
                    Intent intent = new Intent(MainResultsActivity.this, MainMeActivity.class);
                    intent.putExtra("DATA", userInfoData);
                    startActivity(intent);
                    break;
                case R.id.main_result_myAnswersTab:
                    try {
                        showMyAnswersPage();
                        // Delete is enabled at once only for an already filled list with no
                        // pending reload. Otherwise it stays disabled until updateData re-enables
                        // it. The fetch shows the overlay only while the list is empty, so a
                        // reload of a filled list runs quietly. Example: on the first visit the
                        // list is empty, so getMyAnswers(true) runs with the spinner.
                        if ((!mMyAnswersAdapter.isEmpty()) && (!autoUpdateMyAnswersFlag)) {
                            mResultDeleteView.setEnabled(true);
                            // 说明不是从推送过来的,不自动更新我的回复列表
                        } else {
                            mResultDeleteView.setEnabled(false);
                            mMyAnswersAdapter.getMyAnswers(mMyAnswersAdapter.isEmpty());
                            autoUpdateMyAnswersFlag = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.main_result_myQuestionsTab:
                    try {
                        showMyQuestionsPage();
                        // Same decision as the answers tab, applied to the questions list and its
                        // reload flag.
                        if ((!mMyQuestionsAdapter.isEmpty()) && (!autoUpdateMyQuestionsFlag)) {
                            mResultDeleteView.setEnabled(true);
                            // 说明不是从推送过来的,不自动更新我的问题列表
                        } else {
                            mMyQuestionsAdapter.getMyQuestions(mMyQuestionsAdapter.isEmpty());
                            mResultDeleteView.setEnabled(false);
                            autoUpdateMyQuestionsFlag = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.result_item_replyParentLayout:
                    QuestionInfoData questionInfoData = (QuestionInfoData) v.getTag();
                    // Clearing new_replies locally removes the row's badge at once, before
                    // ConversationActivity opens. Request code 1111 brings the returned question
                    // back into the answers list.
                    if (questionInfoData.hasRepliesForAnswer()) {
                        questionInfoData.answer.new_replies = 0;
                        mMyAnswersAdapter.notifyDataSetChanged();
                    }
                    Intent i = new Intent(MainResultsActivity.this, ConversationActivity.class);
                    i.putExtra("DATA", (QuestionInfoData) v.getTag());
                    startActivityForResult(i, DIRECT_COVERSATION_FLAG);
                    break;
                case R.id.main_result_deleteLayout:
                    switchDeleteModel();
                    break;
                case R.id.main_result_refreshBtn:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adapter for the questions page and base of MyAnswersAdapter. isDeleteMode and selectedQids
     * are public because the activity's click handler reads and edits them directly. selectedQids
     * holds the question objects themselves, so add, remove and contains follow QuestionInfoData's
     * equals and hashCode.
     */
    private class MyQuestionsAdapter extends RefreshLoadMoreListAdapter<QuestionInfoData> {

        /**
         * While true, rows show checkboxes and a dark overlay, and row clicks select instead of
         * opening. Only switchModel flips it.
         */
        public boolean isDeleteMode = false;

        public Set<QuestionInfoData> selectedQids = new HashSet<QuestionInfoData>();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionInfoData questionInfoData = getItem(position);
            ViewHolder viewHolder;
            // A recycled row is reused only if it carries a ViewHolder under tag_id. Otherwise a
            // new row is inflated and its holder stored, so later binds skip the findViewById
            // calls.
            if (convertView != null && convertView.getTag(R.id.tag_id) != null) {
                viewHolder = (ViewHolder) convertView.getTag(R.id.tag_id);
            } else {
                convertView = getLayoutInflater().inflate(R.layout.results_item, null);

                viewHolder = new ViewHolder();
                viewHolder.askPerson = (TextView) convertView.findViewById(R.id.myquestion_item_personName);
                viewHolder.personPhoto = (WebImageViewEnhanceView) convertView
                        .findViewById(R.id.myquestion_item_personPhoto);
                viewHolder.questionConent = (TextView) convertView.findViewById(R.id.myquestion_item_questonContent);
                viewHolder.votePositiveActionPercen = (TextView) convertView
                        .findViewById(R.id.myquestion_item_votePositiveActionPercent);
                viewHolder.voteNegativeeActionPercen = (TextView) convertView
                        .findViewById(R.id.myquestion_item_voteNegativeActionPercent);
                viewHolder.voteTotalCount = (TextView) convertView.findViewById(R.id.myquestion_item_voteTotalCount);
                viewHolder.parentView = convertView.findViewById(R.id.result_itemParentLayout);
                viewHolder.unReportView = convertView.findViewById(R.id.result_item_normalLayout);
                viewHolder.notificationView = (TextView) convertView.findViewById(R.id.myquestion_notificationIcon);
                viewHolder.replyParentLayout = convertView.findViewById(R.id.result_item_replyParentLayout);
                viewHolder.isReplyIcon = convertView.findViewById(R.id.result_item_replyIcon);
                viewHolder.notificationLayout = convertView.findViewById(R.id.result_itemNotificationLayout);
                viewHolder.isAddStarIcon = convertView.findViewById(R.id.result_item_answerIsAddStarIcon);
                viewHolder.rightCheckboxLayout = convertView.findViewById(R.id.result_item_rever_checkbox_layout);
                viewHolder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.result_item_deleteCheckbox);
                viewHolder.privateQuestionView = convertView.findViewById(R.id.result_item_privateQuestionView);
                viewHolder.result_item_background_black = convertView.findViewById(R.id.result_item_background_black);
                // The checkbox itself takes no clicks. Selection is driven from the row click
                // handler, which toggles it and updates selectedQids together.
                viewHolder.itemCheckBox.setClickable(false);
                viewHolder.questionConent.setLines(2);
                convertView.setTag(R.id.tag_id, viewHolder);
                // Registered so onDestroy can reset this row's photo.
                viewHolderList.add(viewHolder);
                viewHolder.askPerson.getPaint().setFakeBoldText(true);
            }

            // The line count is set on every bind, not only on inflate, because the answers
            // subclass runs this same code: answer rows show one line of text, question rows two.
            if (this == mMyAnswersAdapter) {
                viewHolder.questionConent.setLines(1);
            } else {
                viewHolder.questionConent.setLines(2);
            }
            // The question text goes through SmileyParser before being set, so smiley codes are
            // rendered by the parser's output.
            CharSequence content = SmileyParser.getInstance().parseContent(MainResultsActivity.this,
                    questionInfoData.getText());
            viewHolder.questionConent.setText(content);
            // Reported questions hide the vote block, badge and reply icon and show only the text.
            // Others show the vote total and both percentages; a percentage of 75 is written as
            // "75% ".
            if (questionInfoData.wasReport()) {
                viewHolder.unReportView.setVisibility(View.GONE);
                viewHolder.notificationLayout.setVisibility(View.GONE);
                viewHolder.isReplyIcon.setVisibility(View.GONE);
            } else {
                viewHolder.unReportView.setVisibility(View.VISIBLE);
                // The asker name is hidden here. MyAnswersAdapter shows it again after this method
                // returns, when the question has a user.
                viewHolder.askPerson.setVisibility(View.GONE);
                viewHolder.voteTotalCount.setText(getString(R.string.total_vote) + " "
                        + String.valueOf(questionInfoData.getVoteTotalCount()));
                viewHolder.votePositiveActionPercen.setText(String.valueOf(questionInfoData.getVotePositivePercen())
                        + "% ");
                viewHolder.voteNegativeeActionPercen.setText(String.valueOf(questionInfoData.getVoteNegativePercen())
                        + "% ");
                // The new-comment badge shows updated_comments only outside delete mode: a count
                // of 3 shows "3" normally and nothing while selecting.
                if (questionInfoData.updated_comments > 0 && isDeleteMode == false) {
                    viewHolder.notificationLayout.setVisibility(View.VISIBLE);
                    viewHolder.notificationView.setText(String.valueOf(questionInfoData.updated_comments));
                } else {
                    viewHolder.notificationLayout.setVisibility(View.GONE);
                }
            }
            viewHolder.personPhoto.loadImage(questionInfoData.images.middle, 500);
            viewHolder.parentView.setOnClickListener(_viewClickListener);
            // The row body keeps its question as the plain tag, which the click handler reads in
            // both modes.
            viewHolder.parentView.setTag(questionInfoData);
            viewHolder.privateQuestionView.setVisibility(questionInfoData.direct_question ? View.VISIBLE : View.GONE);
            // In delete mode the holder tag turns row clicks into selection. The checkbox is
            // restored from selectedQids because a recycled row may have shown another question.
            // Leaving delete mode clears that tag, so clicks open the question again. The reply
            // area is hidden in both branches, and the answers subclass re-shows it when needed.
            if (isDeleteMode) {
                viewHolder.parentView.setTag(R.id.view_holder_id, viewHolder);
                viewHolder.itemCheckBox.setChecked(selectedQids.contains(questionInfoData));
                viewHolder.rightCheckboxLayout.setVisibility(View.VISIBLE);
                viewHolder.replyParentLayout.setVisibility(View.GONE);
                viewHolder.askPerson.setEnabled(false);
                viewHolder.result_item_background_black.setVisibility(View.VISIBLE);
            } else {
                viewHolder.result_item_background_black.setVisibility(View.INVISIBLE);
                viewHolder.parentView.setTag(R.id.view_holder_id, null);
                viewHolder.rightCheckboxLayout.setVisibility(View.GONE);
                viewHolder.replyParentLayout.setVisibility(View.GONE);
                viewHolder.askPerson.setEnabled(true);
            }
            return convertView;
        }

        public void getMyQuestions(boolean isShowProgress) {
            // A first-page request scrolls to the top first. Query example: page 2 with a page
            // size of 20 sends "page=2&count=20".
            if (pageNumber == 1) {
                mMyQuestionListView.setSelectionAfterHeaderView();
            }
            if (isShowProgress) {
                mContentView.showProgressContentView();
            }

            String parmater = "page=" + getPageNumber() + "&count=" + getPageSize();
            DataRequestor.getInstance(MainResultsActivity.this).getJsonObject(
                    DataRequestor.REQUEST_GET_MY_QUESTIONS, parmater, new AsyncDataCallback() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void execute(Object object) {
                            // The overlay is dismissed on success and failure alike; a null result
                            // leaves the list unchanged.
                            mContentView.dismissProgressContentView();
                            if (object != null) {
                                QuestionsResponseData questionsResponseData = (QuestionsResponseData) object;
                                updateData(questionsResponseData);
                            }
                        }

                        @Override
                        public void error(String msg) {
                            mContentView.dismissProgressContentView();
                            // A failed load-more (no overlay, page above 1) undoes the increment
                            // from loadMore. If page 3 fails, the counter drops back to 2, and the
                            // next load-more asks for page 3 again. resetBottom then restores the
                            // list footer.
                            if (!isShowProgress && getPageNumber() > 1) {
                                pageNumber--;
                            }
                            mMyQuestionListView.resetBottom();
                            Utils.showToastInfo(MainResultsActivity.this, msg);
                        }
                    });
        }

        protected void updateData(QuestionsResponseData questionsResponseData) {
            // A missing response or question list becomes an empty list, so
            // loadDataAndUpdateLoadMore always gets a non-null list. Delete is enabled once any
            // response arrives, even an empty one.
            if ((null == questionsResponseData) || (null == questionsResponseData.questions)) {
                if (null == questionsResponseData) {
                    questionsResponseData = new QuestionsResponseData();
                }
                questionsResponseData.questions = new ArrayList<QuestionInfoData>();
            }
            loadDataAndUpdateLoadMore(questionsResponseData.questions, questionsResponseData.total);
            mResultDeleteView.setEnabled(true);
        }

        @Override
        public RefreshLoadMoreListView getAdapterListView() {
            return mMyQuestionListView;
        }

        @Override
        public void refresh() {
            // Jumps back to the first row when there is data, then restarts paging at page 1 with
            // the progress overlay.
            if (!isEmpty()) {
                mMyQuestionListView.setSelected(true);
                mMyQuestionListView.setSelection(0);
            }
            setPageNumber(1);
            getMyQuestions(true);
        }

        @Override
        public void loadMore() {
            // The page counter moves before the request; error() rolls it back if the request
            // fails.
            pageNumber++;
            getMyQuestions(false);
        }

        public void deleteQuestions() {
            // An empty selection only shows a toast. Otherwise the id list is built now, before
            // the dialog, and the delete request is sent only on confirmation, with the selected
            // count filled into the prompt.
            if (selectedQids.isEmpty()) {
                Utils.showToastInfo(MainResultsActivity.this, R.string.unSelect_deleteQuestion);
            } else {
                final String params = getDeleteParamters("qid");
                String message = getString(R.string.mainResult_deleteQuestionPrompt);
                message = String.format(message, mMyQuestionsAdapter.selectedQids.size());
                Utils.getDefaultDialog(MainResultsActivity.this, message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        deleteQuestion(params);
                    }
                });
            }
        }

        /**
         * Builds "name=" followed by the selected qids joined by commas, then removes the last
         * character, the trailing comma. Example: qids 12 and 34 give "qid=12,34" or "qid=34,12",
         * since HashSet order is not defined. Returns null when nothing is selected.
         */
        private String getDeleteParamters(String paramterName) {
            if (!selectedQids.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append(paramterName + "=");
                for (QuestionInfoData eachQuestion : selectedQids) {
                    sb.append(eachQuestion.qid + ",");
                }
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 1, sb.length());
                }
                return sb.toString();
            }
            return null;
        }

        public void switchModel() {
            // Toggling redraws every row for the new mode. Entering delete mode starts with an
            // empty selection; leaving it keeps the set until refreshByDeleteData or the next
            // entry clears it.
            isDeleteMode = !isDeleteMode;
            notifyDataSetChanged();
            if (isDeleteMode) {
                selectedQids.clear();
            }
        }

        /**
         * 用新的数据替换列表中的该问题
         * 
         * @param questionInfoData
         *            最新的提问内容
         */
        public void replce(QuestionInfoData questionInfoData) {
            // Finds the row through indexOf, so the match follows QuestionInfoData.equals, and
            // swaps in the returned object at the same position. An unknown question is ignored.
            if (!isEmpty()) {
                List<QuestionInfoData> myQuestions = getData();
                int index = myQuestions.indexOf(questionInfoData);
                if (index != -1) {
                    myQuestions.remove(index);
                    myQuestions.add(index, questionInfoData);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * 更新列表中的该问题
         * 
         * @param questionInfoData
         * 
         */
        public void replaceQuestion(QuestionInfoData questionInfoData) {
            // Same swap as replce, but it removes by object and redraws even when nothing matched.
            if (!isEmpty()) {
                int position = getData().indexOf(questionInfoData);
                if (position != -1) {
                    getData().remove(questionInfoData);
                    getData().add(position, questionInfoData);
                }
                notifyDataSetChanged();
            }

        }

        /**
         * Runs after a successful delete request. It drops each selected row from the data, except
         * answer rows without an answer, whose aid was never sent. Then it clears the selection,
         * and switchDeleteModel leaves delete mode; its switchModel call redraws the shortened
         * list.
         */
        public void refreshByDeleteData() {
            for (QuestionInfoData eachQuestion : selectedQids) {
                // 我的回答里没有回复的行没有发去删除, 留在列表里
                if (this != mMyAnswersAdapter || eachQuestion.answer != null) {
                    getData().remove(eachQuestion);
                }
            }
            selectedQids.clear();
            switchDeleteModel();
        }

    }

    /**
     * 获取自己的提问的详细情况，列表为空时重新加载问题列表。
     */
    public void requestQuestionInfoByQid(final long qid) {
        // With no questions loaded there is no row to update, so the whole list is fetched.
        // Otherwise only this qid is fetched and swapped into its row.
        if (mMyQuestionsAdapter.isEmpty()) {
            mMyQuestionsAdapter.getMyQuestions(true);
        } else {
            DataRequestor.getInstance(MainResultsActivity.this).getJsonObject(
                    DataRequestor.REQUEST_GET_QUESTION_GET, "qid=" + qid, new AsyncDataCallback() {

                        @Override
                        public void execute(Object object) {
                            if (null != object) {
                                QuestionInfoData questionInfoData = (QuestionInfoData) object;
                                mMyQuestionsAdapter.replaceQuestion(questionInfoData);
                            }
                        }

                        @Override
                        public void error(String msg) {
                            Utils.showToastInfo(MainResultsActivity.this, msg);
                        }
                    });
        }
    }

    /**
     * Answers page adapter. It reuses the question row building and paging, but requests
     * REQUEST_GET_MY_COMMENTED and deletes by answer aid.
     */
    private class MyAnswersAdapter extends MyQuestionsAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionInfoData questionInfoData = getItem(position);
            // The base getView fills the shared parts first. The lines below then override the
            // overlay, name, reply area, badge and star for answer rows.
            View view = super.getView(position, convertView, parent);
            ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_id);
            // The dark overlay is visible on every answer row, even outside delete mode, where the
            // base class makes it invisible.
            viewHolder.result_item_background_black.setVisibility(View.VISIBLE);
            // The asker name is shown only when there is a user; its tag holds that user for the
            // MainMeActivity click.
            if (null != questionInfoData.user) {
                viewHolder.askPerson.setMaxLines(1);
                viewHolder.askPerson.setVisibility(View.VISIBLE);
                viewHolder.askPerson.setText(questionInfoData.user.getName(MainResultsActivity.this));
                viewHolder.askPerson.setTag(questionInfoData.user);
                viewHolder.askPerson.setOnClickListener(_viewClickListener);
            }

            if (!questionInfoData.wasReport()) {
                // Outside delete mode, an answered row gets three extras: a reply area if the
                // answer has comments, a badge with new_replies (2 shows "2", 0 hides it), and a
                // star when helpful is 1. In delete mode, or without an answer, all three are
                // hidden.
                if (questionInfoData.answer != null && !isDeleteMode) {
                    if (questionInfoData.answer.hasComment()) {
                        viewHolder.replyParentLayout.setVisibility(View.VISIBLE);
                        viewHolder.replyParentLayout.setOnClickListener(_viewClickListener);
                        viewHolder.replyParentLayout.setTag(questionInfoData);
                    }
                    if (questionInfoData.answer.new_replies > 0) {
                        viewHolder.notificationLayout.setVisibility(View.VISIBLE);
                        viewHolder.notificationView.setText(String.valueOf(questionInfoData.answer.new_replies));
                    } else {
                        viewHolder.notificationLayout.setVisibility(View.GONE);
                    }
                    if (questionInfoData.answer.helpful == 1) {
                        // 显示是否认领的图标
                        viewHolder.isAddStarIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.isAddStarIcon.setVisibility(View.INVISIBLE);
                    }

                } else {
                    viewHolder.replyParentLayout.setVisibility(View.GONE);
                    viewHolder.notificationLayout.setVisibility(View.GONE);
                    viewHolder.isAddStarIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // Reported rows also hide the reply icon and star; the base class has already
                // hidden the vote block and the reply area.
                viewHolder.isReplyIcon.setVisibility(View.INVISIBLE);
                // 提问项没有回复数量、回复图
                viewHolder.notificationLayout.setVisibility(View.GONE);
                viewHolder.isAddStarIcon.setVisibility(View.GONE);
            }

            return view;
        }

        public void getMyAnswers(boolean isShowProgress) {
            // Same paging and error rollback as getMyQuestions, against REQUEST_GET_MY_COMMENTED
            // and the answers list. The response goes through the inherited updateData.
            if (getPageNumber() == 1) {
                mMyAnswerListView.setSelectionAfterHeaderView();
            }
            if (isShowProgress) {
                mContentView.showProgressContentView();
            }
            String parmater = "page=" + getPageNumber() + "&count=" + getPageSize();
            DataRequestor.getInstance(MainResultsActivity.this).getJsonObject(
                    DataRequestor.REQUEST_GET_MY_COMMENTED, parmater, new AsyncDataCallback() {
                        @Override
                        public void execute(Object object) {
                            mContentView.dismissProgressContentView();
                            if (object != null) {
                                QuestionsResponseData questionsResponseData = (QuestionsResponseData) object;
                                updateData(questionsResponseData);
                            }
                        }

                        @Override
                        public void error(String msg) {
                            mContentView.dismissProgressContentView();
                            if (!isShowProgress && getPageNumber() > 1) {
                                pageNumber--;
                            }
                            mMyAnswerListView.resetBottom();
                            Utils.showToastInfo(MainResultsActivity.this, msg);
                        }
                    });
        }

        @Override
        public RefreshLoadMoreListView getAdapterListView() {
            return mMyAnswerListView;
        }

        @Override
        public void refresh() {
            if (!isEmpty()) {
                mMyAnswerListView.setSelected(true);
                mMyAnswerListView.setSelection(0);
            }
            setPageNumber(1);
            getMyAnswers(true);
        }

        @Override
        public void loadMore() {
            pageNumber++;
            getMyAnswers(false);

        }

        public void deleteAnswers() {
            if (selectedQids.isEmpty()) {
                Utils.showToastInfo(MainResultsActivity.this, R.string.unSelect_deleteAnswer);
            } else {
                // The call goes through a MyAnswersAdapter reference, so this class's private
                // getDeleteParamters runs and the list holds answer aids rather than qids.
                final String params = MainResultsActivity.this.mMyAnswersAdapter
                        .getDeleteParamters("aid");
                String message = getString(R.string.mainResult_deleteQuestionAnswerPrompt);
                message = String.format(message, mMyAnswersAdapter.selectedQids.size());
                Utils.getDefaultDialog(MainResultsActivity.this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        deleteQuestionAnswerByAid(params);
                    }
                });
            }

        }

        /**
         * Like the base version, but it collects answer.aid and skips rows without an answer.
         * Example: selected rows with aids 7 and 9 give "aid=7,9", in set order.
         */
        private String getDeleteParamters(String paramterName) {
            if (!selectedQids.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append(paramterName + "=");
                for (QuestionInfoData eachQuestion : selectedQids) {
                    // 判断是否有回复，只有有回复的才能删除，因而不然会空指针。
                    if (eachQuestion != null && eachQuestion.answer != null) {
                        sb.append(eachQuestion.answer.aid + ",");
                    }
                }
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 1, sb.length());
                }
                return sb.toString();
            }
            return null;
        }

        /**
         * 更新该问题的回复
         * 
         * @param qid
         * @param answerInfoData
         */

        public void replaceQuestionAnswer(long qid, AnswerInfoData answerInfoData) {
            // An empty list is fetched without the overlay instead of patched. Otherwise a probe
            // carrying only qid is looked up, so a row is found only if QuestionInfoData.equals
            // matches it from the qid alone. The found row keeps its question data and receives
            // the new answer.
            if (isEmpty()) {
                getMyAnswers(false);
            } else {
                QuestionInfoData infoData = new QuestionInfoData();
                infoData.qid = qid;
                int position = getData().indexOf(infoData);
                if (position != -1) {
                    infoData = getData().get(position);
                    infoData.answer = answerInfoData;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 更新或者回复来自问题列表
     * 
     * @param extra
     */
    public void startQuestionCommentsActivity(ExtraInfoData extra, boolean isStartConversationActivity) {
        // Opens question comments from ExtraInfoData, with flags telling that screen to obtain the
        // question itself and whether to go on to a conversation. Request code 2 routes the
        // returned question to the questions list.
        Intent intent = new Intent(this, QuestionCommentsActivity.class);
        intent.putExtra("EXTRA_DATA", extra);
        intent.putExtra(QuestionCommentsActivity.OBATIN_QUESTION_FLAG, true);
        intent.putExtra(QuestionCommentsActivity.START_CONVERSATIONACTIVITY_FLAG, isStartConversationActivity);
        startActivityForResult(intent, 2);
    }

    public void startConversationActivity(ExtraInfoData extra) {
        // Request code 1111 routes the returned question to the answers list.
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("EXTRA_DATA", extra);
        startActivityForResult(intent, DIRECT_COVERSATION_FLAG);
    }

    private void deleteQuestion(String paramters) {

        // A progress dialog covers the request. On success the selected rows are removed locally
        // without refetching; on failure the selection and delete mode stay as they were.
        final Dialog dialog = Utils.ShowDialog(this, R.string.all_friends_deleteing);
        DataRequestor.getInstance(MainResultsActivity.this).getJsonObject(
                DataRequestor.REQUEST_GET_QUESTION_DELETE, paramters, new AsyncDataCallback() {

                    @Override
                    public void execute(Object object) {
                        dialog.cancel();
                        mMyQuestionsAdapter.refreshByDeleteData();
                        Utils.showToastInfo(MainResultsActivity.this, R.string.all_friends_deleted);
                    }

                    @Override
                    public void error(String msg) {
                        dialog.cancel();
                        Utils.showToastInfo(MainResultsActivity.this, msg);
                    }
                });
    }

    private void deleteQuestionAnswerByAid(String paramter) {
        // Same as deleteQuestion, but with the aid list and the answers adapter.
        final Dialog dialog = Utils.ShowDialog(this, R.string.all_friends_deleteing);
        DataRequestor.getInstance(MainResultsActivity.this).getJsonObject(
                DataRequestor.REQUEST_GET_ANSWER_DELETE, paramter, new AsyncDataCallback() {

                    @Override
                    public void execute(Object object) {
                        dialog.cancel();
                        mMyAnswersAdapter.refreshByDeleteData();
                        Utils.showToastInfo(MainResultsActivity.this, R.string.all_friends_deleted);
                    }

                    @Override
                    public void error(String msg) {
                        dialog.cancel();
                        Utils.showToastInfo(MainResultsActivity.this, msg);
                    }
                });
    }

    public void requstAnswerInfo(final ExtraInfoData extra) {
        // A null extra does nothing. The fetched answer goes into the answers row whose qid
        // matches extra.qid.
        if (null != extra) {
            DataRequestor.getInstance(MainResultsActivity.this).getJsonObject(
                    DataRequestor.REQUEST_GET_ANSWER_GET, "aid=" + extra.aid, new AsyncDataCallback() {

                        @Override
                        public void execute(Object object) {
                            if (null != object) {
                                AnswerInfoData newAnswerInfo = (AnswerInfoData) object;
                                mMyAnswersAdapter.replaceQuestionAnswer(extra.qid, newAnswerInfo);
                            }
                        }

                        @Override
                        public void error(String msg) {
                            Utils.showToastInfo(MainResultsActivity.this, msg);
                        }
                    });
        }
    }

    /**
     * Cached child views of one row, shared by both adapters; every field is looked up for every
     * inflated row, whichever adapter uses it.
     */
    private class ViewHolder {
        public TextView askPerson;

        public WebImageViewEnhanceView personPhoto;

        public TextView questionConent;

        public TextView votePositiveActionPercen;

        public TextView voteNegativeeActionPercen;

        public TextView voteTotalCount;

        public View parentView;

        public View unReportView;

        public TextView notificationView;

        public View replyParentLayout;

        public View isReplyIcon;

        public View notificationLayout;

        public View isAddStarIcon;

        public View rightCheckboxLayout;

        public CheckBox itemCheckBox;

        public View privateQuestionView;

        public View result_item_background_black;

    }
}
