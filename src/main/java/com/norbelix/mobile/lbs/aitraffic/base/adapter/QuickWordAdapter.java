/*
 * Shows each quick word as a single text row. Recycled rows reuse a ViewHolder kept in the view's
 * tag, and items come from the BaseListAdapter parent through getItem. Only the word text is
 * displayed; the type field is not read here.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;

public class QuickWordAdapter extends BaseListAdapter<QuickWordAdapter.QuickWord> {
	
	public static class QuickWord{
		public String word;
		public int type;
	}

	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        QuickWord word = getItem(position);

		ViewHolder viewHolder = null;
		// A new row gets its holder built and stored in the tag once, so findViewById runs only
		// when a row is inflated and never on reuse.
		if(convertView == null){
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.quick_item,null);
			viewHolder.quick_word = (TextView) convertView.findViewById(R.id.quick_word);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
        viewHolder.quick_word.setText(word.word);
		
		return convertView;
	}

	public class ViewHolder {
		public View quick_tag;
		public TextView quick_word;
	}
}
