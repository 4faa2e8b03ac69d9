/*
 * Stand-in for com.actionbarsherlock.internal.view.menu.MenuBuilder of ActionBarSherlock: only its Callback,
 * which InCallCard implements (no menu is built here, so nothing calls it).
 */
package com.actionbarsherlock.internal.view.menu;

import com.actionbarsherlock.view.MenuItem;

public class MenuBuilder {

	public interface Callback {
		boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

		void onMenuModeChange(MenuBuilder menu);
	}
}
