/*
 * Shows long toasts through the application context stored by init, which must run before
 * showLongToast; MyApplication calls it at startup.
 */
package com.evlaza.jiejing.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 不依赖页面的Toast，用Application的Context显示
 */
public class ToastUtil {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void showLongToast(String msg) {
		Toast.makeText(sContext, msg, Toast.LENGTH_LONG).show();
	}
}
