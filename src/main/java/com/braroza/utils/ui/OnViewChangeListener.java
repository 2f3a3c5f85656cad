package com.braroza.utils.ui;

import android.view.View;

/**
 * The listener interface for receiving onViewChange events.
 */
public interface OnViewChangeListener {
	
	/**
	 * On view change.
	 * 
	 * @param isShow
	 *            whether the page shows its bitmap
	 * @param v
	 *            the view
	 * @param pos
	 *            the position
	 */
	public void OnViewChange(boolean isShow, View v, int pos);
}
