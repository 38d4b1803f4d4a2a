/*
 * Detail module for a cinema POI's movie listings, shown as one HotMovieView under a title with a
 * seat icon. shouldAddModule filters the detail's movie list in place, keeping only movies that
 * have at least one item. The module appears only if any movies remain.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ModuleTitleView;
import com.norbelix.mobile.lbs.aitraffic.bean.AbstractDataItem;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public class HotMovie extends DetailModule {
    private static String HOT_MOVIE = "选座购票";
    
    public HotMovie(DefaultListBean.Poi poi)
    {
        super(HOT_MOVIE, poi);
    }

    @Override
    public boolean shouldAddModule() {
        if (data == null) {
            return false;
        }
        
        DefaultListBean.Poi detail = (DefaultListBean.Poi) data;
        if (detail.getDetail() == null) {
            return false;
        }

        DefaultListBean.Poi.Detail info = detail.getDetail();
        if (info.getMovies() == null || info.getMovies().isEmpty()) {
            return false;
        }
        
        // The filtered list replaces the bean's list, so later readers, including HotMovieView,
        // see only movies with items. A second call filters an already filtered list and gives the
        // same result.
        List<DefaultListBean.Poi.Detail.HotDetailMovies> movies = new ArrayList<DefaultListBean.Poi.Detail.HotDetailMovies>();
        for (DefaultListBean.Poi.Detail.HotDetailMovies hotDetailMovie : info.getMovies()) {
            if (hotDetailMovie == null || hotDetailMovie.getItems() == null || hotDetailMovie.getItems().isEmpty()) {
                continue;
            }
            movies.add(hotDetailMovie);
        }
        info.setMovies(movies);
        
        return !info.getMovies().isEmpty();
    }
    
    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data,
            Context context) {
        return new HotMovieView((DefaultListBean.Poi)data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(HOT_MOVIE, R.drawable.movie_seat, context);
    }

    @Override
    public String getModuleName() {
        return HOT_MOVIE;
    }

    @Override
    public Object getModuleData() {
        if (shouldAddModule()) {
            // Unlike the dish and highlight modules this returns the whole Poi, which
            // createContentView casts back to Poi.
            return data;
        } else {
            return null;
        }
    }
}
