package com.bravevo.remeet.ui.cards;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/** Shows one card: inflates its layout and lets the binder fill it. */
public class CardView<T extends Card> extends FrameLayout {
    public interface CardViewBinder<T extends Card> {
        void bind(View convertView, T card);
    }

    private final T card;

    public CardView(Context context, T card, @LayoutRes int layout, CardViewBinder<T> binder) {
        super(context);
        this.card = card;
        View view = LayoutInflater.from(context).inflate(layout, this, false);
        addView(view);
        binder.bind(view, card);
    }

    public T getCard() {
        return card;
    }
}
