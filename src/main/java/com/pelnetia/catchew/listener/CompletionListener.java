/*
 * Callback with no arguments, invoked when some operation finishes.
 */
package com.pelnetia.catchew.listener;

public interface CompletionListener {

    void onComplete();

}
