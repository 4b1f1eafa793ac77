package com.bravevo.remeet.ui.cards;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A deck of cards: the top card is dragged left (dislike) or right (like) or tapped; each kind of
 * card is shown with the layout and binder set for its class.
 */
public class CardGroup extends FrameLayout {
    public interface CardStateListener {
        void onLikeReady();

        void onDislikeReady();

        void onReset();
    }

    private final Map<Class<?>, Pair<Integer, CardView.CardViewBinder<?>>> binders = new HashMap<>();
    private final List<Card> cards = new ArrayList<>();
    private Function1<Card, Unit> moveToLeftListener;
    private Function1<Card, Unit> moveToRightListener;
    private Function1<Card, Unit> clickCenterListener;
    private CardStateListener cardStateListener;
    private float downX;
    private boolean dragging;

    public CardGroup(Context context) {
        super(context);
    }

    public CardGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T extends Card> void setLayoutAndBinder(Class<T> cardClass, @LayoutRes int layout, CardView.CardViewBinder<T> binder) {
        binders.put(cardClass, new Pair<Integer, CardView.CardViewBinder<?>>(layout, binder));
    }

    public void setMoveToLeftListener(Function1<Card, Unit> listener) {
        moveToLeftListener = listener;
    }

    public void setMoveToRightListener(Function1<Card, Unit> listener) {
        moveToRightListener = listener;
    }

    public void setClickCenterListener(Function1<Card, Unit> listener) {
        clickCenterListener = listener;
    }

    public void setCardStateListener(CardStateListener listener) {
        cardStateListener = listener;
    }

    public List<Card> getContentList() {
        return new ArrayList<>(cards);
    }

    public void setContentList(List<Card> list) {
        cards.clear();
        cards.addAll(list);
        showTop();
    }

    /** The card on top, null when the deck is empty. */
    public Card getCard() {
        return cards.isEmpty() ? null : cards.get(0);
    }

    public void like() {
        remove(moveToRightListener);
    }

    public void dislike() {
        remove(moveToLeftListener);
    }

    private void remove(Function1<Card, Unit> listener) {
        Card card = getCard();
        if (card == null || card.isEmpty()) {
            reset();
            return;
        }
        cards.remove(0);
        showTop();
        if (listener != null) listener.invoke(card);
    }

    private void reset() {
        View top = getChildAt(0);
        if (top != null) top.setTranslationX(0);
        if (cardStateListener != null) cardStateListener.onReset();
    }

    @SuppressWarnings("unchecked")
    private void showTop() {
        removeAllViews();
        Card card = getCard();
        if (card == null) return;
        Pair<Integer, CardView.CardViewBinder<?>> binder = binders.get(card.getClass());
        if (binder == null) return;
        addView(new CardView<>(getContext(), card, binder.first, (CardView.CardViewBinder<Card>) binder.second));
        if (cardStateListener != null) cardStateListener.onReset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > getWidth() / 20f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View top = getChildAt(0);
        float dx = event.getX() - downX;
        float threshold = getWidth() / 4f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || Math.abs(dx) > getWidth() / 20f;
                if (top != null && dragging) top.setTranslationX(dx);
                if (cardStateListener != null) {
                    if (dx > threshold) cardStateListener.onLikeReady();
                    else if (dx < -threshold) cardStateListener.onDislikeReady();
                    else cardStateListener.onReset();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    Card card = getCard();
                    if (card != null && clickCenterListener != null) clickCenterListener.invoke(card);
                } else if (dx > threshold) {
                    like();
                } else if (dx < -threshold) {
                    dislike();
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
