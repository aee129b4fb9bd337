/*
 * Settings screen whose three tappable views share one onClick, routed by view id: ll_linear
 * closes the screen, and the other two open ChangePwdActivity and FAQActivity.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings: opens the change password and FAQ screens; tapping ll_linear closes the screen.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

	LinearLayout ll_linear;
	TextView tv_changePwd, tv_faq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_layout);

		ll_linear = (LinearLayout) findViewById(R.id.ll_linear);
		tv_changePwd = (TextView) findViewById(R.id.tv_changePwd);
		tv_faq = (TextView) findViewById(R.id.tv_faq);

		ll_linear.setOnClickListener(this);
		tv_changePwd.setOnClickListener(this);
		tv_faq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// There is no default case, so clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.ll_linear:
			finish();
			// Zero animations turn off the transition, as on the app's other screens, here and
			// after each startActivity below.
			overridePendingTransition(0, 0);
			break;

		case R.id.tv_changePwd:
			Intent i = new Intent(this, ChangePwdActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;

		case R.id.tv_faq:
			Intent j = new Intent(this, FAQActivity.class);
			startActivity(j);
			overridePendingTransition(0, 0);
			break;
		}
	}
}
