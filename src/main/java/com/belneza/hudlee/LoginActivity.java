/*
 * Signs the user in, or skips straight to HobnobsShowActivity. onCreate first checks the
 * "draveren" preferences, and a non-empty user_id opens the hobnobs and returns before any layout
 * or listener is set up. Otherwise onClick checks both fields and connectivity, then runs Login,
 * which posts the credentials off the UI thread. On success "1" it commits user_id, the raw reply
 * and the timing array before handing over to openHobnobs.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.draveren.utilities.DraverenConstants;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: signs in with email and password and stores user_id, userData (the whole reply) and
 * timing in the "draveren" preferences, then opens the hobnobs. A stored user_id opens them at
 * once.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	EditText et_email, et_password;
	TextView tv_signin;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("draveren", MODE_PRIVATE);
		editor = prefs.edit();
		// Returning here skips setContentView, so et_email, cd and the other views stay null, and
		// nothing on this path may touch them.
		if (!prefs.getString("user_id", "").equals("")) {
			openHobnobs();
			return;
		}
		// Must precede setContentView, as the platform requires window features to be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		cd = new ConnectionDetector(this);

		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_signin = (TextView) findViewById(R.id.tv_signin);
		tv_signin.setOnClickListener(this);
	}

	private void openHobnobs() {
		startActivity(new Intent(this, HobnobsShowActivity.class));
		// finish removes the login screen, so Back from the hobnobs does not return to it.
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only emptiness is checked, so whitespace-only input passes and goes to the server.
		if (et_email.getText().toString().length() == 0 || et_password.getText().toString().length() == 0) {
			Toast.makeText(this, "Enter your email and password", Toast.LENGTH_LONG).show();
		} else if (cd.isConnectingToInternet()) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put(DraverenConstants.EMAIL, et_email.getText().toString());
			params.put(DraverenConstants.PASSWORD, et_password.getText().toString());
			new Login().execute(params);
		} else {
			cd.showNoInternetDialog();
		}
	}

	public class Login extends AsyncTask<Hashtable<String, String>, String, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Signing in..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			// Stays empty when the request throws; onPostExecute then fails to parse it and the
			// user stays on this screen.
			String jsonString = "";
			try {
				jsonString = Connection.sendPostData(DraverenConstants.ACTION_LOGIN, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Cancelled before parsing, so the non-cancelable dialog closes even when the reply is
			// not valid JSON.
			pDialog.cancel();
			try {
				JSONObject jObject = new JSONObject(result);
				if (jObject.getString("success").equalsIgnoreCase("1")) {
					editor.putString("user_id", jObject.getString("user_id"));
					editor.putString("userData", result);
					editor.putString("timing", jObject.getJSONArray("timing").toString());
					// commit runs only after all three values are read. A reply without a "timing"
					// array throws before it, so nothing is committed and openHobnobs is not
					// reached.
					editor.commit();
					openHobnobs();
				} else {
					Toast.makeText(LoginActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
