/*
 * Static wrappers over android Log that print only while DBG is true; appending "" turns a null
 * message into the text "null".
 */
package com.telvitor.zhenda02.util;

import android.util.Log;

public class Logger {
	
	private static boolean DBG = true;

	public static void d(String tag, String messages) {
		if (DBG)
			Log.d(tag, messages + "");
	}
	
	public static void i(String tag, String messages) {
		if (DBG)
			Log.i(tag, messages + "");
	}

	public static void w(String tag, String messages) {
		if (DBG)
			Log.w(tag, messages + "");
	}

	public static void e(String tag, String messages) {
		if (DBG)
			Log.e(tag, messages + "");
	}
}
