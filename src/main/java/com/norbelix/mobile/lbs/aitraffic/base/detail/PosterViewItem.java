/*
 * Shows one promotion poster in a detail list. The constructor copies the title, the start and end
 * dates and the image source from the Poster bean. getViewExtras then returns four ViewExtras, in
 * the order photo, title, start and end, each binding one field to its view id in
 * detail_poster_item. The two date views show the raw date string after the fixed label in
 * startPre or endPre.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.view.MaskImageView;

import java.util.ArrayList;
import java.util.List;

public class PosterViewItem extends AbstactListViewItem {
	private String title;
	private String startDate;
	private String endDate;
	private String url;
	private int index;

	/**
	 * Both labels are public, static and non-final, so reassigning one changes the text for every
	 * poster rendered afterwards.
	 */
	public static String startPre = "开始日期: ";
	public static String endPre = "截止日期: ";
	public static final String APP_URL = "qatlas://home/from=360map";

	private ViewExtra photoExtra;
	private ViewExtra titleExtra;
	private ViewExtra startExtra;
	private ViewExtra endExtra;

	public PosterViewItem(DefaultListBean.Poi.Detail.Promotion.Poster poster, int index, Context context) {
		super(context, true);

		this.title = poster.getTitle();
		this.startDate = poster.getStart_date();
		this.endDate = poster.getEnd_date();
		this.url = poster.getSrc();
		this.index = index;

		setViewParams();
	}

	public String getStartDate() {
		// Plain string concatenation, so a null startDate shows the label followed by the text
		// null; getEndDate behaves the same way.
		return startPre + startDate;
	}

	public String getEndDate() {
		return endPre + endDate;
	}

	@Override
	public int getLayoutId() {
		return R.layout.detail_poster_item;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> results = new ArrayList<ViewExtra>();
		addPhotoExtra(results);
		addTitleExtra(results);
		addStartExtra(results);
		addEndExtra(results);
		return results;
	}

	public void addPhotoExtra(List<ViewExtra> results) {
		// update casts the view to MaskImageView, so the view with id poster_photo must be of that
		// type.
		photoExtra = new ViewExtra() {

			@Override
			public void update(View view) {
				loadImage(url, (MaskImageView) view);
			}
		};
		photoExtra.setResId(R.id.poster_photo).setVisible(true);

		results.add(photoExtra);
	}

	public void addTitleExtra(List<ViewExtra> results) {
		titleExtra = new ViewExtra() {

			@Override
			public void update(View view) {
				setText(title, view);
			}
		};
		titleExtra.setResId(R.id.poster_title).setVisible(true);
		results.add(titleExtra);
	}

	public void addStartExtra(List<ViewExtra> results) {
		startExtra = new ViewExtra() {

			@Override
			public void update(View view) {
				setText(getStartDate(), view);
			}
		};
		startExtra.setResId(R.id.poster_start).setVisible(true);
		results.add(startExtra);
	}

	public void addEndExtra(List<ViewExtra> results) {
		endExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				setText(getEndDate(), view);
			}
		};
		endExtra.setResId(R.id.poster_end).setVisible(true);
		results.add(endExtra);
	}

	@Override
	public int getViewType() {
		return 14;
	}

	/**
	 * Overridden with an empty body, so tapping the poster item itself triggers nothing here.
	 */
	@Override
	public void onClick() {
	}

}
