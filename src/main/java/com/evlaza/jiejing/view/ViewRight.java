/*
 * Distance picker identical to ViewMiddle, available as a separate type with no changes.
 */
package com.evlaza.jiejing.view;

import android.content.Context;

/**
 * 右侧筛选：与ViewMiddle相同的距离选择
 */
public class ViewRight extends ViewMiddle {

	public ViewRight(Context context) {
		super(context);
	}
}
