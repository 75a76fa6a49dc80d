package com.pelnetia.catchew.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A custom editText.
 * Inserted a text watcher inside to be notified when the user has changed
 * something.
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Added after the super constructor sets any XML text, so only later changes reach the
        // watcher.
        addTextChangedListener(new SearchTextWatcher(this));
	}

}
