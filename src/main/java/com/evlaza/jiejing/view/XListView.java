/*
 * ListView with a pull-down header and a pull-up footer, both driven by onTouchEvent. Moves resize
 * the header height or the footer's bottom margin, and the release decides whether to call
 * onRefresh or onLoadMore on the listener. mPullRefreshing and mPullLoading stay true until the
 * caller calls stopRefresh or stopLoadMore, which holds the header open and blocks repeat loads.
 * The footer stays hidden until setPullLoadEnable(true), and the header uses XListViewFooter's
 * state constants.
 */
package com.evlaza.jiejing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlaza.jiejing.R;

/**
 * 下拉刷新、上拉加载更多的 ListView（仿 Maxwin XListView）。
 * 头部下拉超过它的高度（60dp）后松手调用 onRefresh；脚 mFooterView 显示时，点击它，
 * 或在列表末尾上拉使它的底边距超过 50px 后松手，调用 onLoadMore。
 * 请求结束后由调用者 stopRefresh()/stopLoadMore() 复位。
 */
public class XListView extends ListView {
	/**
	 * A finger move of 90px changes the header height or the footer margin by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 手指移动距离与头/脚拉伸之比
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过这么多px松手即加载

	/**
	 * -1 means no gesture is in progress; it is set back to -1 on up or cancel.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	private View mHeaderView, mHeaderArrow, mHeaderProgressBar;
	private TextView mHeaderHintView, mHeaderTimeView;
	/**
	 * Full height of the header content, read from its layout params. Pulling beyond it arms a
	 * refresh, and a running refresh holds the header at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true, mPullRefreshing;
	public XListViewFooter mFooterView;
	private boolean mEnablePullLoad, mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 外层包一层：ListView 把高度为0的行当作自适应，所以改的是里层的高度
		mHeaderView = inflate(context, R.layout.xlistview_header, null);
		LinearLayout header = new LinearLayout(context);
		// Starts at height 0, so the header stays hidden until pulled.
		header.addView(mHeaderView, LayoutParams.MATCH_PARENT, 0);
		mHeaderViewHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Added as not selectable, so it is row 0, and getFirstVisiblePosition() == 0 means the
		// header is at the top.
		addHeaderView(header, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// Hidden until setPullLoadEnable(true), so by default neither a tap nor a pull loads more.
		mFooterView.hide();
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		// Collapses the header fully; with mPullRefreshing false, the hint returns to normal.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	/** 设置头部露出的高度，并按高度切换 下拉刷新/松开刷新 提示 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights from upward moves are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
		// Loading takes priority over height; otherwise READY needs a height strictly above full
		// height. For example, with mHeaderViewHeight 180, a height of 181 shows ready and 180
		// shows normal.
		int state = mPullRefreshing ? XListViewFooter.STATE_LOADING
				: lp.height > mHeaderViewHeight ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL;
		mHeaderArrow.setVisibility(state == XListViewFooter.STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == XListViewFooter.STATE_READY ? 180 : 0);
		mHeaderProgressBar.setVisibility(state == XListViewFooter.STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHintView.setText(state == XListViewFooter.STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == XListViewFooter.STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void startLoadMore() {
		// Load-more needs loading enabled, the footer shown and no load in progress, whether it
		// comes from a tap or a pull.
		if (!mEnablePullLoad || !mFooterView.mShowing || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If ACTION_DOWN was not seen, the first event sets mLastY, so the first delta is zero.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down.
			float deltaY = (ev.getRawY() - mLastY) / OFFSET_RADIO;
			mLastY = ev.getRawY();
			// Pulls the header only at the top. Once the header is out, upward moves shrink it as
			// well, because getHeaderHeight() > 0.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				setHeaderHeight((int) (getHeaderHeight() + deltaY));
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && mFooterView.mShowing && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 在末尾上拉：拉高脚
				mFooterView.setBottomMargin((int) (mFooterView.getBottomMargin() - deltaY));
				// While a load runs, the footer keeps showing loading.
				if (!mPullLoading) {
					mFooterView.setState(mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA
							? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A refresh starts on release only if the header was pulled past full height and no
			// refresh is already running.
			if (getHeaderHeight() > mHeaderViewHeight && !mPullRefreshing) {
				mPullRefreshing = true;
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			// A running refresh holds the header at full height; otherwise the header snaps shut.
			setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			// The margin is checked before the reset to 0 below: 60px starts a load, 50px does
			// not.
			if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterView.setBottomMargin(0);
			break;
		}
		// The event always goes on to ListView, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
