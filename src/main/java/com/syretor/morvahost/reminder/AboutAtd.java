package com.syretor.morvahost.reminder;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's and the company's names.
 */
public class AboutAtd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_atd);
	}
}
