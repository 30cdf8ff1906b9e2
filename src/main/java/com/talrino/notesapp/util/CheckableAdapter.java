/*
 * Backs a list view with CheckableItem objects, each shown as a checkbox row whose state is
 * written back to its item. checkAll and uncheckAll change every item and invalidate the list so
 * the rows are rebuilt; getCheckedPositions then reports the checked indices in list order.
 */
package com.talrino.notesapp.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CheckableAdapter extends BaseAdapter {

	private List<CheckableItem> items = new ArrayList<CheckableItem>();	
	protected Context context;

	public CheckableAdapter(Context context) {
		this.context = context;
	}

	public void checkAll() {
		for (CheckableItem item : items) {
			item.setChecked(true);
		}
		notifyDataSetInvalidated();
	}

	/**
	 * Appends without notifying observers.
	 */
	public void addItem(CheckableItem item) {
		items.add(item);
	}

	public void uncheckAll() {
		for (CheckableItem item : items) {
			item.setChecked(false);
		}
		notifyDataSetInvalidated();
	}

	public List<Integer> getCheckedPositions() {
		List<Integer> checked = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isChecked()) {
				checked.add(i);
			}
		}
		return checked;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on every call, bound to the item, so it always shows the item's
		// current state.
		return new CheckableItemView(context, items.get(position));
	}
}
