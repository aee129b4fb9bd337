package com.draveren.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.hudlee.R;
import com.belneza.lazyloading.ImageLoader;
import com.hudlee.objects.LastMessagesInfoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This adapter displays the list of messages of all the hobnobs user is part of
 */
public class LastMessagesListAdapter extends BaseAdapter {

	ArrayList<LastMessagesInfoBean> lastMsgsList;
	Activity activity;
	/**
	 * The holder is a field, not a local, because calculateTimeDifference writes into it; that
	 * call must come after the holder is assigned in getView.
	 */
	ViewHolder holder;
	ImageLoader loader;
	private LayoutInflater layoutInflater;

	public LastMessagesListAdapter(Activity context, ArrayList<LastMessagesInfoBean> msgs) {
		super();
		this.activity = context;
		lastMsgsList = msgs;
		loader = new ImageLoader(activity);
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {

		return lastMsgsList.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.lastmsgslistcontents, null);
			holder.iv_profilePic = (ImageView) convertView.findViewById(R.id.iv_profilePic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_background = (LinearLayout) convertView.findViewById(R.id.ll_background);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		loader.DisplayImage(lastMsgsList.get(position).getImage(), holder.iv_profilePic, 1);
		holder.tv_name.setText(lastMsgsList.get(position).getName());
		holder.tv_msg.setText(lastMsgsList.get(position).getMessage());
		calculateTimeDifference(lastMsgsList.get(position).getCreated_on(), position);
		// unread messages are highlighted
		if (lastMsgsList.get(position).getRead().equalsIgnoreCase("n"))
			holder.ll_background.setBackgroundColor(Color.parseColor("#D2E6F5"));
		else
			holder.ll_background.setBackgroundColor(Color.WHITE);
		return convertView;
	}

	/**
	 * sets the time label depending on how many days ago the message was
	 * created: the time for today, the weekday within a week, otherwise the
	 * date
	 * 
	 * @param time
	 * @param index
	 */
	@SuppressLint("SimpleDateFormat")
	private void calculateTimeDifference(String time, int index) {

		// created_on must match "MMM dd yyyy" with English month names, for example "Mar 05 2015",
		// which parses to local midnight. If parsing fails, tv_time shows created_on as it came.
		SimpleDateFormat sdObj = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
		long diffInMillis = 0;

		try {
			long msgDate = sdObj.parse(time).getTime();
			long currentDate = new Date().getTime();

			diffInMillis = currentDate - msgDate;
			// Counts whole 24-hour periods since that midnight. At 15:00 on the same day the gap
			// is 15 h, so days is 0; a message from the previous day seen at 10:00 gives 34 h, so
			// days is 1.
			long days = diffInMillis / (24 * 60 * 60 * 1000);
			if (days == 0) {
				holder.tv_time.setText(lastMsgsList.get(index).getTime());
			} else if (days > 0 && days <= 7) {
				holder.tv_time.setText(getDayOfWeek(time));
			}

			else
				holder.tv_time.setText(lastMsgsList.get(index).getCreated_on());

		} catch (ParseException e) {
			e.printStackTrace();
			holder.tv_time.setText(lastMsgsList.get(index).getCreated_on());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * gets the day of the message and returns day string
	 * 
	 * @param time
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDayOfWeek(String time) {

		String dayOfTheWeek = "";
		SimpleDateFormat sdObj = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
		try {
			Date date = sdObj.parse(time);
			// Gives the abbreviated weekday in the default locale; an empty string is returned if
			// parsing fails.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE");
			dayOfTheWeek = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dayOfTheWeek;
	}

	/**
	 * Class for caching view in viewholder
	 */
	static class ViewHolder {
		ImageView iv_profilePic;
		TextView tv_name;
		TextView tv_msg;
		TextView tv_time;
		LinearLayout ll_background;
	}
}
