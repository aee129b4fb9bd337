/*
 * Shows one row per past-photo entry: a heading made from the entry's name, action and location
 * joined with single spaces, and a set of image views built anew on every getView. Each image is
 * loaded through one shared ImageLoader. Tapping an image opens CommentsActivity with that image's
 * id under "photo_id".
 */
package com.draveren.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.hudlee.CommentsActivity;
import com.belneza.hudlee.R;
import com.belneza.lazyloading.ImageLoader;
import com.hudlee.objects.PastPhotosInfoBean;

import java.util.ArrayList;

public class PhotosAdapter extends BaseAdapter {
	ArrayList<PastPhotosInfoBean> photosList;
	Activity activity;
	private LayoutInflater layoutInflater;
	ImageLoader loader;

	public PhotosAdapter(Activity context, ArrayList<PastPhotosInfoBean> photosList) {
		this.activity = context;
		this.photosList = photosList;
		layoutInflater = LayoutInflater.from(activity);
		loader = new ImageLoader(this.activity);

	}

	@Override
	public int getCount() {
		return photosList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.photoslistcontents,
					null);
			holder.ll_photos = (LinearLayout) convertView.findViewById(R.id.ll_photos);
			holder.tv_heading = (TextView) convertView.findViewById(R.id.tv_heading);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_heading.setText(photosList.get(position).getName()+ " "+ photosList.get(position).getAction()+ " "+photosList.get(position).getLocationName());
		// The recycled row may still hold another entry's images; clearing first keeps them from
		// piling up.
		holder.ll_photos.removeAllViews();
		for(int i=0;i<photosList.get(position).getImagesList().size();i++)
		{
			// Copied to a final local so the click listener can read this loop's index.
			final int index=i;
			ImageView iv_photo = new ImageView(activity);
			iv_photo.setPadding(10, 10, 10, 10);
			loader.DisplayImage1(photosList.get(position).getImagesList().get(i).getImage(), iv_photo, 1);
			holder.ll_photos.addView(iv_photo);
			iv_photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
					Intent intent=new Intent(activity, CommentsActivity.class);
					// The bean is looked up when tapped, not when drawn, so it reads the list as
					// it is at that moment; any exception is printed and the tap does nothing
					// further.
					intent.putExtra("photo_id",photosList.get(position).getImagesList().get(index).getId());
					activity.startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			});
			
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_heading;
		LinearLayout ll_photos;
	}
}
