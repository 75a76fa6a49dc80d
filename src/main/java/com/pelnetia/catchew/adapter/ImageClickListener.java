/*
 * Listener set on section-header icons, so taps on them are taken by the icon and do nothing.
 */
package com.pelnetia.catchew.adapter;

import android.view.View;

class ImageClickListener implements View.OnClickListener {

        final ActionMenuAdapter adapter;
        ImageClickListener(ActionMenuAdapter actionMenuAdapter) {
            this.adapter = actionMenuAdapter;            
        }
        
        @Override
        public void onClick(View v) {
            // Section header icons react to no click.
        }
    
}
