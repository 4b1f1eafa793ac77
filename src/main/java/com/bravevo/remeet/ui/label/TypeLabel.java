package com.bravevo.remeet.ui.label;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** The personality-test result; hidden while there is none. */
public class TypeLabel extends TextView {
    public TypeLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        setText(content);
        setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
