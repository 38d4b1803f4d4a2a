/*
 * Base adapter over a list that may be unset (null). Subclasses only supply getView. getCount
 * reports 0 for a null list. Every mutator except addItems does nothing until a list exists. None
 * of them calls notifyDataSetChanged, so callers must do it themselves to refresh the view.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> items;

	public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return getItems() == null ? 0 : getItems().size();
	}

	@Override
	public T getItem(int position) {
		// Returns null when the list is unset or the position is at or past the end.
		if (items != null && position < items.size()) {
			return items.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		// Keeps the caller's list object itself, so later changes the caller makes to it show up
		// here.
		this.items = items;
	}

	public void addItems(List<T> values) {
		if (items == null) {
			items = new ArrayList<T>();
		}

		items.addAll(values);
	}

	public void removeItem(T obj) {
		if (items != null && items.contains(obj)) {
			items.remove(obj);
		}
	}
	public void removeItem(int pos) {
		if (items != null && pos <items.size()) {
			items.remove(pos);
		}
	}

	public void setItem(int pos, T obj) {
		if (items != null && pos < items.size()) {
			items.set(pos, obj);
		}
	}
	
	public void addItem(T obj) {
		if (items != null) {
			items.add(obj);
		}
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Copies into a new list, putting obj just before the element at pos. For example, [a,b,c]
	 * with pos 1 becomes [a,x,b,c]. With pos at or past the end, or an empty list, the contents
	 * stay the same but items becomes a new list.
	 */
	public void insertItem(int pos, T obj) {
		if (items != null) {
			List<T> lst = new ArrayList<T>();
			for (int i = 0; i < items.size(); i++) {
				if (i < pos) {
					lst.add(items.get(i));
				} else if (i == pos) {
					lst.add(obj);
					lst.add(items.get(i));
				} else {
					lst.add(items.get(i));
				}
			}

			items = lst;
		}
	}
}
