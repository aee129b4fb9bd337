package com.belneza.hudlee;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draveren.standin.StandInServer;
import com.draveren.utilities.Connection;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens against a fresh stand-in server on this machine, which the
 * draveren.base_url setting points the app at. Background tasks wait until runTasks runs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static StandInServer server;
	static int port;

	PausedExecutorService tasks;
	SharedPreferences prefs;
	List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		server = StandInServer.start(port);
		port = server.port();
		System.setProperty("draveren.base_url", "http://localhost:" + port + "/api/");
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("draveren", 0);
	}

	@After
	public void stopScreens() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop();
			} catch (RuntimeException e) {
				// already stopped
			}
		}
		tasks.shutdownNow();
	}

	<T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** Runs the queued background tasks and what they hand to the main thread, a few rounds deep. */
	void runTasks() {
		shadowOf(getMainLooper()).idle();
		for (int i = 0; i < 8 && tasks.runAll() > 0; i++) {
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Waits for a screen's Timer to start a request, then runs it. */
	void awaitTimer() throws InterruptedException {
		awaitQueued();
		runTasks();
	}

	/** Waits for a screen's Timer to start a request, and leaves it queued. */
	void awaitQueued() throws InterruptedException {
		long end = System.currentTimeMillis() + 8000;
		while (!tasks.hasQueuedTasks() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** The controller of the n-th screen this test started. */
	ActivityController<?> controller(int n) {
		return controllers.get(n);
	}

	/** Whether a Timer was cancelled: a cancelled one refuses new tasks. */
	static boolean cancelled(Timer t) {
		try {
			t.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** Signs in through the start screen, as a user does. */
	String signIn(String email, String password) {
		prefs.edit().clear().commit();
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, password);
		click(login, R.id.tv_signin);
		runTasks();
		next(login);
		return prefs.getString("user_id", "");
	}

	/** Calls the server as another user would, through the app's connection. */
	static JSONObject api(String path, String... params) throws Exception {
		Hashtable<String, String> p = new Hashtable<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			p.put(params[i], params[i + 1]);
		}
		return new JSONObject(Connection.sendPostData(path, p));
	}

	static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Taps item i of a list as a user does. */
	static void tap(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(getMainLooper()).idle();
	}
}
