/*
 * Renders a feed of hobnob entries, one row per entry of the list passed in. Each row loads the
 * entry's image through ImageLoader, then fills its text views by the entry's type string. Types
 * "1" and "3" are bound the same way, with minutes, location name, and first user name plus
 * action. Type "2" puts a second user name in the location view and hides the minutes, time and
 * "in" views. For any other type the text views keep what the recycled row last held.
 */
package com.draveren.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belneza.hudlee.R;
import com.belneza.lazyloading.ImageLoader;
import com.hudlee.objects.HobnobListInfoBean;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

/**
 * Adapter which displays the hobnobs
 */
public class HobnobShowListAdapter extends BaseAdapter {

	/**
	 * Held by reference from the caller; getCount follows its size.
	 */
	ArrayList<HobnobListInfoBean> lsthobnobs;
	private LayoutInflater layoutInflater;
	Activity context;
	ImageLoader loader;

	public HobnobShowListAdapter(Activity context, ArrayList<HobnobListInfoBean> lsthobnobs) {
		super();
		this.context = context;
		this.lsthobnobs = lsthobnobs;
		loader = new ImageLoader(context);
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {

		return lsthobnobs.size();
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
	public View getView(int position, View v, ViewGroup parent) {

		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();

			v = layoutInflater.inflate(R.layout.row_hobnobitem, null);
			holder.iv_rowhobnob_image = (SmartImageView) v.findViewById(R.id.iv_rowhobnob_image);
			holder.tv_rowhobnob_action = (TextView) v.findViewById(R.id.tv_rowhobnob_action);
			holder.tv_rowhobnob_loc = (TextView) v.findViewById(R.id.tv_rowhobnob_location);
			holder.tv_rowhobnobs_time = (TextView) v.findViewById(R.id.tv_rowhobnobs_time);
			holder.tv_rowhobnobs_txt = (TextView) v.findViewById(R.id.tv_rowhobnobs_txt);
			holder.tv_in = (TextView) v.findViewById(R.id.tv_in);
			v.setTag(holder);
		} else {

			holder = (ViewHolder) v.getTag();

		}
		// The loader requests only a non-empty URL; an empty one puts the default back on a
		// recycled row. getImage() must not return null.
		loader.DisplayImage(lsthobnobs.get(position).getImage(), holder.iv_rowhobnob_image, R.drawable.usersmalldefault);

		// getType() is compared with equals, so it must not be null.
		if (lsthobnobs.get(position).getType().equals("1")) {
			// Sets the action and location views to nine ems; type "2" doesn't set this, so its
			// row keeps the width of whatever entry used the view before.
			holder.tv_rowhobnob_action.setEms(9);
			holder.tv_rowhobnob_loc.setEms(9);
			// Made visible again because a recycled row may come from a type "2" entry that hid
			// them.
			holder.tv_rowhobnobs_txt.setVisibility(View.VISIBLE);
			holder.tv_rowhobnobs_time.setVisibility(View.VISIBLE);
			holder.tv_in.setVisibility(View.VISIBLE);
			holder.tv_rowhobnobs_txt.setText(lsthobnobs.get(position).getMinutes());
			holder.tv_rowhobnob_loc.setText(lsthobnobs.get(position).getLocationName());
			holder.tv_rowhobnob_action.setText(lsthobnobs.get(position).getUname1() + " " + lsthobnobs.get(position).getAction());
		} else if (lsthobnobs.get(position).getType().equals("2")) {

			// For type "2" the location view holds the second user's name instead of a place.
			holder.tv_rowhobnob_loc.setText(lsthobnobs.get(position).getUname2());
			holder.tv_rowhobnob_action.setText(lsthobnobs.get(position).getUname1() + " " + lsthobnobs.get(position).getAction());
			holder.tv_rowhobnobs_txt.setVisibility(View.GONE);
			holder.tv_rowhobnobs_time.setVisibility(View.GONE);
			holder.tv_in.setVisibility(View.GONE);

		} else if (lsthobnobs.get(position).getType().equals("3")) {
			// Type "3" is bound step for step like type "1".
			holder.tv_rowhobnob_action.setEms(9);
			holder.tv_rowhobnob_loc.setEms(9);
			holder.tv_rowhobnobs_txt.setVisibility(View.VISIBLE);
			holder.tv_rowhobnobs_time.setVisibility(View.VISIBLE);
			holder.tv_in.setVisibility(View.VISIBLE);
			holder.tv_rowhobnobs_txt.setText(lsthobnobs.get(position).getMinutes());
			holder.tv_rowhobnob_loc.setText(lsthobnobs.get(position).getLocationName());
			holder.tv_rowhobnob_action.setText(lsthobnobs.get(position).getUname1() + " " + lsthobnobs.get(position).getAction());
		}

		return v;
	}

	/**
	 * Class for caching view in viewholder
	 */
	static class ViewHolder {

		SmartImageView iv_rowhobnob_image;
		TextView tv_rowhobnob_action;
		TextView tv_rowhobnob_loc;
		TextView tv_rowhobnobs_time;
		TextView tv_in;

		TextView tv_rowhobnobs_txt;

	}
}
