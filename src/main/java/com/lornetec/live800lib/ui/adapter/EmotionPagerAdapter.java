/*
 * Serves a fixed list of prebuilt views as ViewPager pages, adding a page's view to the container
 * when it is instantiated and removing it when it is destroyed; the view itself serves as the page
 * key.
 */
package com.lornetec.live800lib.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class EmotionPagerAdapter extends PagerAdapter {

	ArrayList<View> list;
	Context context;

	public EmotionPagerAdapter(ArrayList<View> list, Context context) {
		this.list = list;
		this.context = context;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position));

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A View can have only one parent, so any earlier parent is detached first; otherwise
		// addView would throw.
		ViewGroup parent = (ViewGroup) list.get(position).getParent();
		if (parent != null) {
			parent.removeView(list.get(position));
		}
		container.addView(list.get(position));
		return list.get(position);
	}

}
