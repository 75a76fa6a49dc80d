/*
 * Receives the back, menu and more actions as three separate callbacks.
 */
package com.pelnetia.catchew.listener;

public interface LoadListener {

    void onBackClick();

    void onMenuClick();

    void onMoreClick();

}
