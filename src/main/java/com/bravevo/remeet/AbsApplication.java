package com.bravevo.remeet;

/**
 * The application as the rest of the app sees it.
 */
public interface AbsApplication {
    /** True while no activity of the app is started. */
    boolean isBackground();
}
