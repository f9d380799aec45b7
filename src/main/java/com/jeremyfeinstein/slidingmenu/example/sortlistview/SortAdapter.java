/*
 * Shows each City's name and, above the first row of each section, a header. getSection puts
 * initCity and loc 1 rows under the location header, hot 1 or more under the hot header, and the
 * rest under their upper-cased firstPy. A header appears wherever a row's section differs from the
 * row before, so the list must already be grouped by section.
 */
package com.jeremyfeinstein.slidingmenu.example.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.example.R;
import com.jeremyfeinstein.slidingmenu.example.city.City;
import com.jeremyfeinstein.slidingmenu.example.helper.DBCacheHelper;

import java.util.List;

/**
 * The city picker's rows, with a header where the section changes: the location row and located
 * cities, the hot cities, then one section per first letter.
 */
public class SortAdapter extends BaseAdapter {
	private final Context mContext;
	private List<City> list;

	public SortAdapter(Context context, List<City> list) {
		mContext = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes to the passed list show
	 * on the next redraw.
	 */
	public void updateListView(List<City> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_item, parent, false);
		}
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		String section = getSection(list.get(position));
		// Each header is worked out by comparing with the row before instead of from stored state,
		// so recycled views get the right header in any scroll order.
		if (position == 0 || !section.equals(getSection(list.get(position - 1)))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(section);
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.title)).setText(list.get(position).getCity());
		return view;
	}

	private String getSection(City city) {
		if (city == DBCacheHelper.initCity || city.getLoc() == 1) {
			return mContext.getString(R.string.header_loc);
		} else if (city.getHot() >= 1) {
			return mContext.getString(R.string.header_hot);
		}
		// Rows outside the location and hot sections need a non-null firstPy, or toUpperCase
		// throws.
		return city.getFirstPy().toUpperCase();
	}

	/** The first row of the letter's section, or -1. */
	public int getPositionForSection(char section) {
		for (int i = 0; i < list.size(); i++) {
			// Only the section's first character is compared: a row with firstPy "bj" has section
			// "BJ" and answers 'B'; the scan is linear and stops at the first match.
			if (getSection(list.get(i)).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
