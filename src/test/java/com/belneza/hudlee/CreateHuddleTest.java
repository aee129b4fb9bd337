/*
 * Exercises the create-huddle form from start to submit: picking an action and a duration from
 * list dialogs, searching venues, optionally capping the group size, and submitting. open signs
 * in, checks that the home screen's create button targets this screen, then starts it and runs its
 * load request. The main test reads the new huddle back from the server through api to check what
 * was stored. The other tests check the validation messages, a submit after the action list failed
 * to load, and the invite dialog.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.draveren.standin.StandInServer;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CreateHuddleTest extends AppTestBase {

	CreateDraverenActivity open() {
		signIn("alice@example.com", "alice123");
		HobnobsShowActivity home = start(HobnobsShowActivity.class);
		click(home, R.id.iv_createhuddlee);
		assertEquals(CreateDraverenActivity.class.getName(), next(home).getComponent().getClassName());
		CreateDraverenActivity create = start(CreateDraverenActivity.class);
		runTasks();
		return create;
	}

	/**
	 * The tests read the map's markers field to see which venues were pinned, and in what order.
	 */
	static GoogleMap map(CreateDraverenActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void createsAHuddleAndOpensItsChat() throws Exception {
		CreateDraverenActivity create = open();
		assertEquals("wants to grab a coffee", text(create, R.id.tv_createhud_action));
		click(create, R.id.tv_createhud_action);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("is up for a game of pool", text(create, R.id.tv_createhud_action));
		click(create, R.id.tv_createhud_time);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("30 minutes", text(create, R.id.tv_createhud_time));

		click(create, R.id.et_createhud_loc);
		assertTrue(shown(create, R.id.ll_createhud_2));
		type(create, R.id.et_searchloc, "co");
		// A two-letter query starts no search; adding the third letter does.
		assertEquals(false, tasks.hasQueuedTasks());
		type(create, R.id.et_searchloc, "cof");
		runTasks();
		ListView venues = (ListView) create.findViewById(R.id.lv_createhud_venues);
		assertEquals(2, venues.getAdapter().getCount());
		assertEquals("Blue Bean Coffee", venues.getAdapter().getItem(0));
		// Each result also gets a marker in the same order as the list, so marker 1 is the second
		// venue.
		assertEquals(2, map(create).markers.size());
		assertEquals("Coffee Corner", map(create).markers.get(1).getTitle());
		type(create, R.id.et_searchloc, "xyz");
		runTasks();
		// A query with no matches must empty the list rather than leave the earlier results in it.
		assertEquals(0, venues.getCount());

		type(create, R.id.et_searchloc, "park");
		// Both the search icon and, below, the keyboard's GO action must run a search.
		click(create, R.id.iv_search);
		runTasks();
		assertEquals("Riverside Park", venues.getAdapter().getItem(0));
		type(create, R.id.et_searchloc, "pool");
		((EditText) create.findViewById(R.id.et_searchloc)).onEditorAction(EditorInfo.IME_ACTION_GO);
		runTasks();
		assertEquals("Lucky Cue Pool Hall", venues.getAdapter().getItem(0));
		// The first marker sits at the first result's latitude, compared within 1e-6.
		assertEquals(39.7953, map(create).markers.get(0).getPosition().latitude, 1e-6);
		tap(venues, 0);
		assertEquals("Lucky Cue Pool Hall", text(create, R.id.et_createhud_loc));
		// Picking a venue fills the location field and brings back the first form panel.
		assertTrue(shown(create, R.id.ll_createhud_1));

		((ToggleButton) create.findViewById(R.id.iv_createhud_limitresponse)).performClick();
		// The limit toggle reveals the group-size field, which is filled with 4 before submitting.
		assertTrue(shown(create, R.id.fr_createhud_roomfor));
		type(create, R.id.et_createhud_roomfor, "4");
		click(create, R.id.fl_createhud_button);
		runTasks();

		Intent chat = next(create);
		assertEquals(HobnobChatActivity.class.getName(), chat.getComponent().getClassName());
		String hnid = chat.getStringExtra("hobnob_id");
		// The huddle id carried by the chat intent is looked up on the server as user 1. The
		// stored minutes are "30", from the second duration item.
		JSONObject data = api("view_hobnob.php?", "user_id", "1", "hobnob_id", hnid).getJSONObject("hobnob_data");
		assertEquals("is up for a game of pool", data.getString("action"));
		assertEquals("Lucky Cue Pool Hall", data.getString("locationName"));
		assertEquals("30", data.getString("minutes"));
		// A successful create finishes the form screen as well as opening the chat.
		assertTrue(create.isFinishing());
	}

	@Test
	public void invalidFormsSayWhatIsMissing() {
		CreateDraverenActivity create = open();
		click(create, R.id.fl_createhud_button);
		// With nothing chosen yet, the missing duration is the message reported.
		assertEquals("Please provide the time duration", shadowOf(dialog()).getMessage());

		((ToggleButton) create.findViewById(R.id.iv_createhud_limitresponse)).performClick();
		type(create, R.id.et_createhud_roomfor, "0");
		// isValid is called directly so dialog_alert can be checked without a dialog; the duration
		// message still comes before the zero group size.
		assertEquals(false, create.isValid());
		assertEquals("Please provide the time duration", create.dialog_alert);

		click(create, R.id.tv_createhud_time);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(false, create.isValid());
		// Once a duration is set, a group size of 0, and then an empty one, both fail on the group
		// size.
		assertTrue(create.dialog_alert.contains("Choose the size of your group."));
		type(create, R.id.et_createhud_roomfor, "");
		assertEquals(false, create.isValid());

		type(create, R.id.et_createhud_roomfor, "3");
		click(create, R.id.fl_createhud_button);
		assertEquals("Enter your location", shadowOf(dialog()).getMessage());
		// A form missing only its location shows that message and sends no request.
		assertEquals(false, tasks.hasQueuedTasks());
	}

	@Test
	public void withoutTheActionListASubmitSaysSoInsteadOfFailing() throws Exception {
		signIn("alice@example.com", "alice123");
		// The server is down while the screen loads its action list. It is then restarted on the
		// same port so the venue search works, and a submit must report the missing actions and
		// queue nothing.
		server.stop();
		CreateDraverenActivity create = start(CreateDraverenActivity.class);
		runTasks();
		server = StandInServer.start(port);
		click(create, R.id.tv_createhud_time);
		shadowOf(dialog()).clickOnItem(0);
		click(create, R.id.et_createhud_loc);
		type(create, R.id.et_searchloc, "cof");
		runTasks();
		tap((ListView) create.findViewById(R.id.lv_createhud_venues), 0);
		click(create, R.id.fl_createhud_button);
		assertEquals("Couldn't load the huddle actions, please reopen this screen", shadowOf(dialog()).getMessage());
		assertEquals(false, tasks.hasQueuedTasks());
	}

	@Test
	public void facebookInviteReachesItsToast() {
		CreateDraverenActivity create = open();
		click(create, R.id.iv_fbinvite);
		int invites = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			invites += d.isShowing() && "Invite friends".equals(shadowOf((AlertDialog) d).getTitle()) ? 1 : 0;
		}
		// Exactly one invite dialog must be showing, so that a single click opens no duplicate;
		// its positive button leads to the toast.
		assertEquals(1, invites);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your Facebook invites are on their way.", toast());
	}
}
