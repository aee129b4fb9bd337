/*
 * Fills a trending list, one row per entry, reusing rows through a ViewHolder stored in the tag.
 * getView first loads or clears the row image, then lays out the text by the entry's type string.
 * Types "1" and "3" show the first user's name and action, a location, and the minutes text with
 * its time and "in" labels. Type "2" puts the second user's name in the location slot and hides
 * those three views.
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
import com.hudlee.objects.TrendingListInfoBean;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class TrendingsListAdapter extends BaseAdapter {
	/**
	 * One loader serves every row, so image requests from recycled rows all go through the same
	 * instance.
	 */
	ImageLoader loader;
	private LayoutInflater layoutInflater;
	Activity context;
	ArrayList<TrendingListInfoBean> lsttrending;

	public TrendingsListAdapter(Activity newContext,
			ArrayList<TrendingListInfoBean> lstNewtrendings) {
		context = newContext;
		lsttrending = lstNewtrendings;
		loader = new ImageLoader(context);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lsttrending.size();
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
			holder.iv_rowhobnob_image = (SmartImageView) v
					.findViewById(R.id.iv_rowhobnob_image);
			holder.tv_rowhobnob_action = (TextView) v
					.findViewById(R.id.tv_rowhobnob_action);
			holder.tv_rowhobnob_loc = (TextView) v
					.findViewById(R.id.tv_rowhobnob_location);
			holder.tv_rowhobnobs_time = (TextView) v
					.findViewById(R.id.tv_rowhobnobs_time);
			holder.tv_rowhobnobs_txt = (TextView) v
					.findViewById(R.id.tv_rowhobnobs_txt);
			holder.tv_in = (TextView) v.findViewById(R.id.tv_in);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Only a non-empty image string starts a load. Otherwise the reused row's image is
		// cleared, and a load still pending for it no longer lands there.
		if (!lsttrending.get(position).getImage().equals("")) {
			loader.DisplayImage(lsttrending.get(position).getImage(),
					holder.iv_rowhobnob_image, 1);
		} else {
			loader.DisplayImage("", holder.iv_rowhobnob_image, 1);
			holder.iv_rowhobnob_image.setImageDrawable(null);
		}
		// Exact, case-sensitive match on the type string; getType must not return null.
		if (lsttrending.get(position).getType().equals("1")) {
			holder.tv_rowhobnob_action.setEms(9);
			holder.tv_rowhobnob_loc.setEms(9);
			holder.tv_rowhobnobs_txt.setVisibility(View.VISIBLE);
			holder.tv_rowhobnobs_time.setVisibility(View.VISIBLE);
			holder.tv_in.setVisibility(View.VISIBLE);
			// The minutes value is shown as given, with no formatting.
			holder.tv_rowhobnobs_txt.setText(lsttrending.get(position)
					.getMinutes());
			holder.tv_rowhobnob_loc.setText(lsttrending.get(position)
					.getLocationName());
			// Name and action are joined with one space, so a name "Sam" and action "joined" give
			// "Sam joined".
			holder.tv_rowhobnob_action.setText(lsttrending.get(position)
					.getUname1()
					+ " " + lsttrending.get(position).getAction());
		} else if (lsttrending.get(position).getType().equals("2")) {
			holder.tv_rowhobnob_loc.setText(lsttrending.get(position)
					.getUname2());
			holder.tv_rowhobnob_action.setText(lsttrending.get(position)
					.getUname1()
					+ " " + lsttrending.get(position).getAction());
			holder.tv_rowhobnobs_txt.setVisibility(View.GONE);
			holder.tv_rowhobnobs_time.setVisibility(View.GONE);
			holder.tv_in.setVisibility(View.GONE);
		}

		else if (lsttrending.get(position).getType().equals("3")) {
			holder.tv_rowhobnob_action.setEms(9);
			holder.tv_rowhobnob_loc.setEms(9);
			holder.tv_rowhobnobs_txt.setVisibility(View.VISIBLE);
			holder.tv_rowhobnobs_time.setVisibility(View.VISIBLE);
			holder.tv_in.setVisibility(View.VISIBLE);
			holder.tv_rowhobnobs_txt.setText(lsttrending.get(position)
					.getMinutes());
			holder.tv_rowhobnob_loc.setText(lsttrending.get(position)
					.getLocationName());
			holder.tv_rowhobnob_action.setText(lsttrending.get(position)
					.getUname1()
					+ " " + lsttrending.get(position).getAction());
		}
		return v;
	}

	/**
	 * Holds the looked-up child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		SmartImageView iv_rowhobnob_image;
		TextView tv_rowhobnob_action;
		TextView tv_rowhobnob_loc;
		TextView tv_rowhobnobs_txt;
		TextView tv_rowhobnobs_time;
		TextView tv_in;
	}
}
