package com.draveren.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.hudlee.objects.HobnobListInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups are the header strings; each group's children are the huddlees stored under its header,
 * drawn as HobnobShowListAdapter draws its rows.
 */
public class ProfileListAdapter extends BaseExpandableListAdapter {

	Activity activity;
	List<String> listDataHeader;
	HashMap<String, List<HobnobListInfoBean>> listDataChild;
	/**
	 * Holds the one child being drawn, so that rowAdapter draws it.
	 */
	ArrayList<HobnobListInfoBean> row = new ArrayList<HobnobListInfoBean>();
	HobnobShowListAdapter rowAdapter;
	private LayoutInflater layoutInflater;

	public ProfileListAdapter(Activity context, List<String> listDataHeader,
			HashMap<String, List<HobnobListInfoBean>> listDataChild) {
		this.activity = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
		rowAdapter = new HobnobShowListAdapter(activity, row);
		layoutInflater = LayoutInflater.from(activity);
	}

	private List<HobnobListInfoBean> children(int groupPosition) {
		return listDataChild.get(listDataHeader.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(listDataHeader.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		row.clear();
		row.add(children(groupPosition).get(childPosition));
		return rowAdapter.getView(0, convertView, parent);
	}
}
