/*
 * Adds pull-down refresh and end-of-list loading to a ListView. A header measured in init sits
 * hidden above the rows behind a negative top padding. onTouchEvent turns a vertical drag into
 * DONE, PULL, RELEASE or REFRESHING and moves the header, and changeHeaderView draws each state.
 * Releasing in RELEASE calls onRefresh, and the header stays in REFRESHING until onRefreshComplete
 * is called. onScroll records the first visible row, which gates the pull, and
 * onScrollStateChanged fires onFooterRefresh when scrolling stops on the last row.
 */
package com.telnevan.newsclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnevan.newsclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：表头 pull_to_refresh_header 为第 0 个 header，滑到底部时回调 onFooterRefresh
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/**
	 * For example, a 120 px drag reveals 60 px of header.
	 */
	private static final int RATIO = 2;// 手指移动距离与表头露出距离之比

	public View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	private int startY;
	private int firstItemIndex;
	private boolean recording;
	private OnRefreshListener refreshListener;
	private OnFooterRefreshListener footerRefreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with UNSPECIFIED specs because the header is not laid out yet. Its natural
		// height sets both the hiding padding and the release threshold.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Becomes list position 0 and cannot be selected or clicked.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
		changeHeaderView();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonFooterRefreshListener(OnFooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	/** 数据到达后调用：收起表头并记下更新时间 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Zero means the header row is first visible, the only case in which a drag can start a
		// pull.
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling comes to rest with the last row visible (any footer counts as
		// that row). An empty list never fires.
		if (scrollState == SCROLL_STATE_IDLE && footerRefreshListener != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			footerRefreshListener.onFooterRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts below the top does not record here; MOVE starts recording
			// later, once the top is reached.
			if (firstItemIndex == 0) {
				recording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && firstItemIndex == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// With a 60 px header, a 160 px drag gives an offset of 80. That is at least 60,
				// so the state is RELEASE, and a top padding of 80 - 60 = 20 shows the whole
				// header.
				int offset = (y - startY) / RATIO;
				int old = state;
				if (offset <= 0) {
					state = DONE;
				} else if (offset >= headHeight) {
					state = RELEASE;
				} else {
					state = PULL;
				}
				if (state != DONE) {
					// Keeps the header pinned at the top while it is being pulled.
					setSelection(0);
					headView.setPadding(0, offset - headHeight, 0, 0);
				}
				// Redraws the arrow and label only when the state changes, not on every move.
				if (old != state) {
					changeHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release with no refresh listener falls to the next branch and collapses the header
			// instead of entering REFRESHING.
			if (state == RELEASE && refreshListener != null) {
				state = REFRESHING;
				changeHeaderView();
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				state = DONE;
				changeHeaderView();
			}
			recording = false;
			break;
		}
		// The event is always passed on, so normal list scrolling still works.
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		switch (state) {
		case RELEASE:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.arrow_up);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.arrow_down);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Zero padding keeps the whole header visible while data loads.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			// DONE, and any other value, hides the header again.
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.arrow_down);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}
}
