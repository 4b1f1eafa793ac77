/*
 * Popup hint that closes either through its know button or through a tap on the root view returned
 * by getClickToDismissView. That root is looked up in onCreatePopupView, so it is null until the
 * popup view has been built. It has no show animation and no animated view.
 */
package com.netease.nim.uikit.business.session.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.R;

import razerdp.basepopup.BasePopupWindow;

public class P2PFirstHintWindow extends BasePopupWindow {
    private View root;
    public P2PFirstHintWindow(Context context) {
        super(context);
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    @Override
    public View getClickToDismissView() {
        return root;
    }

    @Override
    public View onCreatePopupView() {
        View view = View.inflate(getContext(), R.layout.nim_window_p2p_hint,null);
        root = view.findViewById(R.id.windowRootRl);
        view.findViewById(R.id.knowBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO analytics agent before the window closes.
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public View initAnimaView() {
        return null;
    }
}
