package com.bravevo.remeet.ui.label;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The city a member is in. */
public class CityLabel extends TextView {
    private String city;

    public CityLabel(Context context) {
        super(context);
    }

    public CityLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
        setText(city == null ? "" : city);
    }
}
