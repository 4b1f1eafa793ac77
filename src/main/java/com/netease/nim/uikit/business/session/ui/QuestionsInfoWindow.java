/*
 * Windowed popup that lists questions through a QuestionAdapter and closes through its exit icon
 * or a tap on the root view. Like the full-screen variant, it accepts the adapter before or after
 * the popup view is built. It leaves the adapter's type unchanged, so the caller sets the item
 * style.
 */
package com.netease.nim.uikit.business.session.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.adapter.QuestionAdapter;

import razerdp.basepopup.BasePopupWindow;

public class QuestionsInfoWindow extends BasePopupWindow {
    private RecyclerView questionsRv;
    private View root;
    private QuestionAdapter adapter;

    /**
     * If the list view already exists, the adapter is attached and refreshed at once; otherwise it
     * waits for onCreatePopupView.
     */
    public void setQuestionAdapter(QuestionAdapter adapter){
        this.adapter = adapter;
        if(questionsRv != null){
            questionsRv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public QuestionsInfoWindow(Context context) {
        super(context);
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    @Override
    public View getClickToDismissView() {
        // Null until onCreatePopupView has run.
        return root;
    }

    @Override
    public View onCreatePopupView() {
        View view = View.inflate(getContext(), R.layout.nim_window_questions,null);
        root = view.findViewById(R.id.windowRootRl);
        questionsRv = (RecyclerView)view.findViewById(R.id.questionsRv);
        View exitIv = view.findViewById(R.id.exitIv);
        exitIv.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        // Attaching here, unlike in setQuestionAdapter, is not followed by notifyDataSetChanged.
        if(adapter!=null){
            questionsRv.setAdapter(adapter);
        }
        questionsRv.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        return view;
    }

    @Override
    public View initAnimaView() {
        return null;
    }
}
