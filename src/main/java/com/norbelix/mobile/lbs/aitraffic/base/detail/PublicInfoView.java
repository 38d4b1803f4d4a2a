/*
 * Renders a public-activity entry with a title and a link. The title is run through Html.fromHtml
 * and shown as plain text. The detail view and the whole layout both call forwardUrl with the same
 * url when tapped, and both report consumeEvent as true.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public class PublicInfoView extends AbstactListViewItem {

	public String title;

	public String url;

	private ViewExtra titleExtra;

	private ViewExtra detailExtra;

	private ViewExtra layoutExtra;

	public PublicInfoView(DefaultListBean.Poi.Detail.MapActivity activity, Context context) {
		super(context);
		this.title = activity.getTitle();
		this.url = activity.getUrl();
		setViewParams();
	}

	@Override
	public int getLayoutId() {
		return R.layout.detail_public_info;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> results = new ArrayList<ViewExtra>();
		addTitleExtra(results);
		addDetailExtra(results);
		addLayoutExtra(results);
		return results;
	}

	public void addTitleExtra(List<ViewExtra> results) {
		titleExtra = new ViewExtra() {

			@Override
			public void update(View view) {
				// fromHtml removes markup and decodes entities before toString, so tags in the
				// title are never shown literally.
				setText(Html.fromHtml(title).toString(), view);
			}
		};
		titleExtra.setResId(R.id.public_info).setVisible(true);

		results.add(titleExtra);
	}

	public void addDetailExtra(List<ViewExtra> results) {
		// This extra does not override update; it leaves the view's content as laid out and only
		// handles its click.
		detailExtra = new ViewExtra() {
			@Override
			public void onClick(View view) {
				forwardUrl(url);
			}

			@Override
			public boolean consumeEvent() {
				return true;
			}

		};
		detailExtra.setResId(R.id.public_info_detail).setVisible(true);
		results.add(detailExtra);
	}

	public void addLayoutExtra(List<ViewExtra> results) {
		layoutExtra = new ViewExtra() {
			@Override
			public void onClick(View view) {
				forwardUrl(url);
			}

			@Override
			public boolean consumeEvent() {
				return true;
			}
		};
		layoutExtra.setResId(R.id.public_info_layout).setVisible(true);
		results.add(layoutExtra);
	}

	@Override
	public int getViewType() {
		return 17;
	}

}
