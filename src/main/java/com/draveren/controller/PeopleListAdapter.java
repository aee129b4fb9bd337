/*
 * List adapter over UsersListInfoBean rows. Each row is peoplelistcontents with a photo and a
 * name, inflated once and reused through a ViewHolder tag. It reads the caller's list by
 * reference, so FriendsActivity appends to its own list and calls notifyDataSetChanged to redraw.
 */
package com.draveren.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.hudlee.R;
import com.belneza.lazyloading.ImageLoader;
import com.hudlee.objects.UsersListInfoBean;

import java.util.ArrayList;

/**
 * Rows of people, each with photo and name.
 */
public class PeopleListAdapter extends BaseAdapter {

	ArrayList<UsersListInfoBean> userlist;
	Activity activity;
	ImageLoader loader;
	private LayoutInflater layoutInflater;

	public PeopleListAdapter(Activity context, ArrayList<UsersListInfoBean> userlist) {
		super();
		this.activity = context;
		this.userlist = userlist;
		// ImageLoader's memory cache is static, so bitmaps loaded here are shared with other
		// adapters' loaders.
		loader = new ImageLoader(activity);
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return userlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the bean; FriendsActivity indexes its own list instead.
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
			convertView = layoutInflater.inflate(R.layout.peoplelistcontents, null);
			holder.iv_userPic = (ImageView) convertView.findViewById(R.id.iv_userPic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The stub shows at once. The fetched bitmap replaces it only if this view has not
		// meanwhile been rebound to another user's URL.
		loader.DisplayImage(userlist.get(position).getImage(), holder.iv_userPic, R.drawable.usersmalldefault);
		holder.tv_name.setText(userlist.get(position).getName());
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
