/*
 * Adds a coupon-poster list module to a POI detail page, drawn from detail.promotion.posters.
 * shouldAddModule walks poi, detail, promotion and posters in turn. It succeeds only if at least
 * one poster is non-null and not out of date by Utils.outOfDate against Utils.getNowDate.
 * getModuleData runs that check, then builds the same filtered list again to return it. Each kept
 * poster becomes a PosterViewItem, and saveContextInfo hands a poster to the DetailAdapter.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail.modules;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.base.adapter.DetailAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.detail.AbstactListViewItem;
import com.norbelix.mobile.lbs.aitraffic.base.detail.PosterViewItem;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PosterList extends DetailListModule {

    private static String POSTER_MODULE = "优惠券";


    public PosterList(DefaultListBean.Poi data, List<String> jsonPaths) {
        super(POSTER_MODULE, data, jsonPaths);
    }

    @Override
    public int needExpandSize() {
        return 3;
    }

    @Override
    public AbstactListViewItem createItemView(AbstractDataItem data, int position, Context context) {
        return new PosterViewItem((DefaultListBean.Poi.Detail.Promotion.Poster) data, position, context);
    }

    @Override
    public String getModuleName() {
        return POSTER_MODULE;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(POSTER_MODULE,context);
    }

    @Override
    public boolean shouldAddModule() {
        if (this.data == null) {
            return false;
        }
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        if (poi.getDetail() == null) {
            return false;
        }
        DefaultListBean.Poi.Detail detail = poi.getDetail();
        DefaultListBean.Poi.Detail.Promotion promotion = detail.getPromotion();
        if (promotion == null) {
            return false;
        }
        if (isListEmpty(promotion.getPosters())) {
            return false;
        }

        // For example, posters [null, P1 that outOfDate reports as past, P2 still running] keep
        // only P2, so the module is added. With [null, P1], nothing is kept and it is not added.
        List<DefaultListBean.Poi.Detail.Promotion.Poster> posters = new ArrayList();
        for (DefaultListBean.Poi.Detail.Promotion.Poster p : promotion.getPosters()) {
            if (p == null) {
                continue;
            }
            if (!Utils.outOfDate(p.getEnd_date(), Utils.getNowDate())) {
                posters.add(p);
            }
        }
        return !posters.isEmpty();
    }

    @Override
    public Object getModuleData() {
        if (shouldAddModule()) {
            DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
            // Returns only the posters that are not null and whose end date is not past.
            List<DefaultListBean.Poi.Detail.Promotion.Poster> posters = new ArrayList();
            // getDetail and getPromotion are non-null here because shouldAddModule has just
            // checked them.
            for (DefaultListBean.Poi.Detail.Promotion.Poster p : poi.getDetail().getPromotion().getPosters()) {
                if (p != null && !Utils.outOfDate(p.getEnd_date(), Utils.getNowDate())) {
                    posters.add(p);
                }
            }
            return posters;
        } else {
            return null;
        }
    }

    @Override
    public void saveContextInfo(Object context, Object data) {
        // context must be the DetailAdapter and data a Poster; either cast throws
        // ClassCastException otherwise.
        DetailAdapter adapter = (DetailAdapter) context;
        DefaultListBean.Poi.Detail.Promotion.Poster poster = (DefaultListBean.Poi.Detail.Promotion.Poster) data;
        adapter.addPoster(poster);
    }
}
