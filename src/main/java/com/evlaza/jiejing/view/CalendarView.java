/*
 * Custom month view that draws its own grid and turns touches into date selections. mMonth, held
 * at midnight on the 1st, is the single anchor: dateAt(index) derives all 42 cells from it, onDraw
 * paints them, and onTouchEvent maps touch points back to the same cells. The selection is stored
 * as dates rather than cells, so it stays in place when the month changes.
 */
package com.evlaza.jiejing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历。宽 w、高 h 分成 7 行 x 7 列，每格 w/7 x h/7：第 0 行是星期（日一二三四五六），
 * 第 1-6 行是日期，第 1 行第 0 列是本月1日所在那周的星期日（1日是星期日时就是1日）。
 * 本月第 d 天：index = (1日的 DAY_OF_WEEK - 1) + d - 1，在第 1 + index/7 行、第 index%7 列。
 * 今天浅橙底，选中的日子蓝底白字，上下月的日子灰字（点了也算那一天）。
 * 在日期格内抬手时回调 OnItemClick(开始, 结束, 按下的日子)：单选时三者相同，多选时从按下拖到抬手处为区间。
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final Calendar mMonth = Calendar.getInstance(); // 显示月份的1日零点
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * mDownDate is the date where the current touch began, or null if it began outside the date
	 * rows. Start and end change only through select, which keeps start no later than end.
	 */
	private Date mDownDate, mSelectedStartDate, mSelectedEndDate;
	private boolean mSelectMore;
	private OnItemClickListener mOnItemClickListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setCalendarData(new Date());
	}

	/** 显示 date 所在的月份 */
	public void setCalendarData(Date date) {
		mMonth.setTime(date);
		// Moving to day 1 keeps the month arithmetic from clamping; e.g. adding a month to January
		// 31 would otherwise land on the last day of February.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		// The time is cleared so that cell dates equal today's midnight value in onDraw.
		clearTime(mMonth);
		invalidate();
	}

	/** 显示的年月，如 "2010-1" */
	public String getYearAndmonth() {
		// MONTH is zero-based, hence the + 1; there is no zero padding, so January gives 1.
		return mMonth.get(Calendar.YEAR) + "-" + (mMonth.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		mMonth.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setSelectMore(boolean selectMore) {
		mSelectMore = selectMore;
	}

	public boolean isSelectMore() {
		return mSelectMore;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/** 第 index 个日期格（0-41）的日期 */
	private Date dateAt(int index) {
		Calendar c = (Calendar) mMonth.clone();
		// Offset from the 1st: if the 1st is a Wednesday (DAY_OF_WEEK 4), index 0 is 3 days
		// earlier, the Sunday before, and index 3 is the 1st.
		c.add(Calendar.DAY_OF_MONTH, index - (mMonth.get(Calendar.DAY_OF_WEEK) - 1));
		return c.getTime();
	}

	/** 触点下的日期，不在日期格内为 null */
	private Date dateAt(float x, float y) {
		// MOVE and UP events keep arriving after the finger leaves the view, so points outside it
		// must give null.
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			return null;
		}
		// Scaling by 7 picks the cell, e.g. on a 700 px wide view x = 250 gives column 2.
		int col = (int) (x * 7 / getWidth()), row = (int) (y * 7 / getHeight());
		// Row 0 is the weekday header, so touches there give null.
		return row < 1 ? null : dateAt((row - 1) * 7 + col);
	}

	private void select(Date a, Date b) {
		// Ordering the two ends lets a drag run backwards, e.g. from the 20th to the 5th still
		// gives 5 to 20.
		mSelectedStartDate = a.after(b) ? b : a;
		mSelectedEndDate = a.after(b) ? a : b;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Date date = dateAt(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A DOWN outside the dates sets mDownDate to null, so the rest of that gesture selects
			// nothing and fires no callback.
			mDownDate = date;
			if (date != null) {
				select(date, date);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only multi-select mode extends the range while dragging.
			if (mSelectMore && mDownDate != null && date != null) {
				select(mDownDate, date);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDownDate != null && date != null) {
				// In single mode the range collapses to the pressed day even if the finger moved.
				// In multi mode it runs from the pressed day to the lift point. Lifting over the
				// header or outside the view fires no callback and leaves the range from the last
				// MOVE.
				select(mDownDate, mSelectMore ? date : mDownDate);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.OnItemClick(mSelectedStartDate, mSelectedEndDate, mDownDate);
				}
			}
			break;
		}
		// Returning true claims the whole gesture, so MOVE and UP events reach this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dividing by 7f keeps fractional cell sizes, e.g. a width of 700 gives cells 100 px wide.
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		mPaint.setTextSize(ch * 0.4f);
		float base = ch / 2 - (mPaint.ascent() + mPaint.descent()) / 2; // 文字在格内垂直居中
		mPaint.setColor(0xFF2F7FD0);
		for (int c = 0; c < 7; c++) {
			canvas.drawText(WEEK[c], cw * c + cw / 2, base, mPaint);
		}
		Calendar day = Calendar.getInstance();
		clearTime(day);
		Date today = day.getTime();
		// 42 cells, six rows of seven, fit any month: a 31-day month whose 1st is a Saturday needs
		// index 6 + 30 = 36, which is row 6.
		for (int i = 0; i < 42; i++) {
			Date d = dateAt(i);
			day.setTime(d);
			float left = cw * (i % 7), top = ch * (1 + i / 7);
			// Comparing only the month is enough because the 42 cells span at most three adjacent
			// months.
			int textColor = day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH) ? 0xFF333333 : 0xFFBBBBBB;
			int fill = 0;
			// Both ends of the range are inclusive, and the selection colour takes precedence over
			// today's highlight.
			if (mSelectedStartDate != null && !d.before(mSelectedStartDate) && !d.after(mSelectedEndDate)) {
				fill = 0xFF2F7FD0;
				textColor = 0xFFFFFFFF;
			} else if (d.equals(today)) {
				fill = 0xFFFFD280;
			}
			// A fill of 0 means no background, so plain cells draw only their text.
			if (fill != 0) {
				mPaint.setColor(fill);
				canvas.drawRect(left + 1, top + 1, left + cw - 1, top + ch - 1, mPaint);
			}
			mPaint.setColor(textColor);
			canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + cw / 2, top + base, mPaint);
		}
	}

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}
}
