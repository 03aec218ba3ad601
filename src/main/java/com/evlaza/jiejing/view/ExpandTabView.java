/*
 * Tab bar whose toggle buttons each open a PopupWindow under the bar holding a caller-supplied
 * view. mOpen tracks the single open tab. A click on any tab first closes the open one through
 * onPressBack, then opens the clicked tab unless it was the one already open. Detaching from the
 * window closes the popup as well.
 */
package com.evlaza.jiejing.view;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.evlaza.jiejing.R;

/**
 * 下拉筛选栏：一排标签，点一个标签在其下方弹出对应的选择视图，再点一次收起
 */
public class ExpandTabView extends LinearLayout {

	private ArrayList<ToggleButton> mToggles = new ArrayList<ToggleButton>();
	private ArrayList<View> mViews;
	private PopupWindow mPopup;
	private int mOpen = -1; // 当前展开的标签，-1为无

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 每个标题一个标签，标签i展开views中的第i个视图；标题可为null
	 */
	public void setValue(ArrayList<String> titles, ArrayList<View> views) {
		// views must have at least as many entries as titles, because tab i opens views.get(i).
		mViews = views;
		for (int i = 0; i < titles.size(); i++) {
			ToggleButton tb = (ToggleButton) LayoutInflater.from(getContext())
					.inflate(R.layout.toggle_button, this, false);
			final int position = i;
			tb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read before onPressBack resets mOpen: clicking the open tab closes it, and
					// clicking another tab switches to it.
					boolean open = mOpen != position;
					onPressBack();
					if (open) {
						// A new PopupWindow is made on every open, full width and as tall as its
						// content.
						mPopup = new PopupWindow(mViews.get(position),
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						mPopup.showAsDropDown(ExpandTabView.this);
						mOpen = position;
					}
					// Sets the toggle to match, overriding the check change the ToggleButton
					// already made on the click.
					mToggles.get(position).setChecked(open);
				}
			});
			addView(tb);
			mToggles.add(tb);
			setTitle(titles.get(i), i);
		}
	}

	public void setTitle(String title, int position) {
		ToggleButton tb = mToggles.get(position);
		// The same text is used for on and off so the label does not change when checked.
		tb.setTextOn(title);
		tb.setTextOff(title);
		tb.setText(title);
	}

	public String getTitle(int position) {
		return mToggles.get(position).getText().toString();
	}

	/**
	 * 收起展开的视图，返回是否收起了
	 */
	public boolean onPressBack() {
		// Returning false lets the caller handle back itself when nothing is open.
		if (mOpen < 0) {
			return false;
		}
		mPopup.dismiss();
		mToggles.get(mOpen).setChecked(false);
		mOpen = -1;
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		onPressBack();
		super.onDetachedFromWindow();
	}
}
