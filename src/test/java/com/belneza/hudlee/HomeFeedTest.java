/*
 * Checks the home feed: its rows, the option dialog each row type offers and where each option
 * leads, the messages icon, and the text shown for an empty feed. The feed comes from the screen's
 * Timer, so the tests wait for it with awaitTimer instead of calling runTasks alone. pick taps a
 * row, chooses a dialog item and returns the next started intent, which is null when that item
 * opens nothing.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeFeedTest extends AppTestBase {

	/**
	 * Returns the drawable resource the messages icon was created from, which tells the unread
	 * icon from the plain one.
	 */
	static int icon(HobnobsShowActivity home) {
		return shadowOf(((ImageView) home.findViewById(R.id.iv_msgs)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a feed row, picks a dialog item and returns what it opened. */
	static Intent pick(HobnobsShowActivity home, int row, int item) {
		tap((ListView) home.findViewById(R.id.lv_hobnobs_listing), row);
		shadowOf(dialog()).clickOnItem(item);
		return next(home);
	}

	@Test
	public void listsTheSignedInUsersFeedWithItsRowDialogs() throws Exception {
		signIn("alice@example.com", "alice123");
		HobnobsShowActivity home = start(HobnobsShowActivity.class);
		awaitTimer();
		assertEquals(4, home.lsthobnobs.size());
		// With unread messages the icon is message_unread.
		assertEquals(R.drawable.message_unread, icon(home));
		assertEquals(false, shown(home, R.id.tv_nohobnobs));

		// row 1 is Alice's live pool huddle (type "1")
		tap((ListView) home.findViewById(R.id.lv_hobnobs_listing), 1);
		AlertDialog d = dialog();
		// A live huddle row offers four options; the fourth starts no screen.
		assertEquals(4, d.getListView().getCount());
		assertEquals("See Alice Moreno's profile", d.getListView().getItemAtPosition(1));
		shadowOf(d).clickOnItem(0);
		assertEquals("2", next(home).getStringExtra("hobnob_id"));
		assertEquals("1", pick(home, 1, 1).getStringExtra("userId2"));
		Intent location = pick(home, 1, 2);
		assertEquals(LocationOnMapActivity.class.getName(), location.getComponent().getClassName());
		assertEquals("Lucky Cue Pool Hall", location.getStringExtra("locationName"));
		assertEquals(null, pick(home, 1, 3));

		// row 0 is Chloe's run that Ben joined (type "3"), row 3 Alice linked with Ben (type "2")
		assertEquals("4", pick(home, 0, 0).getStringExtra("hobnob_id"));
		assertEquals("2", pick(home, 0, 1).getStringExtra("userId2"));
		tap((ListView) home.findViewById(R.id.lv_hobnobs_listing), 3);
		// A link row offers three options; the third starts no screen.
		assertEquals(3, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(UserOtherProfileActivity.class.getName(), next(home).getComponent().getClassName());
		assertEquals("2", pick(home, 3, 1).getStringExtra("userId2"));
		assertEquals(null, pick(home, 3, 2));

		// the GCM id, registered on the device, reached the server; the feed is cached for the next start
		String regId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		assertTrue(regId.length() > 0);
		// The registration id held on the device must equal what the server stored for user 1.
		assertEquals(regId, server.regId("1"));
		HobnobsShowActivity again = start(HobnobsShowActivity.class);
		// The second home screen has four rows before any timer request has run, so they come from
		// the cached feed.
		assertEquals(4, again.lsthobnobs.size());
	}

	@Test
	public void anEmptyFeedSaysSo() throws Exception {
		signIn("dev@example.com", "dev123");
		HobnobsShowActivity home = start(HobnobsShowActivity.class);
		awaitTimer();
		assertTrue(shown(home, R.id.tv_nohobnobs));
		// A user with no feed sees the empty-feed text and the plain icon.
		assertEquals(R.drawable.msg, icon(home));
	}
}
