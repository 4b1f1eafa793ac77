package com.bravevo.remeet.ui.label;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Age with the sex's symbol, on blue for a man and red for a woman. */
public class SexLabel extends TextView {
    private boolean man = true;
    private Integer age;

    public SexLabel(Context context) {
        this(context, null);
    }

    public SexLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        update();
    }

    public boolean isMan() {
        return man;
    }

    public void setMan(boolean man) {
        this.man = man;
        update();
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
        update();
    }

    private void update() {
        setText((man ? "♂" : "♀") + (age == null ? "" : " " + age));
        setBackgroundColor(man ? Color.parseColor("#03a9f4") : Color.parseColor("#ff2b45"));
    }
}
