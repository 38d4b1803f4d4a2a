/*
 * Decides whether a place's detail page shows a reviews section, and builds its title and rows.
 * shouldAddModule reads the inherited data as a Poi, keeps only the non-null reviews that have
 * content, and stores them in reviews. getModuleData runs that filter again on each call and
 * returns the stored list or null. createTitleView needs the Poi's detail to be non-null, which is
 * the condition shouldAddModule checks.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.ReviewViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public  class ReviewList extends DetailListModule {
	private List<DefaultListBean.Poi.Detail.Review> reviews;
	public static String REVIEW_MODULE="网友评论";

	public ReviewList(DefaultListBean.Poi bean, List<String> fromtag) {
		super(REVIEW_MODULE,bean, fromtag);
	}
	@Override
	public boolean shouldAddModule() {
		if (data == null)
			return false;
		DefaultListBean.Poi.Detail detail = ((DefaultListBean.Poi)data).getDetail();
		if (detail == null)
			return false;
		
		if (isListEmpty(detail.getReviews()))
			return false;
		
		// keep only reviews that have content
		List<DefaultListBean.Poi.Detail.Review> rs=new ArrayList<DefaultListBean.Poi.Detail.Review>();
		for (DefaultListBean.Poi.Detail.Review r:detail.getReviews()){
			if (r==null||TextUtils.isEmpty(r.getContent()))
				continue;
			rs.add(r);
		}
		
		// A list that holds only null or blank reviews counts as empty, so the section is skipped
		// and reviews keeps whatever value it had before.
		if (rs.isEmpty())
			return false;
		reviews=rs;
		
		return true;
	}

	@Override
	public int maxSize() {
		return 3;
	}
	
	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data,
			int position, Context context) {
		return new ReviewViewItem((DefaultListBean.Poi.Detail.Review)data, "", "", context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		DefaultListBean.Poi.Detail detail=((DefaultListBean.Poi)data).getDetail();
		String url="";
				
		// Uses review_murl when it is non-empty and otherwise falls back to review_url, which may
		// itself be null or empty.
		if(!TextUtils.isEmpty(detail.getReview_murl())){
			url=detail.getReview_murl();
		}else{
			url=detail.getReview_url();
		}

		String suff="";
		int count=detail.review_count;
		// Caps the count shown in the title: 1500 gives "(999+)", 42 gives "(42)" and 0 gives
		// "(0)".
		if (count > 999){
			suff += "(999+)";
		}else{
			suff+="("+count+")";
		}
		String title = REVIEW_MODULE + suff;
		return  new ModuleTitleView(title,url,detail,true,context);
	}

	@Override
	public String getModuleName() {
		return REVIEW_MODULE;
	}

	@Override
	public int needExpandSize() {
		return -1;
	}

	@Override
	public Object getModuleData() {
		if (shouldAddModule()){
			return reviews;
		}else{
			return null;
		}
	}
}
