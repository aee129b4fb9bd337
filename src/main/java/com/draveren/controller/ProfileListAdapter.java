package com.draveren.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.hudlee.objects.HobnobListInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups of huddlees under their header strings, drawn as HobnobShowListAdapter draws its rows.
 */
public class ProfileListAdapter extends GroupedListAdapter<HobnobListInfoBean> {

	/**
	 * Holds the one child being drawn, so that rowAdapter draws it.
	 */
	ArrayList<HobnobListInfoBean> row = new ArrayList<HobnobListInfoBean>();
	HobnobShowListAdapter rowAdapter;

	public ProfileListAdapter(Activity context, List<String> listDataHeader,
			HashMap<String, List<HobnobListInfoBean>> listDataChild) {
		super(context, listDataHeader, listDataChild);
		rowAdapter = new HobnobShowListAdapter(activity, row);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		row.clear();
		row.add(children(groupPosition).get(childPosition));
		return rowAdapter.getView(0, convertView, parent);
	}
}
