/*
 * Where the top notice goes: prepare records whether the activity hides the status bar (full screen);
 * getTopOffset is then 0, otherwise the status bar height, so the notice sits just below the status bar.
 */
package com.huawei.hms.support.api.game.common;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public final class NoticeLayoutHelper
{
	private static boolean fullScreen;

	public static void prepare(Activity activity)
	{
		fullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static int getTopOffset(Context context)
	{
		if (fullScreen)
		{
			return 0;
		}
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}
}
