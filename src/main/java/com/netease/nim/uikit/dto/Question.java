/*
 * Value holder for a question item with hint, answer and index. The shorter constructors funnel
 * into the four-argument one, which replaces a null hint with an empty string. toString gives JSON
 * text of question, answer and hint, leaving out id.
 */
package com.netease.nim.uikit.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class Question {

    // 选择栏的内容
    public String question;

    // 不进行确认之前的提示
    public String answerHint;

    // 编辑确认之后的显示
    public String answer;

    // 问题的索引
    public String id;

    public Question() {
    }

    public Question(String question, String answerHint, String answer) {
        this(question, answerHint, answer, null);
    }

    public Question(String question, String answerHint, String answer, String id) {
        this.question = question;
        this.answer = answer;
        this.answerHint = answerHint;
        this.id = id;
        if (answerHint == null)
            this.answerHint = "";
    }

    public Question(String question, String answer) {
        // Sets an empty hint and a null id.
        this(question, "", answer);
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    public String toJsonString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("question", question);
            jo.put("answer", answer);
            jo.put("answerHint", answerHint);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when JSONObject.put throws, so callers may get null.
        return null;
    }
}
