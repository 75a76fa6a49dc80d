/*
 * Panel callbacks; the gesture handler's open() fires onClosed and close() fires onOpened.
 */
package com.pelnetia.catchew.customview;

public interface PanelStateListener {
	void onPanelMoved(boolean panelMoved);
	void onOpened();
	void onClosed();
}
