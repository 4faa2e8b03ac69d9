/*
 * Stand-in for com.actionbarsherlock.view.MenuItem of ActionBarSherlock: a parameter type of
 * MenuBuilder.Callback, with no member used.
 */
package com.actionbarsherlock.view;

public interface MenuItem {
}
