/*
 * Turns a tap on one of five bottom-bar views into a switch to that tab's activity. The activity
 * given at construction is used both to decide and to navigate. Each case does nothing when that
 * activity already is the target. Otherwise it starts the target, turns off the transition
 * animation and finishes itself, so switching tabs doesn't grow the back stack. Taps on views with
 * other ids fall through the switch untouched.
 */
package com.draveren.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belneza.hudlee.HobnobsShowActivity;
import com.belneza.hudlee.LinksFriendsActivity;
import com.belneza.hudlee.PhotosActivity;
import com.belneza.hudlee.R;
import com.belneza.hudlee.SearchActivity;
import com.belneza.hudlee.TrendingHuddleesActivity;

/**
 * This class implements onClick method of OnClickListener class and performs
 * specific actions when clicked on different views
 */
public class BottomBarClickListener implements View.OnClickListener {
	/**
	 * The activity that owns the bar: it is tested against each target class and is the one
	 * finished after navigating.
	 */
	Activity _contextObj;

	public BottomBarClickListener(Activity context) {
		_contextObj = context;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_bar_1:
			// Tapping the tab of the current screen is a no-op, so that screen isn't restarted.
			if (!(_contextObj instanceof HobnobsShowActivity)) {
				Intent intentObj = new Intent(_contextObj, HobnobsShowActivity.class);
				_contextObj.startActivity(intentObj);
				// (0, 0) removes the enter and exit animations; it has to follow startActivity to
				// apply to this switch.
				_contextObj.overridePendingTransition(0, 0);
				_contextObj.finish();
			}
			break;
		case R.id.ll_bar_2:
			if (!(_contextObj instanceof LinksFriendsActivity)) {
				Intent intentObj = new Intent(_contextObj, LinksFriendsActivity.class);
				_contextObj.startActivity(intentObj);
				_contextObj.overridePendingTransition(0, 0);
				_contextObj.finish();
			}
			break;
		case R.id.ll_bar_3:
			if (!(_contextObj instanceof PhotosActivity)) {
				Intent intentObj = new Intent(_contextObj, PhotosActivity.class);
				_contextObj.startActivity(intentObj);
				_contextObj.overridePendingTransition(0, 0);
				_contextObj.finish();
			}
			break;
		case R.id.ll_bar_4:
			if (!(_contextObj instanceof TrendingHuddleesActivity)) {
				Intent intentObj = new Intent(_contextObj, TrendingHuddleesActivity.class);
				_contextObj.startActivity(intentObj);
				_contextObj.overridePendingTransition(0, 0);
				_contextObj.finish();
			}
			break;
		case R.id.ll_bar_5:
			if (!(_contextObj instanceof SearchActivity)) {
				Intent intentObj = new Intent(_contextObj, SearchActivity.class);
				_contextObj.startActivity(intentObj);
				_contextObj.overridePendingTransition(0, 0);
				_contextObj.finish();
			}
			break;

		}

	}
}
