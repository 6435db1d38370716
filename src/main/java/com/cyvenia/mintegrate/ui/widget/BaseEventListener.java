/*
 * Callback pair for home-button and logout events raised by the UI.
 */
package com.cyvenia.mintegrate.ui.widget;

public interface BaseEventListener {
    void onHomeButtonClicked();
    void onLogoutClicked();
}
