/*
 * Horizontal scroll view that, when scrolled, moves every view linked through setScrollView to the
 * same x while each linked view keeps its own y.
 */
package com.evlaza.jiejing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.HashSet;
import java.util.Set;

/**
 * 联动的横向滚动：本视图横向滚动时，setScrollView 连上的各视图滚到同一位置（表头与各行同步）。
 */
public class HorizontalScrollViewMyy extends HorizontalScrollView {
	/**
	 * Being static, it blocks forwarding across all instances during one pass: when A scrolls B, B
	 * neither scrolls A back nor passes the scroll on to its own links.
	 */
	private static boolean sSyncing; // 同步中不再转发，免得互相递归
	private final Set<HorizontalScrollViewMyy> mScrollViews = new HashSet<HorizontalScrollViewMyy>();

	public HorizontalScrollViewMyy(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 连上 view；重复连接和连自己都忽略 */
	public void setScrollView(HorizontalScrollViewMyy view) {
		if (view != this) {
			// Links are one-way; link both views to each other for two-way sync.
			mScrollViews.add(view);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (sSyncing) {
			return;
		}
		sSyncing = true;
		for (HorizontalScrollViewMyy view : mScrollViews) {
			view.scrollTo(l, view.getScrollY());
		}
		sSyncing = false;
	}
}
