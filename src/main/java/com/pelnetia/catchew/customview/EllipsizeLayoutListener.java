/*
 * One-shot layout listener that cuts an EllipsizeTextView to three lines ending in three dots,
 * once the view has been laid out with fullText.
 */
package com.pelnetia.catchew.customview;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

class EllipsizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final EllipsizeTextView textView;
    final String fullText;

    EllipsizeLayoutListener(EllipsizeTextView textView, String fullText) {
        this.textView = textView;
        this.fullText = fullText;
    }

    public void onGlobalLayout() {
        // Removed first so the setText below, which brings a new layout, cannot run it again.
        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // A later setData has replaced the text, and its own listener handles it.
        if (!TextUtils.equals(textView.getText(), fullText)) {
            return;
        }

        final int nbLines = textView.getLineCount();
        final int line3End;
        if (nbLines > 3) {
            line3End = textView.getLayout().getLineEnd(2);
            // Keeps three lines' worth of characters: if the third line ends at index 120, the
            // first 117 are kept plus three dots, 120 in all.
            String realText = textView.getText().subSequence(0, line3End - 3) + "...";
            textView.setText(realText);
        } else {
            textView.setText(fullText);
        }

    }
}
