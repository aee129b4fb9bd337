/*
 * Shows each of the viewer's entries as one line, built from a platform list-item layout. A
 * ViewHolder cached in the row's tag lets recycled rows skip findViewById. The list is held by
 * reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.draveren.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hudlee.objects.MyDraverenInfoBean;

import java.util.ArrayList;

/**
 * Rows of the viewer's own live huddlees, each its action and place.
 */
public class MyDraverenListAdapter extends BaseAdapter {

	ArrayList<MyDraverenInfoBean> myDraverenList;
	Activity activity;
	private LayoutInflater layoutInflater;

	public MyDraverenListAdapter(Activity context, ArrayList<MyDraverenInfoBean> myDraverenList) {
		super();
		this.activity = context;
		this.myDraverenList = myDraverenList;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return myDraverenList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean, so callers must index the list themselves.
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
			convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
			holder.tv_huddlee = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For example, action "Coffee" and location "Main Street" give "Coffee in Main Street"; a
		// null field prints as "null".
		holder.tv_huddlee.setText(myDraverenList.get(position).getAction() + " in "
				+ myDraverenList.get(position).getLocationName());
		return convertView;
	}

	/**
	 * Class for caching view in viewholder
	 */
	static class ViewHolder {
		TextView tv_huddlee;
	}
}
