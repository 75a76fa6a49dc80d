/*
 * Posted one second after the expanded view opens a link externally; it hides and clears that
 * view.
 */
package jp.co.dorvalio.sdads.android;

class ReloadExpandedRunnable implements Runnable {

    private final ExpandedViewClient client;

    ReloadExpandedRunnable(ExpandedViewClient adView) {
        this.client = adView;
    }

    @Override
    public void run() {
        client.adView.closeExpandedView();
    }

}
