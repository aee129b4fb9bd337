/*
 * Draws the friend rows of a grouped list. GroupedListAdapter supplies the groups and headers, and
 * getChildView inflates peoplelistcontents once per recycled row, caching its two views in a
 * ViewHolder tag.
 */
package com.draveren.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.hudlee.R;
import com.belneza.lazyloading.ImageLoader;
import com.hudlee.objects.FriendsLinksInfoBean;

import java.util.HashMap;
import java.util.List;

/**
 * Groups of friends under their header strings. Child rows show photo and name.
 */
public class LinksFriendsShowAdapter extends GroupedListAdapter<FriendsLinksInfoBean> {

	ImageLoader loader;

	public LinksFriendsShowAdapter(Activity context, List<String> listDataHeader,
			HashMap<String, List<FriendsLinksInfoBean>> listDataChild) {
		super(context, listDataHeader, listDataChild);
		// One ImageLoader per adapter; its memory cache is static, so bitmaps are shared with
		// other loaders.
		loader = new ImageLoader(activity);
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
		// ImageLoader records this URL against the view and shows the stub until the bitmap
		// arrives, halved in size toward 100 pixels. A recycled row therefore only gets the image
		// it last asked for.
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
