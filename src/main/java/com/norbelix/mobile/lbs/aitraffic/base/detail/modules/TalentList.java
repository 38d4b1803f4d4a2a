/*
 * Builds a detail-page section from the Poi's map activities whose type is exactly TALENT_TYPE.
 * shouldAddModule walks the detail's map_activity list, skips null entries and entries of any
 * other type, and stores the matches in talents. getModuleData runs that filter again on each call
 * and returns talents or null.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.TalentViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public  class TalentList extends DetailListModule {
	
	
	private List<DefaultListBean.Poi.Detail.MapActivity> talents;
	public static String TALENT_TYPE = "article";
	
	public static String TALENT_MODULE="达人评价";
	public TalentList(DefaultListBean.Poi bean, List<String> fromtag) {
		super(TALENT_MODULE,bean, fromtag);
	}

	@Override
	public boolean shouldAddModule() {
		if (data == null)
			return false;
		DefaultListBean.Poi poi=(DefaultListBean.Poi)data;
		if (poi.getDetail() == null)
			return false;
		DefaultListBean.Poi.Detail detail = poi.getDetail();
		if (detail.getMap_activity() == null)
			return false;
		if (isListEmpty(detail.getMap_activity()))
			return false;
		
		// keep only activities of the talent type
		List<DefaultListBean.Poi.Detail.MapActivity> rs=new ArrayList<DefaultListBean.Poi.Detail.MapActivity>();
		for (DefaultListBean.Poi.Detail.MapActivity ma:detail.getMap_activity()){
			if (ma==null)
				continue;
			if (ma.getType()==null)
				continue;
			// The comparison is case-sensitive and exact, so a type of "Article" or "article " is
			// dropped.
			if (!ma.getType().equals(TALENT_TYPE))
				continue;
			rs.add(ma);
		}
		if (rs.isEmpty())
			return false;
		
		talents=rs;

		return true;
	}

	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data,
			int position, Context context) {
		// Each row gets the activity together with the owning Poi's pguid, which is read from this
		// module's data rather than from the row item.
		return new TalentViewItem((DefaultListBean.Poi.Detail.MapActivity)data,((DefaultListBean.Poi)this.data).getPguid(),context);
	}

	@Override
	public AbstactListViewItem createTitleView(Context context) {
		// The title carries only the module name, with no link or count.
		return new ModuleTitleView(TALENT_MODULE,context);
	}
	@Override
	public String getModuleName() {
		
		return TALENT_MODULE;
	}
	
	@Override
	public int needExpandSize() {
		return 3;
	}
	

	@Override
	public Object getModuleData() {
		if (shouldAddModule()){
			return talents;
		}else{
			return null;
		}
	}


}
