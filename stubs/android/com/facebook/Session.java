// Stand-in for the Facebook SDK 3 Session (a sign-in service that can't be had here). It signs in
// as soon as it is asked and grants every permission asked for; like the real session it reports
// each change to its callback later, on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void openForRead(OpenRequest request) {
		callback = request.callback;
		change(SessionState.OPENED);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		change(SessionState.OPENED_TOKEN_UPDATED);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void change(final SessionState newState) {
		state = newState;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}
}
