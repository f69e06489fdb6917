/*
 * Paged list of the user's starred answers, loaded page by page from the server. initComponents
 * builds the adapter and requests page 1 behind a loading dialog. Later pages come from the list's
 * load-more callback, which raises the adapter's page number and calls requestMarkers without a
 * dialog. Each response goes to the adapter's setDatas; a failed later page rolls the page number
 * back by one. A notification receiver is active between onStart and onStop, and every ViewHolder
 * ever created is kept so its web image can be reset in onDestroy.
 */
package com.telvovex.activites;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.MarkerInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.response.MarkersResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

public class MyStarAnswersActivity extends ListActivity {
	private MarkersListAdapter mMarkersListAdapter;
	private NotificationReceiver notificationReceiver;
	/**
	 * Holds every holder created in getView so onDestroy can reset each photo view, including rows
	 * no longer on screen.
	 */
	private List<ViewHolder> viewHolderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.star_answers_view);
		initComponents();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so this screen's receiver only gets
		// notifications while the screen is visible.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ViewHolder holder : viewHolderList) {
			if (holder.photo != null) {
				holder.photo.resetImageView();
			}
		}
	}

	private void initComponents() {
		mMarkersListAdapter = new MarkersListAdapter();
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		// Must exist before the first getView call, which adds to it.
		viewHolderList = new ArrayList<ViewHolder>();
		// The adapter must already exist here, because its page size goes into the query.
		requestMarkers(1, Utils.ShowDialog(this, R.string.star_answers_loading));
		((RefreshLoadMoreListView) this.getListView())
				.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {

					@Override
					public void loadMore() {
						mMarkersListAdapter.loadMore();
					}
				});
	}

	/**
	 * Sends a query of the form page=N&count=pageSize. For example, page 3 with a page size of 10
	 * sends "page=3&count=10". The dialog is null for refresh and load-more calls, and both
	 * callbacks check it before cancelling.
	 */
	public void requestMarkers(int pageNumber, final Dialog dialog) {
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_MARKERS_GET,
				"page=" + pageNumber + "&count=" + mMarkersListAdapter.getPageSize(),
				new AsyncDataCallback() {

					@Override
					public void execute(Object result) {
						// A null result leaves the list as it is but still closes the dialog.
						if (result != null) {
							MarkersResponseData markersResponseData = (MarkersResponseData) result;
							mMarkersListAdapter.setDatas(markersResponseData);
						}
						if (dialog != null) {
							dialog.cancel();
						}
					}

					@Override
					public void error(String error) {
						if (dialog != null) {
							dialog.cancel();
						}
						// loadMore has already raised the counter, so a failed later page undoes
						// that step and the next load-more asks for the same page again. For
						// example, if page 3 fails the counter returns to 2, and the next loadMore
						// requests 3 again. A failed page 1 is never decremented.
						if (pageNumber > 1) {
							mMarkersListAdapter.setPageNumber(pageNumber - 1);
						}
						((RefreshLoadMoreListView) getListView()).resetBottom();
						Utils.showToastInfo(MyStarAnswersActivity.this, error);
					}
				});
	}

	private class MarkersListAdapter extends RefreshLoadMoreListAdapter<MarkerInfoData> {

		public MarkersListAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MarkerInfoData item = this.getItem(position);
			ViewHolder holder = null;
			// A new row is inflated when there is no view to recycle or the recycled view has no
			// holder tag; otherwise the holder stored in the tag is reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(MyStarAnswersActivity.this).inflate(
						R.layout.star_answer_item, null);
				holder = new ViewHolder();
				holder.photo = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.starAnswer_item_personPhoto);
				holder.name = (TextView) convertView.findViewById(R.id.starAnswer_item_userName);
				holder.time = (TextView) convertView.findViewById(R.id.starAnswer_item_time);
				holder.category = (TextView) convertView
						.findViewById(R.id.starAnswer_item_questionCategory);
				holder.replyIcon = convertView.findViewById(R.id.star_answer_itemReplyLayout);
				holder.parentLayout = convertView.findViewById(R.id.star_answerItem_parentLayout);
				convertView.setTag(holder);
				// Each new holder is recorded so it can be cleaned up in onDestroy.
				viewHolderList.add(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.category.setText(item.category_name);
			holder.name.setText(item.user.name);
			holder.time.setText(item.getTimeDescribe());
			// When the user has no images, a portrait chosen from gender is loaded; otherwise the
			// middle-size image is used.
			if (item.user.images == null) {
				holder.photo.loadPortraitImage(item.user.gender, null);
			} else {
				holder.photo.loadImage(item.user.images.middle);
			}
			// Tags are rebound on every call because a recycled row now shows a different item.
			// The click listener reads the user or marker back from these tags.
			holder.photo.setOnClickListener(viewClickListener);
			holder.photo.setTag(item.user);
			holder.replyIcon.setOnClickListener(viewClickListener);
			holder.replyIcon.setTag(item);
			holder.parentLayout.setTag(item);
			holder.parentLayout.setOnClickListener(viewClickListener);
			return convertView;
		}

		@Override
		public RefreshLoadMoreListView getAdapterListView() {
			return (RefreshLoadMoreListView) MyStarAnswersActivity.this.getListView();
		}

		@Override
		public void loadMore() {
			// The page is advanced before the request. The error path in requestMarkers reverses
			// this if the request fails.
			this.pageNumber += 1;
			requestMarkers(this.pageNumber, null);
		}

		@Override
		public void refresh() {
			// Refresh restarts from page 1 and shows no dialog.
			this.setPageNumber(1);
			requestMarkers(this.pageNumber, null);
		}

		public void setDatas(MarkersResponseData data) {
			// An empty or missing marker list only shows the no-result toast, and rows and total
			// are left untouched.
			if (data == null || data.markers == null || data.markers.isEmpty()) {
				Utils.showToastInfo(MyStarAnswersActivity.this,
						MyStarAnswersActivity.this.getString(R.string.star_answers_noresult));
				return;
			}
			this.loadDataAndUpdateLoadMore(data.markers, data.total);
		}
	}

	/**
	 * Routes row taps by view id using the tags set in getView. The photo opens the user's
	 * profile, the reply area opens the conversation for that question and answer, and the rest of
	 * the row opens the question's comments.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.starAnswer_item_personPhoto: {
				Intent intent = new Intent(MyStarAnswersActivity.this, MainMeActivity.class);
				intent.putExtra("DATA", (UserInfoData) v.getTag());
				startActivity(intent);
				break;
			}
			case R.id.star_answer_itemReplyLayout:
				MarkerInfoData markerInfoData = (MarkerInfoData) v.getTag();
				// Only the question and answer ids go into the parcelable extra.
				ExtraInfoData extraInfoData = new ExtraInfoData();
				extraInfoData.qid = markerInfoData.qid;
				extraInfoData.aid = markerInfoData.aid;
				Intent intent = new Intent(MyStarAnswersActivity.this, ConversationActivity.class);
				Bundle args = new Bundle();
				args.putParcelable("EXTRA_DATA", extraInfoData);
				intent.putExtras(args);
				startActivity(intent);
				break;
			case R.id.star_answerItem_parentLayout:
				MarkerInfoData itemTag = (MarkerInfoData) v.getTag();
				// Only the question id is passed on to the comments screen.
				ExtraInfoData itemExtra = new ExtraInfoData();
				itemExtra.qid = itemTag.qid;
				Intent itemIntent = new Intent(MyStarAnswersActivity.this,
						QuestionCommentsActivity.class);
				Bundle itemBundle = new Bundle();
				itemBundle.putParcelable("EXTRA_DATA", itemExtra);
				itemIntent.putExtras(itemBundle);
				startActivity(itemIntent);
			default:
				break;
			}
		}
	};

	private static class ViewHolder {
		public WebImageViewEnhanceView photo;
		public TextView name;
		public TextView time;
		public TextView category;
		public View replyIcon;
		public View parentLayout;
	}
}
