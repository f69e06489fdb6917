/*
 * A list view with a "load more" footer. showLoadMore attaches the footer once in its idle state.
 * Tapping the footer, or calling loadMore, switches it to the loading state and calls the
 * registered OnLoadMoreListener. The owner then calls resetBottom or onLoadMoreError to return the
 * footer to idle, or hideLoadMore to remove it.
 */
package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvovex.activites.R;

public class RefreshLoadMoreListView extends ListView {
    private boolean isAddFooterView = false;
    private View mLoadMoreView;
    private TextView mLoadMoreViewText;
    private ProgressBar mLoadMoreViewProgress;
    private OnLoadMoreListener mOnLoadMoreListener;

    public RefreshLoadMoreListView(final Context context) {
        super(context);
        init(context);
    }

    public RefreshLoadMoreListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshLoadMoreListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // R.layout.loading must contain loading_text and loading_progress, or the later setText
        // and setVisibility calls fail.
        mLoadMoreView = LayoutInflater.from(context).inflate(R.layout.loading, null);
        mLoadMoreViewText = (TextView) mLoadMoreView.findViewById(R.id.loading_text);
        mLoadMoreViewProgress = (ProgressBar) mLoadMoreView.findViewById(R.id.loading_progress);
        mLoadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    public void loadMore() {
        // With no listener registered, nothing happens and the footer stays idle.
        if (mOnLoadMoreListener != null) {
            prepareForLoadMore();
            mOnLoadMoreListener.loadMore();
        }
    }

    /**显示加载更多视图*/
    public void showLoadMore() {
        resetBottom();
        if (!isAddFooterView) {
            // The flag prevents adding the footer twice when showLoadMore is called repeatedly.
            addFooterView(mLoadMoreView);
            isAddFooterView = true;
        }
    }

    /**隐藏加载更多视图*/
    public void hideLoadMore() {
        removeFooterView(mLoadMoreView);
        // Clearing the flag lets a later showLoadMore add the footer again.
        isAddFooterView = false;
        resetBottom();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void prepareForLoadMore() {
        // An unclickable footer stops repeated taps from starting a second load until resetBottom
        // runs.
        mLoadMoreView.setClickable(false);
        mLoadMoreViewText.setText("正在加载");
        mLoadMoreViewProgress.setVisibility(View.VISIBLE);
    }

    public void resetBottom() {
        mLoadMoreView.setClickable(true);
        mLoadMoreViewText.setText("加载更多");
        mLoadMoreViewProgress.setVisibility(View.GONE);
    }

    /**加载更多出错时重置底部视图*/
    public void onLoadMoreError() {
        resetBottom();
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public interface OnLoadMoreListener {
        public void loadMore();
    }
}
