/*
 * Lists rating options from a list of EvaluateEntily items, each row showing the item's content
 * text and a checked or unchecked icon chosen by isIsclick. Views are found once per inflated row
 * and cached in a ViewHolder tag, and the extra view1 is shown only under the final row.
 */
package com.lornetec.live800lib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornetec.live800lib.live800sdk.data.LIVChaterData;
import com.lornetec.live800lib.ui.entily.EvaluateEntily;
import com.lornetec.live800lib.util.MResource;

import java.util.ArrayList;

/**
 * 显示评价选项列表的适配器
 * 
 */
public class EvaluateAdapter extends BaseAdapter {
	private ArrayList<EvaluateEntily> list = null;
	private Context context = null;
	private ViewHolder viewHolder = null;

	public EvaluateAdapter(ArrayList<EvaluateEntily> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater
					.from(context)
					.inflate(
							MResource.getIdByName(
									LIVChaterData.getInstance().getContext(),
									"layout", "liv_adapter_evaluate_item"),
							null);
			viewHolder.iv = (ImageView) convertView
					.findViewById(MResource.getIdByName(LIVChaterData
							.getInstance().getContext(), "id", "liv_iv"));
			viewHolder.tv = (TextView) convertView
					.findViewById(MResource.getIdByName(LIVChaterData
							.getInstance().getContext(), "id", "liv_tv"));
			viewHolder.view1=convertView.findViewById(MResource.getIdByName(LIVChaterData
							.getInstance().getContext(), "id", "liv_view1"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EvaluateEntily entily = list.get(position);
		viewHolder.tv.setText(entily.getContent());
		// With three items only position 2 shows view1; the explicit GONE branch matters because a
		// recycled row that was last before may be reused at another position.
		if(position==list.size()-1){
			viewHolder.view1.setVisibility(View.VISIBLE);
		}else{
			viewHolder.view1.setVisibility(View.GONE);
		}
		int iconResId;
		// The icon drawable is looked up by name on each bind, so every redraw reflects the
		// entity's flag at that moment.
		if (!entily.isIsclick()) {
			iconResId = MResource.getIdByName(LIVChaterData.getInstance()
					.getContext(), "drawable", "liv_unchecked");
		}else{
			iconResId =MResource.getIdByName(LIVChaterData.getInstance().getContext(), "drawable",
					"liv_selected");
		}
		// The icon is set as the ImageView background, not as its image source.
		viewHolder.iv.setBackgroundResource(iconResId);
		return convertView;
	}

	class ViewHolder {
		public TextView tv = null;
		public ImageView iv = null;
		public View view1=null;
	}
}
