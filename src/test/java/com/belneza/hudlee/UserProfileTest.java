/*
 * Checks another user's profile screen as the viewer's relationship to that user changes. The
 * profile helper opens the screen and runs its load. visibleFriendButtons turns the visible friend
 * controls into a short string, and image reports which drawable an ImageView was created from.
 * Friend requests are sent, rejected, approved and removed across two signed-in users. The rating
 * and navigation test checks the plus and minus controls and the screens each button opens, and
 * confirms that one's own profile hides them.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

public class UserProfileTest extends AppTestBase {

	/**
	 * Opens the profile for a user id and runs its loading tasks before returning it.
	 */
	UserOtherProfileActivity profile(String userId2) {
		UserOtherProfileActivity p = start(UserOtherProfileActivity.class, "userId2", userId2);
		runTasks();
		return p;
	}

	/**
	 * Joins the names of the visible friend buttons in a fixed order: "approve reject" when only
	 * those two show, and an empty string when none do.
	 */
	static String visibleFriendButtons(UserOtherProfileActivity p) {
		String s = "";
		int[] ids = { R.id.iv_addfriend, R.id.iv_approve, R.id.iv_reject, R.id.iv_remove, R.id.iv_invite };
		String[] names = { "add", "approve", "reject", "remove", "invite" };
		for (int i = 0; i < ids.length; i++) {
			s += shown(p, ids[i]) ? names[i] + " " : "";
		}
		return s.trim();
	}

	/**
	 * The resource id that the view's drawable was created from, used to tell which overlay is
	 * set.
	 */
	static int image(UserOtherProfileActivity p, int id) {
		return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void friendRequestsAreSentApprovedRejectedAndUndone() throws Exception {
		signIn("alice@example.com", "alice123");
		UserOtherProfileActivity dev = profile("4");
		assertEquals("Dev Patel", text(dev, R.id.tv_username));
		assertEquals("Shelbyville", text(dev, R.id.tv_usercity));
		assertEquals("add", visibleFriendButtons(dev));
		// After sending a request no friend button shows, on this screen and on a freshly loaded
		// one, so the pending state is kept by the server.
		click(dev, R.id.iv_addfriend);
		runTasks();
		assertEquals("", visibleFriendButtons(dev));
		assertEquals("", visibleFriendButtons(profile("4")));

		UserOtherProfileActivity chloe = profile("3");
		// User 3 has a pending request to the viewer, so approve and reject show; rejecting brings
		// back add.
		assertEquals("approve reject", visibleFriendButtons(chloe));
		click(chloe, R.id.iv_reject);
		runTasks();
		assertEquals("add", visibleFriendButtons(chloe));

		// Signed in as user 4, the request from user 1 shows approve and reject. Approving leaves
		// remove, and a reload also offers invite.
		signIn("dev@example.com", "dev123");
		UserOtherProfileActivity alice = profile("1");
		assertEquals("approve reject", visibleFriendButtons(alice));
		click(alice, R.id.iv_approve);
		runTasks();
		assertEquals("remove", visibleFriendButtons(alice));
		assertEquals("remove invite", visibleFriendButtons(profile("1")));
		click(alice, R.id.iv_remove);
		runTasks();
		assertEquals("add", visibleFriendButtons(alice));
		// After removal, user 4's link list on the server is empty.
		assertEquals(0, api("links.php?", "userId", "4").getJSONArray("friends").length());
	}

	@Test
	public void ratingFollowsMyRatingAndTheScreenOpensWhatItNames() throws Exception {
		signIn("alice@example.com", "alice123");
		UserOtherProfileActivity ben = profile("2");
		// Rating starts at 0. Plus raises it to 1, disables plus and sets its overlay. Minus then
		// returns it to 0 with both buttons enabled, and a second minus reaches -1 and disables
		// minus.
		assertEquals("0", text(ben, R.id.tv_rating));
		click(ben, R.id.iv_pone);
		runTasks();
		assertEquals("1", text(ben, R.id.tv_rating));
		assertEquals(false, ben.findViewById(R.id.iv_pone).isEnabled());
		assertEquals(R.drawable.mplus_overlay, image(ben, R.id.iv_pone));
		click(ben, R.id.iv_mone);
		runTasks();
		assertEquals("0", text(ben, R.id.tv_rating));
		assertTrue(ben.findViewById(R.id.iv_pone).isEnabled() && ben.findViewById(R.id.iv_mone).isEnabled());
		click(ben, R.id.iv_mone);
		runTasks();
		assertEquals("-1", text(ben, R.id.tv_rating));
		assertEquals(R.drawable.mone_overlay, image(ben, R.id.iv_mone));
		assertEquals(false, ben.findViewById(R.id.iv_mone).isEnabled());

		// Message opens the personal chat with the user's id and name; the friends list gets the
		// id as user_id; a huddle row opens the huddle chat.
		click(ben, R.id.iv_message);
		Intent chat = next(ben);
		assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Ben Carter", chat.getStringExtra("user2_name"));
		assertEquals("2", chat.getStringExtra("user_id2"));
		click(ben, R.id.iv_listFrnds);
		assertEquals("2", next(ben).getStringExtra("user_id"));
		tap((ListView) ben.findViewById(R.id.lv_hobnobs), 0);
		assertEquals(HobnobChatActivity.class.getName(), next(ben).getComponent().getClassName());

		// Invite opens a dialog of the viewer's own huddles, and tapping one sends the invite.
		click(ben, R.id.iv_invite);
		assertEquals("My Huddlees", shadowOf(dialog()).getTitle());
		tap((ListView) dialog().findViewById(R.id.lv_myHuddlees), 0);
		runTasks();
		assertEquals("Successfully invited", toast());

		UserOtherProfileActivity me = profile("1");
		// On one's own profile the message, rating and friends-list controls are all hidden.
		assertEquals(false, shown(me, R.id.iv_message) || shown(me, R.id.iv_mone) || shown(me, R.id.iv_pone)
				|| shown(me, R.id.iv_listFrnds));
	}
}
