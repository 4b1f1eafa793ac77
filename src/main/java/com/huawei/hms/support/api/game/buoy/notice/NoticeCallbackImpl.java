/*
 * Once the animation reports the notice as displayed, passes the view to NoticeViewController,
 * using the application context when overlay is allowed and the activity otherwise.
 */
package com.huawei.hms.support.api.game.buoy.notice;

import android.app.Activity;
import android.content.Context;
import android.view.View;

class NoticeCallbackImpl extends TopNotice.NoopNoticeCallback{
	final TopNotice manager;
	final Context context;
	NoticeCallbackImpl(TopNotice manager, Context context){
		this.manager=manager;
		this.context=context;
	}

	@Override
	public void onNoticeDisplayed(Activity activity, View view)
	{
		Context ctx = this.manager.overlayAllowed ? this.context : activity;
		NoticeViewController.getInstance().showNotice(ctx, view);
	}
}
