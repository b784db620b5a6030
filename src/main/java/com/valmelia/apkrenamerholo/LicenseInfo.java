/*
 * Builds its screen in code, without a layout: the licence text string sits in a padded TextView
 * inside a ScrollView so long text can scroll, and the title comes from a string resource.
 */
package com.valmelia.apkrenamerholo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the licences of the libraries the app uses (ActionBarSherlock, MenuDrawer).
 */
public class LicenseInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.licenses);
		TextView text = new TextView(this);
		text.setPadding(16, 16, 16, 16);
		text.setText(R.string.licenses_text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
