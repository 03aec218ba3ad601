/*
 * Gestures built from MotionEvents for the tests: a vertical drag over an XListView for
 * pull-to-refresh or load-more, and a tap on a day cell of a CalendarView. Each gesture first lays
 * the view out, because its touch coordinates are computed from the view's width and height, then
 * sends a timed sequence of events straight to dispatchTouchEvent.
 */
package com.evlaza.jiejing;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evlaza.jiejing.view.CalendarView;
import com.evlaza.jiejing.view.XListView;

import java.util.Calendar;

/** 测试里的手势：XListView 下拉刷新、上拉加载更多，CalendarView 点某一天。 */
public class Touch {

	/** 按视图现有大小重新测量布局；还没布局过的按 480x800 */
	public static void layout(View v) {
		// A view that was never laid out has width and height 0, so 480x800 is used instead; the
		// view keeps its current left and top.
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
	}

	/** 在列表顶部往下拉 600px 后松手：调用 onRefresh */
	public static void pullDown(XListView lv) {
		lv.setSelection(0);
		layout(lv);
		// Drags from y 10 to y 610, a 600 px pull from near the top edge.
		drag(lv, 10, 610);
	}

	/** 滚到末尾，往上拉 600px 后松手：脚显示着（mFooterView.show()）时调用 onLoadMore */
	public static void pullUp(XListView lv) {
		lv.setSelection(lv.getCount() - 1);
		layout(lv);
		// On an 800 px tall list this drags from y 790 up to y 190.
		drag(lv, lv.getHeight() - 10, lv.getHeight() - 610);
	}

	/** 点显示月份的第 day 天（格子几何见 CalendarView 的类注释） */
	public static void tapDay(CalendarView cv, int day) {
		layout(cv);
		String[] ym = cv.getYearAndmonth().split("-");
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
		// index counts cells from the grid's top-left, Sunday first: if the 1st falls on a Tuesday
		// (DAY_OF_WEEK 3), day 15 gives 2 + 14 = 16, that is row 2, column 2.
		int index = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		// The grid is seven columns by seven rows with the first row skipped (the 1 +); the 0.5
		// aims at the cell centre, so index 16 on a 700 px view hits x 250, y 350.
		float x = (index % 7 + 0.5f) * cv.getWidth() / 7, y = (1 + index / 7 + 0.5f) * cv.getHeight() / 7;
		send(cv, MotionEvent.ACTION_DOWN, x, y, 0);
		send(cv, MotionEvent.ACTION_UP, x, y, 1);
	}

	private static void drag(View v, float fromY, float toY) {
		float x = v.getWidth() / 2f;
		send(v, MotionEvent.ACTION_DOWN, x, fromY, 0);
		// Ten MOVE events, each a tenth of the way, so the list sees a gradual pull rather than
		// one jump.
		for (int i = 1; i <= 10; i++) {
			send(v, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, i);
		}
		send(v, MotionEvent.ACTION_UP, x, toY, 11);
	}

	private static void send(View v, int action, float x, float y, int step) {
		long t = SystemClock.uptimeMillis();
		// Event time is 50 ms per step after the down time, so a full drag spans 550 ms; each
		// event is recycled after dispatch because obtain takes it from a shared pool.
		MotionEvent e = MotionEvent.obtain(t, t + step * 50, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
