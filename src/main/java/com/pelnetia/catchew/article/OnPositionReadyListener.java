/*
 * Declares a single-method callback that receives an integer item index.
 */
package com.pelnetia.catchew.article;

public interface OnPositionReadyListener {
    public abstract void onPositionReady(int index);
}
