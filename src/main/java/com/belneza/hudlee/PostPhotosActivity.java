/*
 * Lets the user pick an image and uploads it for a hobnob. Tapping iv_pick starts a system picker
 * for any image type with request code PICK_IMAGE. onActivityResult reads the chosen content into
 * a byte array and previews it in iv_photo. When online, it hands PostPhoto the user_id from the
 * "draveren" preferences, the hobnob_id extra and the Base64 image. PostPhoto posts them off the
 * UI thread and reports the outcome as a toast.
 */
package com.belneza.hudlee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.draveren.utilities.DraverenConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a photo picked from the device to the past hobnob whose id comes in the "hobnob_id"
 * extra. The image bytes travel as Base64 text, since Connection sends text parts.
 */
public class PostPhotosActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the picker's reply among other
	 * results.
	 */
	static final int PICK_IMAGE = 1;

	LinearLayout ll_linear;
	ImageView iv_pick, iv_photo;
	SharedPreferences prefs;
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.postphotos_layout);
		prefs = getSharedPreferences("draveren", MODE_PRIVATE);
		cd = new ConnectionDetector(this);

		ll_linear = (LinearLayout) findViewById(R.id.ll_linear);
		iv_pick = (ImageView) findViewById(R.id.iv_pick);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);

		ll_linear.setOnClickListener(this);
		iv_pick.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_linear:
			finish();
			overridePendingTransition(0, 0);
			break;

		case R.id.iv_pick:
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			startActivityForResult(i, PICK_IMAGE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker gives RESULT_CANCELED, so nothing is read or sent.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			try {
				Uri uri = data.getData();
				InputStream is = getContentResolver().openInputStream(uri);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at end of stream, which ends the loop. Bytes are copied 4096 at
				// a time, so a 10,000-byte file takes three reads: 4096, 4096 and 1808.
				for (int n; (n = is.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				is.close();
				byte[] image = bytes.toByteArray();
				// decodeByteArray returns null for bytes it cannot decode, which leaves the
				// preview empty, but the bytes are still uploaded.
				iv_photo.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));

				if (cd.isConnectingToInternet()) {
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("user_id", prefs.getString("user_id", ""));
					params.put("hobnob_id", getIntent().getStringExtra("hobnob_id"));
					// Base64 turns every 3 bytes into 4 characters, so a 3,000-byte image becomes
					// 4,000 characters before the line breaks that DEFAULT adds.
					params.put("image", Base64.encodeToString(image, Base64.DEFAULT));
					new PostPhoto().execute(params);
				} else {
					cd.showNoInternetDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class PostPhoto extends AsyncTask<Hashtable<String, String>, String, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(PostPhotosActivity.this);
			pDialog.setMessage("Posting photo..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {
			String jsonString = "";
			try {
				jsonString = Connection.sendPostData(DraverenConstants.ACTION_HOBNOB_ADD_PHOTO, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			try {
				JSONObject jObject = new JSONObject(result);
				if (jObject.getString("success").equalsIgnoreCase("1")) {
					Toast.makeText(PostPhotosActivity.this, "Photo posted", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(PostPhotosActivity.this, jObject.getString("msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cancelled after parsing on every path, including the JSONException from an empty
			// reply when the request failed.
			pDialog.cancel();
		}
	}
}
