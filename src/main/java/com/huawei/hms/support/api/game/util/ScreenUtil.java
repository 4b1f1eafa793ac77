/*
 * Screen measures in pixels.
 */
package com.huawei.hms.support.api.game.util;

import android.content.Context;

public final class ScreenUtil
{
	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(Context context, float dp)
	{
		// Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}
}
