/*
 * Checks signing in: what ends up in preferences, which screen opens next, the GET path of the
 * connection helper, and the messages shown for missing or wrong credentials.
 */
package com.belneza.hudlee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draveren.utilities.Connection;
import com.draveren.utilities.DraverenConstants;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void signInStoresTheUserAndOpensTheHobnobs() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_email, "alice@example.com");
		type(login, R.id.et_password, "alice123");
		click(login, R.id.tv_signin);
		runTasks();

		assertEquals("1", prefs.getString("user_id", ""));
		assertEquals("Springfield", new JSONObject(prefs.getString("userData", "")).getJSONObject("profile").getString("location"));
		// The timing setting is stored as a JSON array whose first element is 15.
		assertEquals(15, new JSONArray(prefs.getString("timing", "")).getInt(0));
		assertEquals(HobnobsShowActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());

		// a stored user goes straight to the hobnobs
		LoginActivity again = start(LoginActivity.class);
		assertEquals(HobnobsShowActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void aGetCallSendsItsParametersInTheQuery() throws Exception {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put(DraverenConstants.EMAIL, "alice@example.com");
		params.put(DraverenConstants.PASSWORD, "alice123");
		// A GET call must carry its parameters in the query string for the server to accept the
		// login, which it reports as success "1".
		JSONObject reply = new JSONObject(Connection.callWebService("GET", DraverenConstants.ACTION_BASE_URL + DraverenConstants.ACTION_LOGIN, params));
		assertEquals("1", reply.getString("success"));
	}

	@Test
	public void wrongPasswordShowsTheReplyAndEmptyFieldsSendNothing() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_email, "alice@example.com");
		click(login, R.id.tv_signin);
		assertEquals("Enter your email and password", toast());
		// A missing password only shows a toast and queues no request.
		assertEquals(false, tasks.hasQueuedTasks());

		type(login, R.id.et_password, "wrong");
		click(login, R.id.tv_signin);
		runTasks();
		assertEquals("Invalid email or password", toast());
		// A wrong password stores no user id and starts no screen.
		assertEquals("", prefs.getString("user_id", ""));
		assertNull(next(login));
	}
}
