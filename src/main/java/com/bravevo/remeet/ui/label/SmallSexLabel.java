package com.bravevo.remeet.ui.label;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/** A {@link SexLabel} for list items. */
public class SmallSexLabel extends SexLabel {
    public SmallSexLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }
}
