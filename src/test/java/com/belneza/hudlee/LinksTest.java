/*
 * Checks the links screen's pending and friends groups, and the list of another user's friends.
 * The links screen keeps the last friends list in preferences under "links". The tests check that
 * a reply with no friends is stored but does not empty the displayed group. They also check that a
 * cached list survives a first poll that brings none.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Hashtable;

import org.junit.Test;

public class LinksTest extends AppTestBase {

	@Test
	public void showsPendingAndFriendsAndKeepsAListThatComesBackEmpty() throws Exception {
		signIn("alice@example.com", "alice123");
		LinksFriendsActivity links = start(LinksFriendsActivity.class);
		awaitTimer();
		ExpandableListView groups = (ExpandableListView) links.findViewById(R.id.lv_links_listing);
		assertTrue(groups.isGroupExpanded(0) && groups.isGroupExpanded(1));
		assertEquals("Chloe Nguyen", links.lstPending.get(0).getName());
		assertEquals("Ben Carter", links.lstfriends.get(0).getName());
		assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(1));

		// flat positions: pending header, Chloe, friends header, Ben
		groups.performItemClick(null, 3, 0);
		assertEquals("2", next(links).getStringExtra("userId2"));
		groups.performItemClick(null, 1, 0);
		assertEquals("3", next(links).getStringExtra("userId2"));

		api("unfriend.php?", "userId1", "1", "userId2", "2");
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("userId", "1");
		// One more links request is run directly, after the friendship has been removed on the
		// server.
		links.new GetLinks().execute(params);
		runTasks();
		// The empty reply is cached as "[]", yet the shown Friends group keeps its previous entry.
		assertEquals("[]", prefs.getString("links", ""));
		assertEquals("Ben Carter", links.listDataChild.get("Friends").get(0).getName());
	}

	@Test
	public void keepsTheCachedFriendsWhenTheFirstPollBringsNone() throws Exception {
		signIn("alice@example.com", "alice123");
		// The cache is filled before the screen starts, and the friendship is then removed, so the
		// first poll returns no friends.
		prefs.edit().putString("links", api("links.php?", "userId", "1").getJSONArray("friends").toString()).commit();
		api("unfriend.php?", "userId1", "1", "userId2", "2");
		LinksFriendsActivity links = start(LinksFriendsActivity.class);
		awaitTimer();
		assertEquals("Chloe Nguyen", links.listDataChild.get("Pending Requests").get(0).getName());
		assertEquals("Ben Carter", links.listDataChild.get("Friends").get(0).getName());
	}

	@Test
	public void friendsListsAUsersFriendsAndOpensTheirProfiles() {
		signIn("alice@example.com", "alice123");
		FriendsActivity friends = start(FriendsActivity.class, "user_id", "2");
		runTasks();
		ListView list = (ListView) friends.findViewById(R.id.lv_peopleList);
		// User 2 has one friend, user 1, and tapping that row opens user 1's profile.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alice Moreno", friends.userlist.get(0).getName());
		tap(list, 0);
		assertEquals("1", next(friends).getStringExtra("userId2"));
	}
}
