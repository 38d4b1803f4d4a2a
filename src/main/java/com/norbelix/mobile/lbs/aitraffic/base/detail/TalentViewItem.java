/*
 * Row for an expert review entry. The constructor copies the activity's title, image, brief and
 * URL, adding the pguid as a query parameter to the URL. getViewExtras binds the image, the title
 * and a plain-text form of the brief. Tapping the row opens the URL in BrowserFragment when it is
 * non-empty.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.fragment.BrowserFragment;
import com.norbelix.mobile.lbs.aitraffic.view.MaskImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人点评
 * 
 */
public class TalentViewItem extends AbstactListViewItem {
	private String title;
	private String img;
	private String brief;
	private String url;
	private String pguid;
	private ViewExtra photoExtra;
	private ViewExtra reviewExtra;
	private ViewExtra titleExtra;
	
	/**
	 * Uses the pguid stored by the constructor: cmnUrl a?x=1 with pguid p1 gives a?x=1&pguid=p1.
	 * Because & is appended, the base URL needs to carry a query string already.
	 */
	public void setUrl(String cmnUrl)
	{
		url = cmnUrl + "&pguid=" + pguid;
	}

	public TalentViewItem(DefaultListBean.Poi.Detail.MapActivity mapActivity, String pguid, Context context) {
		super(context, true);
		this.pguid = pguid;
		title = mapActivity.getTitle();
		img = mapActivity.getImg();
		brief = mapActivity.getBrief();
		url = mapActivity.getUrl() + "&pguid=" + pguid;
	}

	@Override
	public int getLayoutId() {
		return R.layout.detail_talent_item;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> extras = new ArrayList<ViewExtra>();
		addPhotoExtra(extras);
		addTitleExtra(extras);
		addReviewExtra(extras);
		return extras;
	}

	public void addPhotoExtra(List<ViewExtra> extras) {
		photoExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				loadImage(img, (MaskImageView)view);
			}
		};
		photoExtra.setResId(R.id.talent_photo).setVisible(true);
		extras.add(photoExtra);
	}

	public void addTitleExtra(List<ViewExtra> extras) {
		titleExtra = new ViewExtra() {

			@Override
			public void update(View view) {
				setText(title, view);
			}

		};
		titleExtra.setResId(R.id.talent_title).setVisible(true);
		extras.add(titleExtra);
	}

	public void addReviewExtra(List<ViewExtra> extras) {
		reviewExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				// Html.fromHtml parses the markup and decodes entities, and toString drops the
				// styling spans, so only plain text is shown.
				setText(Html.fromHtml(brief).toString(), view);
			}
		};
		reviewExtra.setResId(R.id.talent_content).setVisible(true);
		extras.add(reviewExtra);
	}

	@Override
	public void onClick() {
		if (!TextUtils.isEmpty(url)) {
			BrowserFragment.jump(null, "BaseFragment", url, null);
		}
	}
	@Override
	public int getViewType()
	{
		return 5;
	}

}
