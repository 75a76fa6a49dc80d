/*
 * Receives the position of a tapped action menu row.
 */
package com.pelnetia.catchew.adapter;

public interface OnMenuItemSelectListener {

    void onMenuItemSelect(int position);
}
