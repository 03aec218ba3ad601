/*
 * Footer row for XListView whose inner content view carries the state. setState switches the
 * progress bar and hint text, the bottom margin is the pull-up stretch, and hide and show collapse
 * or restore the content. hide and show also set mShowing, which XListView checks before loading
 * more.
 */
package com.evlaza.jiejing.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlaza.jiejing.R;

/**
 * XListView 的"查看更多"脚：普通、松开载入、加载中三种状态；上拉时内容的底边距变大。
 * hide() 收起内容（无更多数据），show() 再显示。
 */
public class XListViewFooter extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;
	/**
	 * Package-private so XListView can read it; it starts true, but XListView hides the footer
	 * right after building it.
	 */
	boolean mShowing = true;

	public XListViewFooter(Context context) {
		super(context);
		inflate(context, R.layout.xlistview_footer, this);
		mContentView = findViewById(R.id.xlistview_footer_content);
		mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// LOADING shows only the progress bar. READY and NORMAL show the hint, each with its own
		// text, and any other value shows the normal hint.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	void setBottomMargin(int margin) {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Clamped at 0, so the stretch XListView applies never goes negative.
		lp.bottomMargin = Math.max(margin, 0);
		mContentView.setLayoutParams(lp);
	}

	int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** 收起：内容高度为0，上拉与点击都不再加载 */
	public void hide() {
		mShowing = false;
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
		// GONE together with height 0 means the collapsed footer takes no space.
		mContentView.setVisibility(View.GONE);
	}

	public void show() {
		mShowing = true;
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// WRAP_CONTENT restores the content's natural height after hide set it to 0.
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.VISIBLE);
	}
}
