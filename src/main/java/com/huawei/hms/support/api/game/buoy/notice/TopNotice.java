/*
 * Shows a single login notice strip at the top of the screen, sized by screen orientation, and
 * removes it again. showLoginNotice gets window parameters from createLayoutParams, which also
 * records whether overlay drawing is permitted. That flag then decides whether the application
 * context or the activity supplies the WindowManager, and NoticeCallbackImpl reads it too. When a
 * screenshot of the matching screen band can be taken, NoticeAnimator animates it before
 * NoticeViewController shows the notice; otherwise the controller is called directly. The
 * loginNotice field keeps a single notice alive until hideLoginNotice clears it.
 */
package com.huawei.hms.support.api.game.buoy.notice;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.huawei.hms.support.api.game.common.NoticeLayoutHelper;
import com.huawei.hms.support.api.game.util.ScreenUtil;
import com.huawei.hms.support.log.HmsLogger;

public class TopNotice
{
	/**
	 * Ignores the display event; subclasses override it to act once the animation finishes.
	 */
	static class NoopNoticeCallback implements NoticeAnimator.Callback{
		@Override
		public void onNoticeDisplayed(Activity activity, View view){}
	}
	/**
	 * Created eagerly; all state below is shared by every caller of getInstance.
	 */
	private static TopNotice instance =new TopNotice();
	/**
	 * Non-null while a notice is attached; showLoginNotice refuses to add another until
	 * hideLoginNotice resets it to null.
	 */
	private LoginNoticeView loginNotice;
	/**
	 * Set from the orientation in showLoginNotice and read by captureScreen, so the captured band
	 * matches the notice width.
	 */
	private boolean portrait;
	/**
	 * Overwritten by every createLayoutParams call; package-visible so NoticeCallbackImpl picks
	 * the same context as showLoginNotice.
	 */
	boolean overlayAllowed = true;
	public static TopNotice getInstance()
	{
		return instance;
	}

	public void showLoginNotice(final Activity activity, String userName)
	{
		Bitmap noticeImage = null;
		if (TextUtils.isEmpty(userName))
		{
			HmsLogger.warn("BuoySDK_TopNotice", "userName is null");
			return;
		}
		if (activity == null)
		{
			HmsLogger.warn("BuoySDK_TopNotice", "activity is null");
			return;
		}

		if (this.loginNotice != null)
		{
			HmsLogger.warn("BuoySDK_TopNotice", "loginNotice is not null");
			return;
		}

		View noticeView = null;
		try
		{
			Context context = activity.getApplicationContext();
			// Must run before the overlayAllowed check below, because it refreshes that flag.
			WindowManager.LayoutParams layoutParams = createLayoutParams(context);

			if (!this.overlayAllowed && activity.isFinishing())
			{
				HmsLogger.warn("BuoySDK_TopNotice", "showLoginNotice activity isFinishing.");
				return;
			}
			this.loginNotice = new LoginNoticeView(context, userName);
			NoticeLayoutHelper.prepare(activity);
			layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			layoutParams.x = 0;
			layoutParams.y = NoticeLayoutHelper.getTopOffset(context);
			int sw = ScreenUtil.getScreenWidth(context);
			if (context.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT)
			{
				this.portrait = true;
				layoutParams.width = sw;
			}
			else
			{
				this.portrait = false;
				// Landscape uses three quarters of the screen width, e.g. a 2000 px screen gives
				// 1500 px; captureScreen crops the same centred band starting at 0.125 of the
				// width.
				layoutParams.width = ((int)(0.75F * sw));
			}
			layoutParams.height =  ScreenUtil.dpToPx(context, 60.0F);
			WindowManager windowManager = (WindowManager)(overlayAllowed ? context : activity)
					.getSystemService(Context.WINDOW_SERVICE);

			windowManager.addView(this.loginNotice, layoutParams);
			HmsLogger.info("BuoySDK_TopNotice", "end showNotice");
			View backgroundView = this.loginNotice.getBackgroundView();
			noticeView = this.loginNotice.getTopNoticeView();
			// Capture is only tried on API 16 and above; otherwise noticeImage stays null and the
			// notice is shown without animation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				noticeImage = captureScreen(activity);
			}
			if (noticeImage != null){
				NoticeAnimator.animate(noticeImage, backgroundView, activity, noticeView, new NoticeCallbackImpl(this, context));
			}else{
				//没有截屏的对象
				NoticeViewController.getInstance().showNotice(overlayAllowed ? context : activity, noticeView);
			}
			return;
		}catch (Exception ex){
			// Any failure hides the partly shown notice and resets loginNotice through
			// hideLoginNotice, so a later call can show a notice again.
			HmsLogger.error("BuoySDK_TopNotice", "showAsyncLoginNotice exception:", ex);
			if (noticeView != null)
			{
				noticeView.setVisibility(View.GONE);
			}
			hideLoginNotice(activity);
			return;
		}
	}

	private WindowManager.LayoutParams createLayoutParams(Context ctx){
		WindowManager.LayoutParams ret;
		// From API 25 the overlay permission decides the window type and flags; without it
		// overlayAllowed becomes false and callers attach to the activity instead of the
		// application context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
		{
			if (!Settings.canDrawOverlays(ctx))
			{
				this.overlayAllowed = false;
				ret = new WindowManager
						.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
			}
			else
			{
				this.overlayAllowed = true;
				ret = new WindowManager
						.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSPARENT);
			}
		}
		else
		{
			this.overlayAllowed = true;
			ret = new WindowManager
					.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSPARENT);
		}
		return ret;
	}

	public void hideLoginNotice(Context context)
	{
		if (context == null)
		{
			return;
		}
		if (this.loginNotice == null)
		{
			return;
		}
		// Removal errors are only logged, and the finally block always clears loginNotice, so the
		// state resets even if the view was never attached.
		try
		{
			WindowManager windowManager = (WindowManager)context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(this.loginNotice);
		}
		catch (Exception ex)
		{
			HmsLogger.error("BuoySDK_TopNotice", "removeLoginNotice exception:",
					ex);
		}
		finally
		{
			this.loginNotice = null;
		}
	}

	private Bitmap captureScreen(Activity activity)
	{
		try
		{
			// Crops a 60 dp band from the decor view's drawing cache, starting at the visible
			// frame top plus any action bar height; any exception, such as a band outside the
			// cache bounds, yields null.
			View view = activity.getWindow().getDecorView();
			view.buildDrawingCache();
			Rect rect = new Rect();
			view.getWindowVisibleDisplayFrame(rect);

			int top = rect.top;
			Display display = activity.getWindowManager().getDefaultDisplay();
			if (activity.getActionBar() != null)
			{
				top += activity.getActionBar().getHeight();
			}
			int width = display.getWidth();
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap;
			if (this.portrait)
			{
				bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, top, width, ScreenUtil.dpToPx(activity, 60.0F));
			}
			else
			{
				bitmap = Bitmap.createBitmap(view.getDrawingCache(), (int)(0.125F * width), top, (int)(0.75F * width), ScreenUtil.dpToPx(activity, 60.0F));
			}
			view.destroyDrawingCache();
			return bitmap;
		}
		catch (Exception ex)
		{
			HmsLogger.error("BuoySDK_TopNotice", "myShot exception:", ex);
		}
		return null;
	}
}
