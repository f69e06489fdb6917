/*
 * Shows an event's questions as a two-column image grid, two questions per row, and opens
 * EventVoteActivity when an image is tapped. initComponents reads the event id from the "DATA"
 * extra, initializes NewEventQuestionCache with it and a page size of 6, gives the adapter the
 * cache's questionList, and requests the first page behind a progress dialog. After each response
 * the list's load-more footer is shown or hidden according to hasMore, and the adapter is attached
 * to the list on the first successful response. A load-more request fetches the next page without
 * a dialog. Every inflated row holder is kept so onDestroy can reset its images.
 */
package com.telvovex.activites;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.CommonListener;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.entity.NewEventQuestionCache;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票问题列表
 */
public class EventQuestionListActivity extends ListActivity {

	public static final int DEFAULT_PAGE_SIZE = 6;
	/**
	 * -1 when the intent has no "DATA" extra; that value is still passed to the cache.
	 */
	private int eid;

	private NewEventQuestionCache eventQuestionCache;
	private EventQuestionAdapter mEventQuestionsAdapter;
    private View mRefreshView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_vote_questionlist_view); 
    	initComponents();
    }
	
	@Override
	protected void onDestroy() {
		// viewHolderList holds the holder of every row view ever inflated, so images are reset in
		// off-screen recycled rows as well.
		for(ViewHolder viewHolder:viewHolderList){
			if(viewHolder.firstWebImageView != null){
				viewHolder.firstWebImageView.resetImageView();
			}
			if(viewHolder.secondWebImageView != null){
				viewHolder.secondWebImageView.resetImageView();
			}
		}
		// Dismissed here so the progress dialog does not outlive the activity's window.
		if(requestEventQuestionsDialog != null){
			requestEventQuestionsDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Grows with each newly inflated row view in getView, not with the number of questions.
	 */
	private List<ViewHolder> viewHolderList;
	
	private void initComponents(){
		findViews();
		setListener();
		viewHolderList = new ArrayList<EventQuestionListActivity.ViewHolder>();
        eid = getIntent().getIntExtra("DATA",-1); 
        eventQuestionCache = NewEventQuestionCache.getInstance(this);
        eventQuestionCache.initialize(eid, DEFAULT_PAGE_SIZE);
        mEventQuestionsAdapter = new EventQuestionAdapter();
        // The adapter reads the cache's questionList as its data source.
        mEventQuestionsAdapter.setDataReference(eventQuestionCache.questionList);
        ((RefreshLoadMoreListView)getListView()).setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {
			public void loadMore() {
				mEventQuestionsAdapter.loadMore();
			}
		});
        requestEventQuestions(true);
	}

	private void findViews(){
        mRefreshView = findViewById(R.id.event_vote_refreshBtn);
	}
	
	private void setListener(){
        mRefreshView.setOnClickListener(_viewClickListener);
	}
	
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.event_vote_refreshBtn:
                // Only scrolls back to the first item after any header; no data is reloaded.
                getListView().setSelectionAfterHeaderView();
				break;
			case R.id.event_vote_item_firstWebImageView:
			case R.id.event_vote_item_secondWebImageView:
				Intent intent=new Intent(EventQuestionListActivity.this, EventVoteActivity.class);
				// The tag is the question's index in the data list, set in getView; without an
				// Integer tag EventVoteActivity starts with no "DATA" extra.
				if(v.getTag() != null && v.getTag() instanceof Integer)
			    intent.putExtra("DATA", (Integer)v.getTag());
				EventQuestionListActivity.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	Dialog requestEventQuestionsDialog;
	
	/**
	 * showDialog is true for the first load and false when called from loadMore, so paging shows
	 * no blocking dialog.
	 */
	public void requestEventQuestions(boolean showDialog) {
		if(showDialog){
		  requestEventQuestionsDialog = Utils.ShowDialog(EventQuestionListActivity.this);
		}
		eventQuestionCache.getNewQuestions(null, new CommonListener() {
			public void onResponse() {
				// The dialog field may still hold the one from the first call; it is cancelled
				// only while the activity is not finishing.
				if(requestEventQuestionsDialog != null && EventQuestionListActivity.this != null && !EventQuestionListActivity.this.isFinishing()){
					requestEventQuestionsDialog.cancel();
				}
				if(eventQuestionCache.hasMore()){
					((RefreshLoadMoreListView)getListView()).showLoadMore();
				} else {
					((RefreshLoadMoreListView)getListView()).hideLoadMore();
				}
				// The adapter is attached once, on the first successful response, so the list
				// stays empty until then and later pages reuse the same adapter.
				if (getListView().getAdapter() == null) {
					getListView().setAdapter(mEventQuestionsAdapter);
				}
			}
			public void onError(String errorMsg) {
				if(requestEventQuestionsDialog != null && EventQuestionListActivity.this != null && !EventQuestionListActivity.this.isFinishing()){
					requestEventQuestionsDialog.cancel();
				}
				// On error the message is shown as a toast and the footer is updated, but the
				// adapter is not attached here.
				Utils.showToastInfo(EventQuestionListActivity.this, errorMsg);
				if(eventQuestionCache.hasMore()){
					((RefreshLoadMoreListView)getListView()).showLoadMore();
				} else {
					((RefreshLoadMoreListView)getListView()).hideLoadMore();
				}
			}
		});
	}
	
	private class ViewHolder{
		private WebImageViewEnhanceView firstWebImageView;
		private WebImageViewEnhanceView secondWebImageView;
		private View firstCommentView;
		private View secondCommentView;
	}
	
	/**
	 * Pairs the two questions drawn side by side in one row.
	 */
	private class ItemData{
	  private QuestionInfoData firstQuestionInfoData;
	  private QuestionInfoData secondQuestionInfoData;
	}
	
	private class EventQuestionAdapter extends RefreshLoadMoreListAdapter<QuestionInfoData> {
		
		public int getCount() {
			// Two questions per row, rounded up: 5 questions give (5 + 1) / 2 = 3 rows, and the
			// last row holds only question index 4.
			return (getData().size() + 1) / 2;
		}

		@Override
		public void loadMore() {
			requestEventQuestions(false);
		}

		@Override
		public void refresh() {
		}

	    @Override
	    public RefreshLoadMoreListView getAdapterListView() {
	        return (RefreshLoadMoreListView) getListView();
	    }

		public View getView(int position, View view, ViewGroup viewgroup) {
          ViewHolder viewHolder;
          if(view == null || view.getTag() == null){
        	  viewHolder = new ViewHolder();
        	  view = LayoutInflater.from(EventQuestionListActivity.this).inflate(R.layout.event_vote_questionlist__item, null);
        	  viewHolder.firstWebImageView = (WebImageViewEnhanceView)view.findViewById(R.id.event_vote_item_firstWebImageView);
        	  viewHolder.secondWebImageView = (WebImageViewEnhanceView)view.findViewById(R.id.event_vote_item_secondWebImageView);
        	  viewHolder.firstCommentView = view.findViewById(R.id.event_vote_item_firstCommentView);
        	  viewHolder.secondCommentView = view.findViewById(R.id.event_vote_item_secondCommentView);
        	  viewHolder.firstWebImageView.setOnClickListener(_viewClickListener);
        	  viewHolder.secondWebImageView.setOnClickListener(_viewClickListener);
        	  view.setTag(viewHolder);
        	  // Each new holder is recorded so onDestroy can release its images.
        	  viewHolderList.add(viewHolder);
          }else{
        	  viewHolder = (ViewHolder)view.getTag();
          }
          ItemData itemData = new ItemData();
          // Row p shows items 2p and 2p+1; for example, row 2 shows items 4 and 5.
          itemData.firstQuestionInfoData = getItem(position * 2);
          itemData.secondQuestionInfoData = getItem(position * 2 + 1);
          if(itemData.firstQuestionInfoData != null){
        	  viewHolder.firstCommentView.setVisibility(itemData.firstQuestionInfoData.commented ? View.VISIBLE : View.GONE);
        	  // The icon appears only for questions answered before: the comment icon if the
        	  // question was also commented, the choose icon otherwise; for unanswered questions
        	  // it is hidden.
        	  if(itemData.firstQuestionInfoData.answered_before){
        		  viewHolder.firstCommentView.setVisibility(View.VISIBLE);
        		  if(itemData.firstQuestionInfoData.commented){
        			  viewHolder.firstCommentView.setBackgroundResource(R.drawable.icon_comment_2x);
        		  }else{
        			  viewHolder.firstCommentView.setBackgroundResource(R.drawable.icon_event_choose2x);
        		  }
        	  }else{
        		  viewHolder.firstCommentView.setVisibility(View.GONE);
        	  }
						viewHolder.firstWebImageView.setVisibility(View.VISIBLE);
        	  viewHolder.firstWebImageView.loadImage(itemData.firstQuestionInfoData.images.middle);
        	  // Stores the item's list index so the click listener can pass it to
        	  // EventVoteActivity.
        	  viewHolder.firstWebImageView.setTag(position * 2);
          }else{
        	  // A missing item, such as the empty right cell when the count is odd, hides both its
        	  // image and icon so a recycled row shows no stale content.
        	  viewHolder.firstWebImageView.setVisibility(View.GONE);
        	  viewHolder.firstCommentView.setVisibility(View.GONE);
          }
          if(itemData.secondQuestionInfoData != null){
        	  if(itemData.secondQuestionInfoData.answered_before){
        		  viewHolder.secondCommentView.setVisibility(View.VISIBLE);
        		  if(itemData.secondQuestionInfoData.commented){
        			  viewHolder.secondCommentView.setBackgroundResource(R.drawable.icon_comment_2x);
        		  }else{
        			  viewHolder.secondCommentView.setBackgroundResource(R.drawable.icon_event_choose2x);
        		  }
        	  }else{
        		  viewHolder.secondCommentView.setVisibility(View.GONE);
        	  }
						viewHolder.secondWebImageView.setVisibility(View.VISIBLE);
        	  viewHolder.secondWebImageView.loadImage(itemData.secondQuestionInfoData.images.middle);
        	  // The right cell's list index is 2p+1, used the same way by the click listener.
        	  viewHolder.secondWebImageView.setTag(position * 2 + 1);
          }else{
        	  viewHolder.secondWebImageView.setVisibility(View.GONE);
        	  viewHolder.secondCommentView.setVisibility(View.GONE);
          }
          return view;
		}
	}
	
}
