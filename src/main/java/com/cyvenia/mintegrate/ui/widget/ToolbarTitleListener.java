package com.cyvenia.mintegrate.ui.widget;

/**
 * Defines callbacks to dynamically set the text and colour of the application title in the toolbar
 */
public interface ToolbarTitleListener {

    /**
     * Replaces the toolbar title text.
     */
    public void setTitle(String text);

    /**
     * Sets the toolbar title colour.
     */
    public void setTitleColor(int selector);
}
