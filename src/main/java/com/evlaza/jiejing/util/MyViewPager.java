/*
 * A ViewPager with no added behaviour; its two-argument constructor is the one layout inflation
 * calls.
 */
package com.evlaza.jiejing.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 大图浏览的左右翻页
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
