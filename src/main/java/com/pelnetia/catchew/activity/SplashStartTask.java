/*
 * Runs the delayed start of the splash screen and leaves the navigation choice to the activity's
 * current lifecycle flags.
 */
package com.pelnetia.catchew.activity;

class SplashStartTask implements Runnable {
    final SplashActivity activity;

    SplashStartTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A destroyed activity does nothing; a paused one only records `readyToNavigate` so the
        // navigation can happen later instead of starting a screen while in the background.
        if (!activity.destroyed) {
            if (!activity.paused) {
                activity.startTop();
            } else {
                activity.readyToNavigate = true;
            }
        }
    }
}
