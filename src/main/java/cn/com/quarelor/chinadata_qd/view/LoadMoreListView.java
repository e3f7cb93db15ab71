package cn.com.quarelor.chinadata_qd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.quarelor.chinadata_qd.R;

/**
 * A ListView with a loading footer. Scrolling to the last row calls onLoadMore once; the next call
 * waits for onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener onLoadMoreListener;
	private boolean isLoadingMore;
	private int scrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addFooterView(LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false), null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user asks for more, and only once the footer, the last row, shows.
		if (onLoadMoreListener != null && !isLoadingMore && scrollState != SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			isLoadingMore = true;
			onLoadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
