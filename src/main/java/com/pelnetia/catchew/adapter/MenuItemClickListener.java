/*
 * Forwards a tap on a menu row to the adapter's listener, with the position captured at bind time.
 * The listener must be set before any tap, because it is called without a null check.
 */
package com.pelnetia.catchew.adapter;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener {
        final ActionMenuAdapter adapter;
        final int position;
        MenuItemClickListener(ActionMenuAdapter actionMenuAdapter, int position) {
            this.adapter = actionMenuAdapter;
            this.position = position;
        }
        @Override
        public void onClick(View v) {            
            adapter.listener.onMenuItemSelect(position);
            
        }
    
}
