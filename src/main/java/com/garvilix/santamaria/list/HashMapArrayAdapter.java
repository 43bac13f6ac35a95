/*
 * Adapts a list of hash maps to a list view while leaving each row's layout to a callback the
 * caller supplies. Count and items come straight from the list; row views come from the callback.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class HashMapArrayAdapter extends BaseAdapter implements View.OnClickListener {

	ArrayList<HashMap<Object, Object>> mapArray;

	/**
	 * The callback receives the recycled view and must return the row to show for that position.
	 */
	public interface CustomListView {
		public View listLayout(int position, View convertView, ViewGroup parent);
	}

	protected final CustomListView customListViewLayout;

	/**
	 * The list is kept by reference, so changes the caller makes to it show up in getCount and
	 * getItem.
	 */
	public HashMapArrayAdapter(Context context, ArrayList<HashMap<Object, Object>> mapArray, CustomListView customListView) {
		this.mapArray = mapArray;
		customListViewLayout = customListView;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		return customListViewLayout.listLayout(position, contentView, parent);
	}

	@Override
	public int getCount() {
		return mapArray.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mapArray.get(position);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Empties the shared list itself and invalidates the data set.
	 */
	public void clear(){
		mapArray.clear();
		notifyDataSetInvalidated();
	}
}
