/*
 * Plain text content row that copies the detail's shop notice when it is built and shows it
 * through a single text extra. It reuses the detail_scene_highlight layout and view id and is
 * always marked visible, even when the notice is empty.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通信息类模块
 * 
 */
public class TextInfoView extends AbstactListViewItem {
	private String info;

	private ViewExtra contentExtra;

	public TextInfoView(DefaultListBean.Poi.Detail detail, Context context) {
		super(context);
		// Read once here, so later changes to the detail do not show in this row.
		info = detail.getShopInform();
		setViewParams();
	}

	@Override
	public int getLayoutId() {
		return R.layout.detail_scene_highlight;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> extras = new ArrayList<ViewExtra>();
		addContentExtra(extras);
		return extras;
	}

	public void addContentExtra(List<ViewExtra> extras) {
		contentExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				setText(info, view);
			}

		};
		contentExtra.setResId(R.id.detail_scene_highlight).setVisible(true);
		extras.add(contentExtra);
	}

	@Override
	public int getViewType()
	{
		return 12;
	}

}
