/*
 * Saves one boolean under the given key through SPreferencesmyy, so it goes into the same
 * preferences file.
 */
package com.evlaza.jiejing.util;

import android.content.Context;

/**
 * 保存布尔状态
 */
public class SPreferences {

	public static void saveData(Context context, boolean value, String key) {
		SPreferencesmyy.setData(context, key, value);
	}
}
