// Stand-in for the Facebook SDK 3 WebDialog (a sign-in service's web page that can't be had here):
// a plain dialog whose Send button completes the request with a new request id and whose Cancel
// button completes it as cancelled.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		Context context;
		Bundle params;
		OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private final AlertDialog dialog;

	WebDialog(final RequestsDialogBuilder builder) {
		dialog = new AlertDialog.Builder(builder.context)
				.setTitle("Invite friends")
				.setMessage(builder.params.getString("message"))
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Bundle values = new Bundle();
						values.putString("request", Long.toString(System.currentTimeMillis()));
						builder.listener.onComplete(values, null);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						builder.listener.onComplete(new Bundle(), new FacebookOperationCanceledException("Canceled"));
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}
}
