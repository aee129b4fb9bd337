/*
 * Feeds a ListView whose first row shows a photo with a comment box and whose other rows show the
 * photo's comments. Rows are shifted by one against the list, so row n shows commentsList entry
 * n-1. The post button sends the typed text to the server in a Comment task, along with the stored
 * user_id, the photo id and the creation time of the last loaded comment. On success the returned
 * comments are appended to the same list, the list is redrawn and it scrolls to the bottom. The
 * ListView is captured in getView, so a header row must have been drawn before a post can finish.
 */
package com.draveren.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.hudlee.R;
import com.belneza.lazyloading.ImageLoader;
import com.google.gson.Gson;
import com.draveren.utilities.Connection;
import com.draveren.utilities.ConnectionDetector;
import com.draveren.utilities.DraverenApplicationGlobal;
import com.hudlee.objects.CommentsInfoBean;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This adapter class displays the list of comments of particular photo and
 * enables user to post comments on photo
 */
public class CommentsAdapter extends BaseAdapter {

	/**
	 * Held by reference from the caller; the Comment task appends to it, so the caller's list
	 * grows too.
	 */
	ArrayList<CommentsInfoBean> commentsList;
	Activity activity;
	ConnectionDetector cd;
	String photo_id;
	ImageLoader loader;
	private String img_url;
	private LayoutInflater layoutInflater;
	/**
	 * Taken from getView's parent when a row is first inflated, so onPostExecute can scroll; null
	 * until then.
	 */
	ListView listView;
	/**
	 * Private "draveren" preferences; a missing user_id is posted as an empty string.
	 */
	SharedPreferences prefs;

	public CommentsAdapter(Activity activity, ArrayList<CommentsInfoBean> commentsList, String img_url,
			String photo_id) {
		super();
		this.activity = activity;
		this.commentsList = commentsList;
		this.img_url = img_url;
		this.photo_id = photo_id;
		cd = new ConnectionDetector(this.activity);
		prefs = this.activity.getSharedPreferences("draveren", Context.MODE_PRIVATE);
		loader = new ImageLoader(this.activity);

		layoutInflater = LayoutInflater.from(this.activity);
	}

	/**
	 * With 3 comments this returns 4: the header at row 0 and the comments at rows 1 to 3.
	 */
	@Override
	public int getCount() {

		// first row holds the photo and the comment box
		return commentsList.size() + 1;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not a comment; code needing the data reads commentsList at
		// position - 1.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Header and comment rows inflate different layouts; reuse stays correct because
		// getItemViewType keeps the two types apart, so a recycled view always has the holder
		// fields its position needs.
		if (convertView == null) {
			listView = (ListView) parent;
			holder = new ViewHolder();
			if (position == 0) {
				// Header row: photo, post button and comment box; the comment-row fields of this
				// holder stay null.
				convertView = layoutInflater.inflate(R.layout.commentslistfirstrow, null);
				holder.iv_photo = (SmartImageView) convertView.findViewById(R.id.iv_photo);
				holder.iv_post = (ImageView) convertView.findViewById(R.id.iv_post);
				holder.et_comment = (EditText) convertView.findViewById(R.id.et_comment);

			} else {

				convertView = layoutInflater.inflate(R.layout.commentslistcontents, null);
				holder.iv_userPhoto = (ImageView) convertView.findViewById(R.id.iv_userPhoto);
				holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);

			}

			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {

			// The header is rebound on every call, re-setting the photo URL and replacing the post
			// listener.
			holder.iv_photo.setImageUrl(img_url);
			postComment(holder);
		} else {
			// Row 2, for example, reads commentsList.get(1).
			loader.DisplayImage(commentsList.get(position - 1).getImage(), holder.iv_userPhoto,
					R.drawable.userprofilepic);
			holder.tv_comment.setText(commentsList.get(position - 1).getComment_text());
			holder.tv_time.setText(commentsList.get(position - 1).getTime());
			holder.tv_username.setText(commentsList.get(position - 1).getName());

		}

		return convertView;
	}

	/**
	 * sets the listener that posts a comment and updates the listview
	 * 
	 * @param holder
	 */
	private void postComment(final ViewHolder holder) {
		holder.iv_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty text does nothing: no keyboard hiding and no request.
				if (holder.et_comment.getText().toString().length() > 0) {
					hideSoftKeyboard(activity);
					if (cd.isConnectingToInternet()) {
						String comment = holder.et_comment.getText().toString();
						// The box is cleared before the request is sent; the Comment task puts the
						// text back if posting fails.
						holder.et_comment.setText("");
						Hashtable<String, String> params = new Hashtable<String, String>();
						params.put("user_id", prefs.getString("user_id", ""));
						params.put("photo_id", photo_id);
						params.put("comment", comment);
						params.put("timezone", DraverenApplicationGlobal.getGMT());
						// time carries the created-on value of the last comment held, or an empty
						// string when the list is empty; the reply's comments are then added to
						// the end of the list.
						if (commentsList.size() > 0) {
							params.put("time", commentsList.get(commentsList.size() - 1).getCreatedOn());
						} else {
							params.put("time", "");
						}
						// The box and the text go to the task so it can put the text back.
						new Comment(holder.et_comment, comment).execute(params);
					} else {
						cd.showNoInternetDialog();
					}
				}

			}
		});

	}

	/**
	 * Class for caching view in viewholder
	 */
	static class ViewHolder {

		SmartImageView iv_photo;
		ImageView iv_userPhoto;
		ImageView iv_post;
		EditText et_comment;
		TextView tv_comment;
		TextView tv_username;
		TextView tv_time;
	}

	/**
	 * Type 0 is the header and type 1 a comment row, matching getViewTypeCount's 2.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * gets the width of screen
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	private int getScreenWidth() {
		// Returns the default display's width in pixels, via getSize from HONEYCOMB_MR2 on and
		// getWidth before it.
		int columnWidth;
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

		final Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point point = new Point();
			display.getSize(point);
			columnWidth = point.x;
		} else {
			columnWidth = display.getWidth();
		}

		return columnWidth;
	}

	/**
	 * hides soft keyboard
	 * 
	 * @param activity
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so some view must hold focus when this
		// runs.
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Posts one comment: a non-cancelable progress dialog in onPreExecute, the POST in
	 * doInBackground, then parsing and the list update in onPostExecute.
	 */
	public class Comment extends AsyncTask<Hashtable<String, String>, String, String> {
		ProgressDialog pDialog;
		String jsonString;
		// The comment box and the text that was posted from it.
		EditText et_comment;
		String comment;

		Comment(EditText et_comment, String comment) {
			this.et_comment = et_comment;
			this.comment = comment;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Posting comment..");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Hashtable<String, String>... params) {

			try {
				// If sendPostData throws, jsonString stays null and that null is passed to
				// onPostExecute.
				jsonString = Connection.sendPostData("hobnob_add_comment_photo.php?", params[0]);

			} catch (Exception e) {

				e.printStackTrace();
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(final String result) {

			super.onPostExecute(result);
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable at
			// once.
			if (activity != null)
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {
							// A JSONException lands in the first catch, which shows no toast and
							// leaves the box empty; only other exceptions restore the text.
							JSONObject jObject = new JSONObject(result);
							// Any success value other than "1", compared ignoring case, adds
							// nothing.
							if (jObject.getString("success").equalsIgnoreCase("1")) {
								JSONArray jArray = jObject.getJSONArray("all_comments");
								// An empty all_comments array leaves the list as it is and doesn't
								// scroll.
								if (jArray.length() > 0) {
									Gson gson = new Gson();
									for (int i = 0; i < jArray.length(); i++) {
										// Each array entry is reparsed from its string form by
										// Gson.
										CommentsInfoBean infobean = gson
												.fromJson(jArray.getString(i), CommentsInfoBean.class);
										commentsList.add(infobean);

									}

									notifyDataSetChanged();
									// The newest comment is at row size(), below the header row.
									listView.setSelection(commentsList.size());
								}
							}

						} catch (JSONException e) {

							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							// The request failed, so the comment goes back in the box.
							Toast.makeText(activity, "Comment not posted", Toast.LENGTH_LONG).show();
							et_comment.setText(comment);
						}
						// Reached after either catch as well, so the dialog closes on every path
						// through run.
						pDialog.cancel();
					}
				});
		}
	}

}
