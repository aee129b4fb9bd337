/*
 * Lets a signed-in user change their password: onCreate wires the views and the stored
 * preferences, and onClick checks the two new-password fields and, when online, starts a
 * ChangePassword task. The task posts the stored user id with the old and new passwords to the
 * change_password endpoint in the background, then reads the JSON reply on the main thread. A
 * "success" of "1" shows a toast and closes the screen; any other value shows the server's "msg"
 * text. A progress dialog blocks input from the moment the task starts until the reply is handled.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity implements OnClickListener {
	EditText oldpwd,newpwd,conpwd;
	TextView changePwd,heading;
	String jsonString;
	Boolean isInternetPresent;
	ConnectionDetector cd;
	JSONObject jObject;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	LinearLayout ll_linear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepwd);
		
		// The "draveren" preferences hold the user_id sent with the request; if none is stored, an
		// empty string is sent in its place.
		prefs = getApplicationContext().getSharedPreferences("draveren", MODE_PRIVATE); 
		editor = prefs.edit();
		
		cd=new ConnectionDetector(this);
        isInternetPresent=cd.isConnectingToInternet();
        
        oldpwd=(EditText)findViewById(R.id.et_oldpwd);
        newpwd=(EditText)findViewById(R.id.et_newpwd);
        conpwd=(EditText)findViewById(R.id.et_conpwd);
        changePwd=(TextView)findViewById(R.id.iv_changePwd);
        ll_linear=(LinearLayout) findViewById(R.id.ll_linear);
        
        changePwd.setOnClickListener(this);
        // ll_linear acts as the back control, closing the screen with no transition animation.
        ll_linear.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_linear:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.iv_changePwd:
			
			// Only the new and confirm fields are checked here; the old password is sent as typed,
			// even when empty, and is judged by the server.
			if(newpwd.getText().toString().equalsIgnoreCase(""))
			{
				Toast.makeText(ChangePwdActivity.this, "Enter new password", Toast.LENGTH_LONG).show();
			}
			else if(newpwd.getText().toString().length()>0 && !newpwd.getText().toString().equals(conpwd.getText().toString()))
			{
				Toast.makeText(ChangePwdActivity.this, "Password do not match", Toast.LENGTH_LONG).show();
			}
			else
			{
				// Connectivity is read again on each tap, so a connection that returned is seen.
				if (cd.isConnectingToInternet()) {
		   			Hashtable<String, String> params = new Hashtable<String, String>();
	    			params.put("user_id", prefs.getString("user_id", ""));
					params.put("old_pass", oldpwd.getText().toString());
					params.put("new_pass", newpwd.getText().toString());
					new ChangePassword().execute(params);
		   		} 
	   			else 
	   			{
		   			cd.showNoInternetDialog();
		   		}
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Runs one change request, writing its reply into the activity's jsonString and jObject fields
	 * rather than keeping its own.
	 */
	public class ChangePassword extends AsyncTask<Hashtable<String,String>, String, String>
	{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			pDialog = new ProgressDialog(ChangePwdActivity.this);
			pDialog.setMessage("Changing Password");
			// Not cancelable, so the user cannot back out or tap the button again while the
			// request is in flight.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) 
		{
			try 
			{
				// jsonString is an activity field, so it is cleared when the request throws and no
				// earlier reply is shown again.
				jsonString = Connection.sendPostData("change_password.php?", params[0]);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				jsonString = null;
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) 
		{
			super.onPostExecute(result);
			
			 runOnUiThread(new Runnable() {
		            public void run() {
		               
			try 
			{
				// A null or malformed response throws and is caught below, which leaves the screen
				// open; a failed request (null) says so.
				jObject = new JSONObject(result);
				if(jObject.getString("success").equalsIgnoreCase("1"))
				{
					Toast.makeText(ChangePwdActivity.this, "Password Successfully Changed", Toast.LENGTH_LONG).show();
					finish();
					overridePendingTransition(0, 0);
				}
				else
				{
					// If the reply has no "msg" key, getString throws JSONException, which only
					// prints a stack trace, so the dialog closes with no message shown.
					Toast.makeText(ChangePwdActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// The request failed, so the password was not changed.
				Toast.makeText(ChangePwdActivity.this, "Password not changed, please try again", Toast.LENGTH_LONG).show();
			}
							
							// Reached after every branch, including both catches, so the dialog
							// comes down once any reply has been handled.
							pDialog.cancel();
							}
							});
		}
	}
}
