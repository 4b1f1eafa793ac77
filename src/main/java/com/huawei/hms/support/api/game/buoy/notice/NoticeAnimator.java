/*
 * Puts the captured screen band behind the notice and slides the notice down into place; when the slide
 * ends the callback is told the notice is displayed.
 */
package com.huawei.hms.support.api.game.buoy.notice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.huawei.hms.support.api.game.util.ScreenUtil;

public final class NoticeAnimator
{
	public interface Callback
	{
		void onNoticeDisplayed(Activity activity, View view);
	}

	public static void animate(Bitmap screen, View background, final Activity activity, final View notice, final Callback callback)
	{
		background.setBackground(new BitmapDrawable(activity.getResources(), screen));
		notice.setTranslationY(-ScreenUtil.dpToPx(activity, 60.0F));
		notice.setVisibility(View.VISIBLE);
		notice.animate().translationY(0).setDuration(300).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onNoticeDisplayed(activity, notice);
			}
		});
	}
}
