/*
 * Full-screen popup that lists questions through a QuestionAdapter switched to the full-screen
 * style, and slides up from the bottom edge when shown. The adapter and the RecyclerView may
 * arrive in either order: setQuestionAdapter attaches the adapter if the list already exists, and
 * onCreatePopupView attaches one stored earlier. Only the exit icon closes it, because no
 * click-to-dismiss view is given.
 */
package com.netease.nim.uikit.business.session.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.adapter.QuestionAdapter;

import razerdp.basepopup.BasePopupWindow;

public class QuestionsFullscreenWindow extends BasePopupWindow {
    public QuestionsFullscreenWindow(Context context) {
        super(context);
    }
    private QuestionAdapter adapter;

    public void setQuestionAdapter(QuestionAdapter adapter){
        this.adapter = adapter;
        // The type is switched before any holders are created, since the adapter casts holders
        // according to its current type.
        adapter.setType(QuestionAdapter.TYPE_FULLSCREEN);
        if(questionsRv != null){
            questionsRv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Animation initShowAnimation() {
        WindowManager manager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        manager.getDefaultDisplay().getSize(p);
        // The view starts one screen height below its final place; on a 1920-pixel-tall display it
        // moves from y=1920 to 0 over 500 ms.
        Animation a = new TranslateAnimation(0,0,p.y,0);
        a.setDuration(500);
        return a;
    }

    @Override
    public View getClickToDismissView() {
        return null;
    }
    private RecyclerView questionsRv;
    @Override
    public View onCreatePopupView() {
        View view = View.inflate(getContext(), R.layout.nim_questions_fullscreen_window,null);


        view.findViewById(R.id.exitIv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                QuestionsFullscreenWindow.this.dismiss();
            }
        });

        questionsRv = (RecyclerView)view.findViewById(R.id.questionsRv);
        if(adapter!=null){
            questionsRv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        questionsRv.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        return view;
    }

    @Override
    public View initAnimaView() {
        // Names the root layout as the view the show animation runs on.
        return findViewById(R.id.nimWindowRootRl);
    }
}
