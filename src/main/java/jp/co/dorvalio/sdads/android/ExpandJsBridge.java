/*
 * Wraps the expanded web view, which registers it as the JavaScript object named expand.
 */
package jp.co.dorvalio.sdads.android;

class ExpandJsBridge {

    private final ExpandedWebView expandedView;

    ExpandJsBridge(ExpandedWebView expandedView) {
        this.expandedView = expandedView;
    }

}
