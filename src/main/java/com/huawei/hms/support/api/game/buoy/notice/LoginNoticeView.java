/*
 * The login notice window content: a background view (holds the captured screen band while the notice
 * animates in) under the notice text, which stays invisible until the notice is shown.
 */
package com.huawei.hms.support.api.game.buoy.notice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoginNoticeView extends FrameLayout
{
	private final View backgroundView;
	private final TextView topNoticeView;

	public LoginNoticeView(Context context, String message)
	{
		super(context);
		backgroundView = new View(context);
		addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		topNoticeView = new TextView(context);
		topNoticeView.setText(message);
		topNoticeView.setGravity(Gravity.CENTER);
		topNoticeView.setTextColor(Color.WHITE);
		topNoticeView.setBackgroundColor(0xCC000000);
		topNoticeView.setVisibility(View.INVISIBLE);
		addView(topNoticeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getBackgroundView()
	{
		return backgroundView;
	}

	public View getTopNoticeView()
	{
		return topNoticeView;
	}
}
