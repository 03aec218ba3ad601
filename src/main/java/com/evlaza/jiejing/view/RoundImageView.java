/*
 * Image view that clips its drawing to the circle inscribed in its bounds.
 */
package com.evlaza.jiejing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把图片裁成视图的内切圆再画（头像用）。
 */
public class RoundImageView extends ImageView {
	private final Path mPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		// The circle is centred in the view with a radius of half the shorter side. For example, a
		// 200 by 120 view gets radius 60 centred at (100, 60).
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Save and restore keep the clip limited to this view's own image drawing.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
