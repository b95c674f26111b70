/*
 * Adds no behaviour to Spinner; the two constructors only pass their arguments to Spinner's own.
 */
package com.syretor.morvahost.reminder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The spinner that the reminder forms use.
 */
public class customSpinner extends Spinner {

	public customSpinner(Context context) {
		super(context);
	}

	public customSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
