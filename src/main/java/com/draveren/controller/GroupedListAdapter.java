/*
 * Base for two-level expandable lists. The header list gives the groups in order, and
 * listDataChild maps each header string to that group's children. Every child lookup goes through
 * children, so the caller must keep the header list and the map in step. Subclasses supply only
 * getChildView, while group rows use a platform one-line layout.
 */
package com.draveren.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Groups are the header strings; each group's children are the list stored under its header.
 * Subclasses draw the child rows.
 */
public abstract class GroupedListAdapter<T> extends BaseExpandableListAdapter {

	Activity activity;
	List<String> listDataHeader;
	HashMap<String, List<T>> listDataChild;
	LayoutInflater layoutInflater;

	/**
	 * Package-private, so only adapters in this package can extend it. Both collections are held
	 * by reference, so the caller's changes appear after notifyDataSetChanged.
	 */
	GroupedListAdapter(Activity context, List<String> listDataHeader, HashMap<String, List<T>> listDataChild) {
		this.activity = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
		layoutInflater = LayoutInflater.from(activity);
	}

	/**
	 * Every header must have a list in the map; for a missing key get returns null, and the
	 * callers here then throw NullPointerException.
	 */
	List<T> children(int groupPosition) {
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
		// Ids are plain positions, which change when the data does, so they are declared unstable.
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
}
