/*
 * Fills a chat ListView from a list of message beans, one row per message, reusing recycled rows
 * through a ViewHolder kept in each row's tag. getView picks the sender or receiver bubble by
 * comparing the message's first user id with the id saved in preferences. It then decides whether
 * to show a date header by comparing the row's creation date with the previous row's.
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
 * Adapter for a one-to-one chat. Each row shows either the sender bubble or the receiver bubble,
 * chosen by comparing the message's first user id with the "user_id" stored in the "draveren"
 * preferences.
 */
public class PersonalChatListAdapter extends BaseAdapter {
	/**
	 * Kept as passed, not copied; getCount and getView both index into it, so changes the caller
	 * makes to the list are seen on later calls.
	 */
	ArrayList<HobnobMessagesInfoBean> hobnobMsgsList;
	private LayoutInflater layoutInflater;
	Activity context;
	SharedPreferences prefs;
	String user_id;
	
	public PersonalChatListAdapter(Activity newContext,ArrayList<HobnobMessagesInfoBean> hobnobMsgsList)
	{
		context=newContext;
		this.hobnobMsgsList=hobnobMsgsList;
		// Opened once, but "user_id" is read from it on each getView, so a changed id affects only
		// rows drawn afterwards.
		prefs=context.getSharedPreferences("draveren", Context.MODE_PRIVATE);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return hobnobMsgsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the message bean; getItemId likewise
		// returns the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.chatlistitems, null);
			holder.senderMsg=(TextView)convertView.findViewById(R.id.tv_sender);
			holder.receiverMsg=(TextView)convertView.findViewById(R.id.tv_messages_receiver);
			holder.date=(TextView)convertView.findViewById(R.id.tv_date);
			holder.senderName=(TextView)convertView.findViewById(R.id.tv_sendername);
			holder.receiverName=(TextView)convertView.findViewById(R.id.tv_receivername);
			holder.sendingTime=(TextView)convertView.findViewById(R.id.tv_sendingtime);
			holder.receiverTime=(TextView)convertView.findViewById(R.id.tv_receivertime);
			holder.senderLayout=(FrameLayout)convertView.findViewById(R.id.ll_sender);
			holder.receiverLayout=(FrameLayout)convertView.findViewById(R.id.ll_receiver);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The match ignores case; getUserId1 must not return null, or this call throws.
		if(hobnobMsgsList.get(position).getUserId1().equalsIgnoreCase(prefs.getString("user_id", "")))
		{
			// Rows are recycled, so both layouts are set on every call. Otherwise a reused row
			// could still show the other side's bubble.
			holder.receiverLayout.setVisibility(View.GONE);
			holder.senderLayout.setVisibility(View.VISIBLE);
			// Names are hidden on both sides, so a row only ever shows message text and time.
			holder.senderName.setVisibility(View.GONE);
			holder.senderMsg.setText(hobnobMsgsList.get(position).getMessage());
			holder.sendingTime.setText(hobnobMsgsList.get(position).getTime());
		}
		else
		{
			holder.senderLayout.setVisibility(View.GONE);
			holder.receiverLayout.setVisibility(View.VISIBLE);
			holder.receiverName.setVisibility(View.GONE);
			holder.receiverMsg.setText(hobnobMsgsList.get(position).getMessage());
			holder.receiverTime.setText(hobnobMsgsList.get(position).getTime());
		}
		// A date header appears only when created_on differs, as text ignoring case, from the row
		// just above. For created_on values A, A, B, A the headers show on rows 0, 2 and 3, so one
		// date split across runs gets a header for each run.
		if(position>0)
		{
			if(hobnobMsgsList.get(position).getCreated_on().equalsIgnoreCase(hobnobMsgsList.get(position-1).getCreated_on()))
			{
				holder.date.setVisibility(View.GONE);
			}
			else
			{
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(hobnobMsgsList.get(position).getCreated_on());
			}
		}
		else
		{
			// The first row has no row above it, so its date always shows.
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(hobnobMsgsList.get(position).getCreated_on());
		}
		return convertView;
	}
	static class ViewHolder {
		TextView date;
		TextView senderMsg;
		TextView senderName;
		TextView sendingTime;
		TextView receiverName;
		TextView receiverTime;
		TextView receiverMsg;
		FrameLayout senderLayout;
		FrameLayout receiverLayout;
	}
	
}
