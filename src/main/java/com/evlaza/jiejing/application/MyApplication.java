/*
 * Application class that prepares the app-wide toast helper at startup and offers two state
 * checks. ToastUtil.init runs here because the helper keeps the application context in a static
 * field that showLongToast needs. isRunningForeground searches the running processes for this
 * app's package name and reports whether that process has foreground importance.
 */
package com.evlaza.jiejing.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.evlaza.jiejing.util.ToastUtil;

import java.util.List;

/**
 * 应用入口
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ToastUtil.init(this);
	}

	/** 屏幕是否亮着 */
	public boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}

	/** 应用是否在前台 */
	public boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses may return null; in that case, as when no process matches, the
		// result is false.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
