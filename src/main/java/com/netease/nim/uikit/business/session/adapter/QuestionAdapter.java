/*
 * RecyclerView adapter that shows question and answer pairs in one of two styles, chosen by the
 * type field. The window style keeps the item layout as inflated; the full-screen style sets text
 * sizes in code and makes the question bold and black. Both holders inflate the same item layout.
 * The type is read when holders are created and again when they are bound. If the type changes
 * after holders exist, the cast in onBindViewHolder meets a holder of the other class and fails.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.dto.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter {
    private List<Question> questions = new ArrayList<>();
    public static final int TYPE_WINDOW = 0;
    public static final int TYPE_FULLSCREEN = 1;
    private int type = TYPE_WINDOW;

    /**
     * A null list is ignored and the previous list is kept. The given list is held by reference,
     * so later changes to it appear after a notify.
     */
    public void setQuestions(List<Question> questions){
        if(questions!=null){
            this.questions = questions;
        }
    }

    /**
     * Any value other than 0 or 1 is ignored, and the current type is kept.
     */
    public void setType(int type){
        if(type==TYPE_WINDOW||type==TYPE_FULLSCREEN){
            this.type = type;
        }
    }






    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_item_question,parent,false);
        if(this.type==TYPE_WINDOW){
            return new QuestionViewHolder(view);
        }else {
            return new FullScreenQuestionViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions at or past the list size are skipped, so that holder keeps whatever text it
        // showed before.
        if(position<questions.size()){
           Question question = questions.get(position);

           if(this.type==TYPE_WINDOW){
               QuestionViewHolder questionViewHolder = (QuestionViewHolder)holder;
               questionViewHolder.questionTv.setText(question.question);
               questionViewHolder.answerTv.setText(question.answer);
           }else {
               FullScreenQuestionViewHolder questionViewHolder = (FullScreenQuestionViewHolder)holder;
               questionViewHolder.questionTv.setText(question.question);
               questionViewHolder.answerTv.setText(question.answer);
           }



        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    class FullScreenQuestionViewHolder extends RecyclerView.ViewHolder{
        private TextView questionTv;
        private TextView answerTv;
        public FullScreenQuestionViewHolder(View itemView) {
            super(itemView);
            questionTv = (TextView)itemView.findViewById(R.id.nimQuestionTv);
            answerTv = (TextView)itemView.findViewById(R.id.nimAnswerTv);
            // The single-argument setTextSize is in scaled pixels (sp): 19sp for the question and
            // 17sp for the answer.
            questionTv.setTextSize(19);
            questionTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Fake bold is added on top of the bold typeface, which thickens the question text
            // further.
            questionTv.getPaint().setFakeBoldText(true);
            questionTv.setTextColor(Color.BLACK);
            answerTv.setTextSize(17);
        }
    }


    class QuestionViewHolder extends RecyclerView.ViewHolder{
        private TextView questionTv;
        private TextView answerTv;
        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionTv = (TextView)itemView.findViewById(R.id.nimQuestionTv);
            answerTv = (TextView)itemView.findViewById(R.id.nimAnswerTv);
        }
    }
}
