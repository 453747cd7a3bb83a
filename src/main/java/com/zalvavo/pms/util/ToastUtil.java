package com.zalvavo.pms.util;

import android.widget.Toast;

public class ToastUtil {
	
	/**
	 * Shows a Toast with the given text
	 */
	public static void showShortToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String text) {
		showToast(text, Toast.LENGTH_LONG);
	}
	
    /**
     * Uses MyApp.context. Toast.makeText needs a thread with a Looper, so call this from the main
     * thread.
     */
    public static void showToast(String text, int howLong) {
		Toast.makeText(MyApp.context, text, howLong).show();
	}
    
    /**
	 * Shows a Toast with the given text on debug mode
	 */
	public static void showShortToastForDebug(String text) {
		if (Constants.isDebug) {
			showToast(text, Toast.LENGTH_SHORT);
		}
	}

	public static void showLongToastForDebug(String text) {
		if (Constants.isDebug) {
			showToast(text, Toast.LENGTH_LONG);
		}
	}
}
