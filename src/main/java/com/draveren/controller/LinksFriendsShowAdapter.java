package com.draveren.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.hudlee.R;
import com.belneza.lazyloading.ImageLoader;
import com.hudlee.objects.FriendsLinksInfoBean;

import java.util.HashMap;
import java.util.List;

/**
 * Groups are the header strings; each group's children are the list stored under its header.
 * Child rows show photo and name.
 */
public class LinksFriendsShowAdapter extends BaseExpandableListAdapter {

	Activity activity;
	List<String> listDataHeader;
	HashMap<String, List<FriendsLinksInfoBean>> listDataChild;
	ImageLoader loader;
	private LayoutInflater layoutInflater;

	public LinksFriendsShowAdapter(Activity context, List<String> listDataHeader,
			HashMap<String, List<FriendsLinksInfoBean>> listDataChild) {
		this.activity = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
		loader = new ImageLoader(activity);
		layoutInflater = LayoutInflater.from(activity);
	}

	private List<FriendsLinksInfoBean> children(int groupPosition) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.peoplelistcontents, null);
			holder.iv_userPic = (ImageView) convertView.findViewById(R.id.iv_userPic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendsLinksInfoBean friend = children(groupPosition).get(childPosition);
		loader.DisplayImage(friend.getImage(), holder.iv_userPic, R.drawable.usersmalldefault);
		holder.tv_name.setText(friend.getName());
		return convertView;
	}

	/**
	 * Class for caching view in viewholder
	 */
	static class ViewHolder {
		ImageView iv_userPic;
		TextView tv_name;
	}
}
