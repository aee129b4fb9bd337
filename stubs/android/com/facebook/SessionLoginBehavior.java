// Stand-in for the Facebook SDK 3 (a sign-in service that can't be had here).
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
