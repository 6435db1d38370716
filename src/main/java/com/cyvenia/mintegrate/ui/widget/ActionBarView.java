/*
 * Lets a screen expose the MintActionBar it hosts to callers.
 */
package com.cyvenia.mintegrate.ui.widget;

public interface ActionBarView {

    MintActionBar getActionBar();

}
