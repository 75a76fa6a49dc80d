/*
 * Reports the new on or off state after a two-state control changes.
 */
package com.pelnetia.catchew.listener;

public interface ToggleListener {
    public void onChanged(boolean isOn);
}
