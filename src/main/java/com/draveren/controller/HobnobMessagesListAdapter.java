/*
 * Lays out a chat thread with one row per message in the list passed in. The row shows the sender
 * bubble or the receiver bubble depending on whether the message's user id matches the user_id
 * stored in shared preferences. A date header shows only when a row's created_on differs from the
 * row before, so same-day messages group under one header. All rows share one layout, so getView
 * sets the visibility of both bubbles and of the date explicitly for recycled views.
 */
package com.draveren.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belneza.hudlee.R;
import com.hudlee.objects.HobnobMessagesInfoBean;

import java.util.ArrayList;

/**
 * This adapter class displays the list of messages of particular hobnob
 */
public class HobnobMessagesListAdapter extends BaseAdapter {

	ArrayList<HobnobMessagesInfoBean> hobnobMsgsList;
	/**
	 * Read on every getView for user_id; a missing id reads as an empty string.
	 */
	SharedPreferences prefs;
	Activity context;
	String user_id;
	private LayoutInflater layoutInflater;

	public HobnobMessagesListAdapter(Activity context, ArrayList<HobnobMessagesInfoBean> hobnobMsgs) {
		super();
		this.context = context;
		hobnobMsgsList = hobnobMsgs;
		prefs = this.context.getSharedPreferences("draveren", Context.MODE_PRIVATE);
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {

		return hobnobMsgsList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.chatlistitems, null);
			holder.senderMsg = (TextView) convertView.findViewById(R.id.tv_sender);
			holder.receiverMsg = (TextView) convertView.findViewById(R.id.tv_messages_receiver);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.senderName = (TextView) convertView.findViewById(R.id.tv_sendername);
			holder.receiverName = (TextView) convertView.findViewById(R.id.tv_receivername);
			holder.sendingTime = (TextView) convertView.findViewById(R.id.tv_sendingtime);
			holder.receiverTime = (TextView) convertView.findViewById(R.id.tv_receivertime);
			holder.senderLayout = (FrameLayout) convertView.findViewById(R.id.ll_sender);
			holder.receiverLayout = (FrameLayout) convertView.findViewById(R.id.ll_receiver);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Matched ignoring case. Own messages use the sender bubble with its name hidden; others
		// use the receiver bubble with the name shown.
		if (hobnobMsgsList.get(position).getUser_id().equalsIgnoreCase(prefs.getString("user_id", ""))) {
			holder.receiverLayout.setVisibility(View.GONE);
			holder.senderLayout.setVisibility(View.VISIBLE);
			holder.senderName.setVisibility(View.GONE);
			holder.senderMsg.setText(hobnobMsgsList.get(position).getMessage());
			holder.sendingTime.setText(hobnobMsgsList.get(position).getTime());

		} else {
			holder.senderLayout.setVisibility(View.GONE);
			holder.receiverLayout.setVisibility(View.VISIBLE);
			holder.receiverName.setText(hobnobMsgsList.get(position).getName());
			holder.receiverMsg.setText(hobnobMsgsList.get(position).getMessage());
			holder.receiverTime.setText(hobnobMsgsList.get(position).getTime());
		}

		// show the date header only when it differs from the previous message
		if (position > 0) {
			// Dates are compared as text, ignoring case. For created_on values A, A, B the headers
			// appear on rows 0 and 2 only.
			if (hobnobMsgsList.get(position).getCreated_on()
					.equalsIgnoreCase(hobnobMsgsList.get(position - 1).getCreated_on())) {
				holder.date.setVisibility(View.GONE);

			} else {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(hobnobMsgsList.get(position).getCreated_on());

			}

		} else {
			// The first row has no previous row, so it always shows its date.
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(hobnobMsgsList.get(position).getCreated_on());

		}

		return convertView;
	}

	/**
	 * Class for caching view in viewholder
	 */
	static class ViewHolder {

		TextView senderMsg;

		TextView receiverMsg;
		TextView date;
		TextView senderName;
		TextView receiverName;
		TextView sendingTime;
		TextView receiverTime;
		FrameLayout senderLayout;
		FrameLayout receiverLayout;

	}
}
