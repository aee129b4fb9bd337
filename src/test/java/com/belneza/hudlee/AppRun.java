/*
 * Drives the app once from its sign-in screen and prints the visible text of each screen it
 * reaches, for a person to read; nothing is asserted. With no server address property set, it
 * starts a local server on a free port and points the app at it. With an email property set, it
 * types the credentials, clicks sign-in, waits and prints the screen again. It then follows at
 * most one started activity by building it from the recorded intent. settle pumps the main looper
 * so background replies can land, and print walks the view tree depth first.
 */
package com.belneza.hudlee;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draveren.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its launcher does, under Robolectric, against the stand-in server given by
 * -Ddraveren.base_url or else one started here; signs in with -Ddraveren.email and
 * -Ddraveren.password when given, and prints each screen it reaches. Run it with
 * mvn -q test -Dtest=AppRun (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		// The property has to be set before the first activity is built, because the app reads its
		// base URL from it; port 0 lets the server take any free port.
		if (System.getProperty("draveren.base_url") == null) {
			System.setProperty("draveren.base_url", "http://localhost:" + StandInServer.start(0).port() + "/api/");
		}
		System.out.println("Server: " + System.getProperty("draveren.base_url"));
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity screen = controller.get();
		print(screen);
		if (System.getProperty("draveren.email") != null) {
			((EditText) screen.findViewById(R.id.et_email)).setText(System.getProperty("draveren.email"));
			((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("draveren.password", ""));
			screen.findViewById(R.id.tv_signin).performClick();
			settle();
			print(screen);
		}
		// Only the first started activity is followed, so a run prints at most three screens.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			// The intent's component class name is turned back into an Activity class, and the
			// same intent is passed so the new screen sees its extras.
			controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup();
			screen = controller.get();
			settle();
			print(screen);
		}
		controller.pause().stop();
	}

	/**
	 * Forty rounds of idling the main looper, each followed by a 50 ms sleep, give work on real
	 * background threads about two seconds to post its result; anything slower goes unprinted.
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "");
	}

	/**
	 * An invisible view is skipped together with its whole subtree. Text views print only when
	 * non-empty, but edit texts always print, followed by their hint in brackets, so empty fields
	 * still show. Each nesting level adds one space of indent.
	 */
	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
			System.out.println(indent + ((TextView) v).getText() + (v instanceof EditText ? " [" + ((TextView) v).getHint() + "]" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + " ");
			}
		}
	}
}
