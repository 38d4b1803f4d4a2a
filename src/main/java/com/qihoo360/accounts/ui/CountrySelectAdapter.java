/*
 * Feeds a country picker list in which country rows are mixed with group-header rows, and
 * implements SectionIndexer for fast scrolling. Each position is drawn as a header or a country
 * row according to the item's isGroup flag. getSections builds the section labels and fills two
 * maps between sections and positions, and the two lookup methods read only those maps.
 */
package com.qihoo360.accounts.ui;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectAdapter extends BaseAdapter implements SectionIndexer {
	
	/**
	 * Both maps are created in getSections; getPositionForSection and getSectionForPosition read
	 * them, so getSections must run first.
	 */
	private SparseIntArray sectionToPosition;
	private SparseIntArray positionToSection;
	
	private Context context;
	private List<Country> countries;
	
	public CountrySelectAdapter(Context context, List<Country> countries){
		this.context = context;
		this.countries = countries;
	}

	@Override
	public int getCount() {
		return countries==null?0:countries.size();
	}

	@Override
	public Country getItem(int position) {
		return countries==null?null:countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(countries == null)
			return null;
		int type = getItemViewType(position);
		if(type == 0)
			return getGroupView(position, convertView, parent);
		return getCountryView(position, convertView, parent);
	}
	
	private View getCountryView(int position, View convertView, ViewGroup parent){
		ViewHolderPair viewHolder;
		if (convertView == null) {
			// Rows are recycled per view type, so a non-null convertView here is always a country
			// row carrying a ViewHolderPair.
			convertView = LayoutInflater.from(context).inflate(R.layout.qihoo_accounts_country_item_view, parent, false);
			viewHolder = new ViewHolderPair();
			viewHolder.firstText = (TextView) convertView.findViewById(R.id.qihoo_accounts_country_name);
			viewHolder.secondText = (TextView) convertView.findViewById(R.id.qihoo_accounts_country_code);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderPair) convertView.getTag();
		}
		Country country = countries.get(position);
		// Name and code are trimmed before display, so neither getter may return null here.
		viewHolder.firstText.setText(country.getCountryName().trim());
		viewHolder.secondText.setText(country.getCountryCode().trim());
		return convertView;
	}
	
	private View getGroupView(int position, View convertView, ViewGroup parent){
		ViewHolderSingle viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.qihoo_accounts_country_group_item_view, parent, false);
			viewHolder = new ViewHolderSingle();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.qihoo_accounts_country_group_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderSingle) convertView.getTag();
		}
		Country country = countries.get(position);
		viewHolder.textView.setText(country.getGroupName());
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a group header and 1 a country row, matching the two types from
		// getViewTypeCount; a null list reports 0.
		return countries==null?0:countries.get(position).isGroup()?0:1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getPositionForSection(int section) {
		// SparseIntArray.get returns 0 for a missing key, so an unknown section or position maps
		// to the first entry.
		return sectionToPosition.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return positionToSection.get(position);
	}
	
	/**
	 * Only the first non-null list is kept; once countries is set, later calls are ignored.
	 */
	public void setCountries(List<Country> countries) {
		if (this.countries == null) {
			this.countries = countries;
		}
	}

	@Override
	public Object[] getSections() {
		sectionToPosition = new SparseIntArray();
		positionToSection = new SparseIntArray();
        int count = getCount();
        
        List<String> sections = new ArrayList<String>();
        sections.add(ResourceReadUtils.getString(context, R.string.qihoo_accounts_select_country_common));
        // Section 0 is the common label from resources and starts at position 0; the group name of
        // item 0 is never read.
        sectionToPosition.put(0, 0);
        positionToSection.put(0 ,0);
        for (int i = 1; i < count; i++) {

            String letter = getItem(i).getGroupName();
            int section = sections.size() - 1;
            // A new section starts whenever an item's group name differs from the last label. For
            // example, group names A, A, B at positions 1 to 3 start section 1 at position 1 and
            // section 2 at position 3, and position 2 stays in section 1. This relies on items
            // being ordered by group.
            if (sections.get(section) != null && !sections.get(section).equals(letter)) {
                sections.add(letter);
                section++;
                sectionToPosition.put(section, i);
            }
            positionToSection.put(i, section);

        }
        return sections.toArray(new String[sections.size()]);
	}
}
