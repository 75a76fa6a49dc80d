/*
 * Starts the indicator's fade by posting its fadeTask, unless the indicator is no longer attached.
 */
package com.pelnetia.catchew.customview;

class PageIndicatorShowTask implements Runnable {

    final PageIndicator indicator;

    PageIndicatorShowTask(PageIndicator indicator) {
        this.indicator = indicator;
    }

    public void run() {
        if (indicator.attached)
            indicator.post(indicator.fadeTask);
    }

}
