package com.braroza.utils.ui;

import android.view.View;

/**
 * The listener interface for receiving onViewChange events.
 */
public interface OnViewChangeListener {
	
	/**
	 * On view change.
	 * 
	 * @param insertItem
	 *            the insert item
	 * @param v
	 *            the view
	 * @param pos
	 *            the position
	 */
	public void OnViewChange(boolean insertItem, View v, int pos);
}
