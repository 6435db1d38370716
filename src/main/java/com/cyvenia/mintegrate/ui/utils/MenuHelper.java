/*
 * Shows or hides one menu item by id; if the menu has no item with that id, it does nothing.
 */
package com.cyvenia.mintegrate.ui.utils;

import android.view.Menu;
import android.view.MenuItem;

public class MenuHelper {
	public static void hideMenu(
			final int menuItemId, 
			Menu menu) {
		MenuItem item = menu.findItem(menuItemId);
		if (item != null) {
			item.setVisible(false);
		}
	}
	
	public static void showMenu(
			final int menuItemId, 
			Menu menu) {
		MenuItem item = menu.findItem(menuItemId);
		if (item != null) {
			item.setVisible(true);
		}
	}
}
