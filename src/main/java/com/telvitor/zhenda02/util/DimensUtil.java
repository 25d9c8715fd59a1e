package com.telvitor.zhenda02.util;

import android.content.Context;

public class DimensUtil {

	/**
	 * Density-independent pixels to pixels for this display, rounded.
	 */
	public static int dp2Px(Context context, int dp) {
		// E.g. 3 dp at density 1.5 is 4.5 px, rounded to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
