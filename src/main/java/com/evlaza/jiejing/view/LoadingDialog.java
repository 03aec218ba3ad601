/*
 * Loading dialog fragment with an optional message. mShowing guards show and dismiss so that
 * repeated calls add or remove the fragment only once. onDismiss clears the flag however the
 * dialog closes.
 */
package com.evlaza.jiejing.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evlaza.jiejing.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends DialogFragment {

	private String mMsg;
	private boolean mShowing;

	/**
	 * Must be called before the view is created, because the text is read only in onCreateView.
	 */
	public void setMsg(String msg) {
		mMsg = msg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before DialogFragment gives the dialog its content, which happens after
		// onCreateView returns, as requestWindowFeature requires.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_loading, container, false);
		if (!TextUtils.isEmpty(mMsg)) {
			((TextView) view.findViewById(R.id.id_dialog_loading_msg)).setText(mMsg);
		}
		return view;
	}

	/** 已经显示时不再重复添加 */
	@Override
	public void show(FragmentManager manager, String tag) {
		if (mShowing) {
			return;
		}
		mShowing = true;
		super.show(manager, tag);
	}

	@Override
	public void dismiss() {
		// Calling dismiss while not showing does nothing.
		if (!mShowing) {
			return;
		}
		mShowing = false;
		super.dismiss();
	}

	/** 返回键取消时也会走到这里 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		mShowing = false;
		super.onDismiss(dialog);
	}
}
