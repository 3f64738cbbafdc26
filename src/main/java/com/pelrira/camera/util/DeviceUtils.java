/*
 * Device helpers: an API-level check for 4.0 and above, the screen width in pixels, and
 * dp-to-pixel conversion.
 */
package com.pelrira.camera.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

	/** 4.0及以上 */
	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dipToPX(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
		// 0.5 = 5px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
