/*
 * Feeds a GridView of emoticon bitmaps, one cell per Bitmap in the supplied list. getView inflates
 * a cell layout found by name through MResource, sizes it once into a square whose side is the
 * screen width divided by columnsNumber, and keeps the found views in a ViewHolder stored as the
 * view's tag, so recycled cells skip the lookups and only swap the bitmap.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.util.MResource;

import java.util.List;

/**
 * 显示表情网格的适配器
 * 
 */
public class EmotionAdapter extends BaseAdapter {
	private List<Bitmap> list = null;
	private Context context = null;
	private  ViewHolder viewHolder = null;
	/**
	 * Cells per screen row; on a 1080 px wide screen each cell is 1080 / 6 = 180 px square and the
	 * image inside it 180 / 2 = 90 px.
	 */
	private int columnsNumber = 6;

	public EmotionAdapter(List<Bitmap> list, Context context) {
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizing happens only for freshly inflated views; a recycled view already carries the
		// sizes set here, so the else branch just reads the holder back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater
					.from(context)
					.inflate(
							MResource.getIdByName(
									LIVChaterData.getInstance().getContext(),
									"layout", "liv_emtion_gridview_item"),
							null);
			int itemWidth = getScreenWidth(context) / columnsNumber;
			viewHolder.rl = (RelativeLayout) convertView
					.findViewById(MResource.getIdByName(LIVChaterData
							.getInstance().getContext(), "id", "liv_rl"));
			// The cast assumes the relative layout's parent in the inflated layout is a
			// LinearLayout; any other parent type makes this a ClassCastException.
			LinearLayout.LayoutParams rl_params = (LinearLayout.LayoutParams) viewHolder.rl
					.getLayoutParams();
			rl_params.width = itemWidth;
			rl_params.height = itemWidth;
			viewHolder.rl.setLayoutParams(rl_params);
			viewHolder.iv = (ImageView) convertView
					.findViewById(MResource.getIdByName(
							LIVChaterData.getInstance().getContext(), "id",
							"liv_iv"));
			RelativeLayout.LayoutParams iv_params = (RelativeLayout.LayoutParams) viewHolder.iv
					.getLayoutParams();
			iv_params.width = itemWidth / 2;
			iv_params.height = itemWidth / 2;
			viewHolder.iv.setLayoutParams(iv_params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.iv.setImageBitmap(list.get(position));
		return convertView;
	}

	class ViewHolder {
		RelativeLayout rl;
		ImageView iv;
	}
	private int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
