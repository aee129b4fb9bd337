/*
 * Covers two screens: the list of users who joined a huddle, and the map screen that pins a place
 * and hands off to a maps app for directions. The people test reads the adapter and the activity's
 * userlist. It then creates a fresh huddle through the api helper to reach the empty-state layout.
 * The location test inspects the markers and cameraTarget of the map in use, and toggles whether
 * the maps package is installed through the package manager shadow.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

public class PeopleAndLocationTest extends AppTestBase {

	@Test
	public void joinedPeopleListsTheHuddlesUsersAndOpensTheirProfiles() throws Exception {
		signIn("alice@example.com", "alice123");
		JoinedPeopleActivity people = start(JoinedPeopleActivity.class, "hobnob_id", "1");
		runTasks();
		ListView list = (ListView) people.findViewById(R.id.lv_peopleList);
		// Huddle 1 lists one joined user; tapping that row opens their profile with the user id as
		// userId2.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Chloe Nguyen", people.userlist.get(0).getName());
		tap(list, 0);
		assertEquals("3", next(people).getStringExtra("userId2"));

		String hnid = api("create_hobnob.php", "user_id", "4", "sentence_id", "1", "foursquare_id", "0", "name", "Home",
				"time", "15", "limit", "n").getString("hnid");
		// A freshly created huddle lists nobody, so the screen shows the no-users layout instead
		// of rows.
		JoinedPeopleActivity nobody = start(JoinedPeopleActivity.class, "hobnob_id", hnid);
		runTasks();
		assertTrue(shown(nobody, R.id.ll_nouserlayout));
	}

	@Test
	public void locationShowsTheMarkerAndOpensDirections() {
		LocationOnMapActivity location = start(LocationOnMapActivity.class, "lat", "39.7990", "lng", "-89.6440",
				"locationName", "Blue Bean Coffee", "username", "Ben Carter", "action", "wants to grab a coffee");
		GoogleMap map = ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals("Blue Bean Coffee", map.markers.get(0).getTitle());
		// The coordinates are parsed from the string extras and compared within 1e-6.
		assertEquals(-89.6440, map.markers.get(0).getPosition().longitude, 1e-6);
		assertEquals(39.7990, map.cameraTarget.latitude, 1e-6);
		assertEquals("Ben Carter wants to grab a coffee Blue Bean Coffee", text(location, R.id.tv_location));

		// With no maps package installed, the directions button shows a not-found dialog instead
		// of starting an activity.
		click(location, R.id.iv_directions);
		assertEquals("Google Maps Not Found", shadowOf(dialog()).getTitle());

		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(location.getPackageManager()).installPackage(maps);
		click(location, R.id.iv_directions);
		// Once the package exists, the same click starts a VIEW intent whose daddr is the lat and
		// lng extras joined by a comma, exactly as passed.
		Intent directions = next(location);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/?daddr=39.7990,-89.6440", directions.getDataString());
	}
}
