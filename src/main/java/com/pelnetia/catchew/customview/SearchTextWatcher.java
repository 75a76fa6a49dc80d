/*
 * Text watcher that removes every newline and carriage return from the field after each edit. It
 * walks from the end so that a deletion never shifts characters it has yet to check.
 */
package com.pelnetia.catchew.customview;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a keyword on one line: a pasted or typed line break is removed as it arrives.
 */
class SearchTextWatcher implements TextWatcher {
    final SearchEditText editText;

    SearchTextWatcher(SearchEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            if (s.charAt(i) == '\n' || s.charAt(i) == '\r') {
                s.delete(i, i + 1);
            }
        }
    }
}
