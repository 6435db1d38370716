package com.cyvenia.mintegrate.ui.fragments;

import android.app.ListFragment;

/**
 * Base class for a List Fragment with a title.
 */
public class BaseListFragment extends ListFragment {

	/**
	 * Empty by default, so a fragment without a title still has a non-null string.
	 */
	protected String title = "";

	/**
	 * Sets the title of this fragment.
	 *
	 * @param title Title string
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
