/*
 * Checks the settings screen's links and the screens that must stay quiet offline. The password
 * test walks the change screen through each check (empty, mismatch, wrong old password, success)
 * and then confirms the change by signing in again. The FAQ test drives the WebView shadow's
 * client by hand to end the load. The offline test removes the active network once, then starts
 * every network-bound screen in turn, or triggers its action, and expects the offline dialog with
 * no task queued.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {

	@Test
	public void changesThePasswordFromTheSettings() throws Exception {
		signIn("alice@example.com", "alice123");
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.tv_changePwd);
		assertEquals(ChangePwdActivity.class.getName(), next(settings).getComponent().getClassName());

		ChangePwdActivity change = start(ChangePwdActivity.class);
		// Validation happens before any request: an empty new password and then a mismatch each
		// give a toast, and no task is queued.
		click(change, R.id.iv_changePwd);
		assertEquals("Enter new password", toast());
		type(change, R.id.et_newpwd, "secret1");
		type(change, R.id.et_conpwd, "secret2");
		click(change, R.id.iv_changePwd);
		assertEquals("Password do not match", toast());
		assertEquals(false, tasks.hasQueuedTasks());

		// With matching fields, a wrong old password is refused after the request runs; the right
		// one succeeds and the screen finishes.
		type(change, R.id.et_oldpwd, "wrong");
		type(change, R.id.et_conpwd, "secret1");
		click(change, R.id.iv_changePwd);
		runTasks();
		assertEquals("Old password is incorrect", toast());
		type(change, R.id.et_oldpwd, "alice123");
		click(change, R.id.iv_changePwd);
		runTasks();
		assertEquals("Password Successfully Changed", toast());
		assertTrue(change.isFinishing());

		// signIn yields the user id on success and an empty string on failure, so the old password
		// no longer works and the new one does.
		assertEquals("", signIn("alice@example.com", "alice123"));
		assertEquals("1", signIn("alice@example.com", "secret1"));
	}

	@Test
	public void faqLoadsItsPageAndHidesTheProgressBarWhenDone() {
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.tv_faq);
		assertEquals(FAQActivity.class.getName(), next(settings).getComponent().getClassName());

		FAQActivity faq = start(FAQActivity.class);
		WebView page = (WebView) faq.findViewById(R.id.wv_faq);
		// The FAQ page starts loading when the screen is created, with the progress bar shown;
		// only the WebViewClient's onPageFinished hides it.
		assertEquals("http://www.appsite.example/faqs/", shadowOf(page).getLastLoadedUrl());
		assertTrue(shown(faq, R.id.pBar));
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://www.appsite.example/faqs/");
		assertEquals(false, shown(faq, R.id.pBar));
	}

	@Test
	public void offlineScreensShowTheDialogAndSendNothing() {
		signIn("alice@example.com", "alice123");
		// Drops the active network for the rest of the test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Each row is an activity's simple name followed by its extras as key and value pairs.
		String[][] screens = { { "JoinedPeopleActivity", "hobnob_id", "1" }, { "MyProfileActivity" },
				{ "CommentsActivity", "photo_id", "1" }, { "UserOtherProfileActivity", "userId2", "2" },
				{ "HobnobChatActivity", "hobnob_id", "1" }, { "PersonalChatActivity", "user_id2", "2" },
				{ "FriendsActivity", "user_id", "2" } };
		for (String[] s : screens) {
			try {
				// Starts the screen by class name, passing the rest of the row as extras; a
				// missing class fails the test as an AssertionError.
				start(Class.forName("com.belneza.hudlee." + s[0]).asSubclass(android.app.Activity.class),
						java.util.Arrays.copyOfRange(s, 1, s.length));
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// The screen's name is the assertion message, so a failure names the screen. The
			// dialog is dismissed so it does not stay over the next screen.
			assertEquals(s[0], "Draveren Offline", shadowOf(dialog()).getTitle());
			dialog().dismiss();
			assertEquals(s[0], false, tasks.hasQueuedTasks());
		}
		// These screens reach the network only on a user action, so the action is performed first:
		// a search, a password change with matching fields, and a login.
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.et_search, "ben");
		click(search, R.id.iv_search);
		assertEquals("Draveren Offline", shadowOf(dialog()).getTitle());
		ChangePwdActivity change = start(ChangePwdActivity.class);
		type(change, R.id.et_newpwd, "x");
		type(change, R.id.et_conpwd, "x");
		click(change, R.id.iv_changePwd);
		assertEquals("Draveren Offline", shadowOf(dialog()).getTitle());
		// Clears stored preferences before the login screen, which then attempts the sign-in
		// offline.
		prefs.edit().clear().commit();
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_email, "alice@example.com");
		type(login, R.id.et_password, "alice123");
		click(login, R.id.tv_signin);
		assertEquals("Draveren Offline", shadowOf(dialog()).getTitle());
		assertEquals(false, tasks.hasQueuedTasks());
	}
}
