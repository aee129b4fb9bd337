// Stand-in for the Facebook SDK 3 (a sign-in service that can't be had here): the session states the app reads.
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
