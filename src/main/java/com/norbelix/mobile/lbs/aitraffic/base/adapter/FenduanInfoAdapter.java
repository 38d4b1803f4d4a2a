/*
 * Feeds a Gallery with route segments that can be scrolled far past the real end: getCount reports
 * the list size times SCALE_NUM, and getItem maps any position back onto the list with a modulo.
 * setFenduanInfos must be called before the adapter is used, as getCount reads the list directly.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.FenduanInfo;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.List;

/**
 * 分段公交站点列表adapter
 */
public class FenduanInfoAdapter extends BaseAdapter {
	/**
	 * Must be set through setFenduanInfos before the first getCount; an empty list makes getCount
	 * return 0, so getItem is never reached.
	 */
	private List<FenduanInfo> fenduanInfos;
	/**
	 * 循环滚动倍数
	 */
	public final static int SCALE_NUM = 10000;
	
	@Override
	public int getCount() {
		// With 3 segments this returns 30000.
		return fenduanInfos.size() * SCALE_NUM;
	}

	@Override
	public Object getItem(int position) {
		// With 3 segments, position 7 gives index 1 and position 30 gives index 0.
		return fenduanInfos.get(position % fenduanInfos.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FenduanInfo fenduanInfo = (FenduanInfo) getItem(position);
		// A passed-in view is reused; a new one is inflated only when none is given.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.routine_detail_item_segment,
					null);
		}

		ImageView imgage = (ImageView) convertView.findViewById(R.id.iv_middle);

		// A resId of 0 clears the image.
		if (fenduanInfo.resId != 0) {
			imgage.setImageResource(fenduanInfo.resId);
			imgage.setVisibility(View.VISIBLE);
		} else {
			imgage.setImageDrawable(null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_middle);
		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertView
				.getResources().getDimension(R.dimen.defaulttextsize));
		textView.setText(fenduanInfo.description);
		// Each page gets a width of screenWidth() minus 2 and a height from toPixel(50f), applied
		// as Gallery layout params.
		int w = DisplayUtils.screenWidth();
		int h = DisplayUtils.toPixel(50f);
		Gallery.LayoutParams l = new Gallery.LayoutParams(w - 2, h);
		convertView.setLayoutParams(l);
		return convertView;
	}

	public List<FenduanInfo> getFenduanInfos() {
		return fenduanInfos;
	}

	public void setFenduanInfos(List<FenduanInfo> fenduanInfos) {
		this.fenduanInfos = fenduanInfos;
	}
}
