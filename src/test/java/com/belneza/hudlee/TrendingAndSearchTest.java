/*
 * Covers the trending list and the search screen. Trending loads on its timer and is checked for
 * order and row count. Tapping a row opens a choice dialog whose items start screens with the
 * row's ids. Search runs from the keyboard's GO action or the search button and returns huddle or
 * user results, each with its own dialog. An unmatched query yields a toast, and the cross button
 * clears the field.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

public class TrendingAndSearchTest extends AppTestBase {

	@Test
	public void trendingListsLiveHuddlesByNumberJoined() throws Exception {
		signIn("alice@example.com", "alice123");
		// User 4 joins huddle 4, which puts that huddle at the top of the trending order.
		api("join_hobnob.php?", "user_id", "4", "hobnob_id", "4");
		TrendingHuddleesActivity trending = start(TrendingHuddleesActivity.class);
		awaitTimer();
		// Three live huddles are listed after the timer tick, the most joined first.
		assertEquals(3, trending.lsttrendings.size());
		assertEquals("4", trending.lsttrendings.get(0).getHnid());
		assertEquals("Riverside trail", trending.lsttrendings.get(0).getLocationName());

		tap((ListView) trending.findViewById(R.id.lv_hobnobs_listing), 0);
		// Tapping a row opens a dialog of four items; the first starts a screen with that huddle's
		// id.
		assertEquals(4, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("4", next(trending).getStringExtra("hobnob_id"));
	}

	@Test
	public void searchFindsUsersAndHuddles() throws Exception {
		signIn("alice@example.com", "alice123");
		SearchActivity search = start(SearchActivity.class);
		ListView results = (ListView) search.findViewById(R.id.lv_search);

		type(search, R.id.et_search, "coffee");
		((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_GO);
		runTasks();
		assertEquals(1, results.getAdapter().getCount());
		tap(results, 0);
		// A huddle result offers four items; the one at index 2 starts a screen carrying the
		// location name.
		assertEquals(4, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(2);
		assertEquals("Blue Bean Coffee", next(search).getStringExtra("locationName"));

		type(search, R.id.et_search, "ben");
		click(search, R.id.iv_search);
		runTasks();
		assertEquals(1, results.getAdapter().getCount());
		// A user result has type 2 and offers two items, the first opening that user's profile by
		// id.
		assertEquals("2", search.lsthobnobs.get(0).getType());
		tap(results, 0);
		assertEquals(2, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("2", next(search).getStringExtra("userId2"));

		type(search, R.id.et_search, "nobody by this name");
		click(search, R.id.iv_search);
		runTasks();
		// An unmatched query toasts and empties the list; the cross button then clears the search
		// field.
		assertEquals("No Results", toast());
		assertEquals(0, results.getAdapter().getCount());
		click(search, R.id.iv_cross);
		assertEquals("", text(search, R.id.et_search));
	}
}
