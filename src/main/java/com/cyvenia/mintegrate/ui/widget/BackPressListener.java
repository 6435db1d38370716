package com.cyvenia.mintegrate.ui.widget;

/**
 * Lets a screen take part in back handling.
 */
public interface BackPressListener {
	
	/**
	 * @return return true if you want to consume latest back event.
	 */
	public boolean onBackPress();

}
