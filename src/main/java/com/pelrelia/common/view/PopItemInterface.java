/*
 * Callbacks for the share row and the sign-out row of AddPopWindow.
 */
package com.pelrelia.common.view;

public interface PopItemInterface {
	
	void ShareItemClick();
	
	void LogoutItemClick();
}
