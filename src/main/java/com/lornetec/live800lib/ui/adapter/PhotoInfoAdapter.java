/*
 * Backs a grid of local photos, each row showing an image loaded asynchronously by Universal Image
 * Loader from the entity's file path, plus a check mark picked by getIsHave. Both image views are
 * resized on every bind to a square one fifth of the screen width, and the shared
 * DisplayImageOptions built in the constructor apply the same placeholder and caching to every
 * row.
 */
package com.lornetec.live800lib.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.entily.PhotoEntity;
import com.lornetec.live800lib.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 显示本地图片的适配器
 * 
 */
public class PhotoInfoAdapter extends BaseAdapter {
	Context context;
	private ArrayList<PhotoEntity> list = null;
	private DisplayImageOptions options = null;
	/**
	 * Columns per screen width; on a 720 px screen each thumbnail and check icon is 720 / 5 = 144
	 * px square.
	 */
	private int item = 5;

	public PhotoInfoAdapter(ArrayList<PhotoEntity> list, Context context) {
		this.list = list;
		this.context = context;
		// A placeholder drawable shows while loading, results are cached in memory and on disk,
		// and RGB_565 decodes at 2 bytes per pixel, half of ARGB_8888, with no alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable",
						"liv_default_photo")).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = list.get(position).getPath();
		// No holder is kept here, so findViewById runs on every bind, including for recycled
		// views.
		if (convertView == null) {
			convertView = LayoutInflater
					.from(context)
					.inflate(
							MResource.getIdByName(
									LIVChaterData.getInstance().getContext(),
									"layout",
									"liv_activity_photo_info_item"),
							null);
		}
		
		ImageView iv = (ImageView) convertView.findViewById(MResource
				.getIdByName(LIVChaterData.getInstance().getContext(), "id",
						"liv_iv"));

		ImageView pitch_iv = (ImageView) convertView.findViewById(MResource
				.getIdByName(LIVChaterData.getInstance().getContext(), "id",
						"liv_pitch_on_iv"));
		android.view.ViewGroup.LayoutParams param = pitch_iv.getLayoutParams();
		param.width = getScreenWidth(context) / item;
		param.height = getScreenWidth(context) / item;
		pitch_iv.setLayoutParams(param);
		if (list.get(position).getIsHave() == false) {
			pitch_iv.setImageResource(MResource.getIdByName(LIVChaterData
					.getInstance().getContext(), "drawable", "liv_icon_nocheck"));
		} else {
			pitch_iv.setImageResource(MResource.getIdByName(LIVChaterData
					.getInstance().getContext(), "drawable", "liv_icon_check"));
		}
		android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.width = getScreenWidth(context) / item;
		lp.height = getScreenWidth(context) / item;
		iv.setLayoutParams(lp);
		// The tag records which path this ImageView was last bound to.
		iv.setTag(path);
		// The file scheme prefix turns the plain path into a URI the loader accepts; without it a
		// local path is not recognised as a file source.
		ImageLoader.getInstance().displayImage(
				"file://" + list.get(position).getPath(), iv, options);

		return convertView;
	}

	 private int getScreenWidth(Context context) {
	        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics outMetrics = new DisplayMetrics();
	        windowManager.getDefaultDisplay().getMetrics(outMetrics);
	        return outMetrics.widthPixels;
	    }

}
