package com.bravevo.remeet.ui.cards;

/** One card of a {@link CardGroup}; an empty card can't be swiped away. */
public interface Card {
    boolean isEmpty();
}
