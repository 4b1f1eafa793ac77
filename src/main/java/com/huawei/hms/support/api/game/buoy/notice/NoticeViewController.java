/*
 * Shows the notice view in its window.
 */
package com.huawei.hms.support.api.game.buoy.notice;

import android.content.Context;
import android.view.View;

public final class NoticeViewController
{
	/**
	 * One shared instance, created eagerly when the class loads.
	 */
	private static final NoticeViewController instance = new NoticeViewController();

	public static NoticeViewController getInstance()
	{
		return instance;
	}

	public void showNotice(Context context, View view)
	{
		// Showing only changes visibility, so the view must already be attached to appear.
		view.setVisibility(View.VISIBLE);
	}
}
