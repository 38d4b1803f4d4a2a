/*
 * Renders a POI's recommended dishes as one list row with an optional three-photo header and a
 * clickable body holding the remaining dishes. The constructor keeps at most 12 dishes, and
 * shouldDisplayHeader decides how they are split. getViewExtras builds the header, the three
 * header cells and the body container, in that order. Clicks on either part open a dish URL
 * through forwardUrl.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.view.MaskImageView;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DishViewItem extends AbstactListViewItem {
    
    public List<DefaultListBean.Poi.Detail.Dish> dishes;
    public String recommend_dish_murl;
    private ViewExtra header;
    private ViewExtra container;
    
    public DishViewItem(DefaultListBean.Poi.Detail dishes, Context context) {
        super(context);
        // Only the first 12 dishes are kept; subList returns a view backed by the bean's list.
        if (dishes.getDishes().size() > 12) {
            this.dishes = dishes.getDishes().subList(0, 12);
        } else {
            this.dishes = dishes.getDishes();
        }
        this.recommend_dish_murl = dishes.recommend_dish_murl;
        setViewParams();
    }

    public boolean shouldDisplayHeader()
    {
        // The header needs at least three dishes, and the first three must all have image URLs;
        // otherwise every dish goes to the body.
        if (dishes == null || dishes.size() < 3) {
            return false;
        }
        
        for (int i = 0; i < 3; i++) {
            if (TextUtils.isEmpty(dishes.get(i).getImg_url())) {
                return false;
            }
        }
        
        return true;
    }
    
    public boolean shouldDisplayBody() {
        if (!shouldDisplayHeader()) {
            return true;
        }
        
        // With the header shown, the body holds the dishes after the third, so exactly three
        // dishes leave it empty and hidden. Example: five dishes whose first three have images
        // give a header of indexes 0 to 2 and a body of 3 and 4.
        if (dishes.size() <= 3) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Body click positions are indexes into this list, which is recomputed on each call from the
     * current header decision.
     */
    public List<DefaultListBean.Poi.Detail.Dish> getDisplayBody()
    {
        if (!shouldDisplayHeader()) {
            return dishes;
        }
        return dishes.subList(3, dishes.size());
    }
    
    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_dish_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> extras = new ArrayList<ViewExtra>();
        addHeaderExtra(extras);
        addHeaderImagesExtra(extras);
        addContainerExtra(extras);
        
        return extras;
    }

    public void addContainerExtra(List<ViewExtra> extras) {
        container = new ViewExtra() {
            @Override
            public void update(View view)
            {
                RangableView recommendView = (RangableView) view;
                // The click position indexes getDisplayBody(), which matches the list passed to
                // setRecommends below in both branches.
                recommendView.setOnItemClickListener(new RangableView.onItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (getDisplayBody() == null) {
                            return;
                        }
                        if (getDisplayBody().get(position) == null) {
                            return;
                        }
                        String url = getDisplayBody().get(position).getUrl();
                        String murl = getDisplayBody().get(position).getM_url();
                        // A non-empty mobile URL is preferred over the dish's plain URL.
                        url = !TextUtils.isEmpty(murl) ? murl : url;
                        forwardUrl(url);
                    }
                });
                
                if (shouldDisplayHeader()) {
                    recommendView.setRecommends(getDisplayBody());
                } else {
                    recommendView.setRecommends(dishes);
                }
                
                recommendView.populate();
            }
        };
        
        // The container's visibility is fixed when the extras are built, from shouldDisplayBody at
        // that moment.
        container.setResId(R.id.detail_dish)
                 .setVisible(shouldDisplayBody());
        
        extras.add(container);
    }

    public void addHeaderExtra(List<ViewExtra> extras) {
        header = new ViewExtra() {
        };
        // The header wrapper only toggles visibility; its three cells are added by
        // addHeaderImagesExtra.
        header.setResId(R.id.dish_header).setVisible(shouldDisplayHeader());

        extras.add(header);
    }
    
    public void addHeaderImagesExtra(List<ViewExtra> extras) {
        // Without a header no cell extras are created; only the header wrapper's visibility is
        // set.
        if (!shouldDisplayHeader()) {
            return;
        }
        
        // The three id arrays are parallel: indexes 0, 1 and 2 address the left, center and right
        // cell's wrapper, photo and title.
        final int[] header_id_array = {
            R.id.dish_leftheader, R.id.dish_centerheader, R.id.dish_rightheader
        };
                
        final int[] header_photo_id_array = {
                R.id.dish_leftimage, R.id.dish_centerimage, R.id.dish_rightimage
           };
        
        final int[] header_title_id_array = {
                R.id.dish_lefttitle, R.id.dish_centertitle, R.id.dish_righttitle
           };
        
        final List<DefaultListBean.Poi.Detail.Dish> recommends = dishes;
        final String dishDetailUrl = recommend_dish_murl;
        // Each of the three header dishes gets a wrapper, a photo and a title extra, so nine
        // extras are added.
        for (int i = 0; i < 3; i++) {
            final DefaultListBean.Poi.Detail.Dish dish = recommends.get(i);
            
            ViewExtra headerExtra = new ViewExtra() {
                @Override
                public void onClick(View v)
                {
                    String url = TextUtils.isEmpty(dish.getM_url()) ? dish.getUrl() : dish.getM_url();
                    // A non-empty recommend_dish_murl overrides the dish's own URL, so every
                    // header cell then opens that same page.
                    url = !StringUtils.isEmpty(dishDetailUrl) ? dishDetailUrl : url;
                    forwardUrl(url);
                }

                @Override
                public boolean consumeEvent() {
                    return true;
                }
            };
            
            headerExtra.setResId(header_id_array[i]).setVisible(true);
            extras.add(headerExtra);
            
            ViewExtra photoExtra = new ViewExtra() {
                @Override
                public void update(View view) {
                    if (dish == null) {
                        return;
                    }
                    loadImage(dish.getImg_url(), (MaskImageView)view);
                }
            };
            photoExtra.setResId(header_photo_id_array[i]).setVisible(true);
            extras.add(photoExtra);
            
            ViewExtra titleExtra = new ViewExtra() {
                @Override
                public void update(View view)
                {
                    if (dish == null) {
                        return;
                    }
                    setText(dish.getName(), view);
                }
            };
            
            titleExtra.setResId(header_title_id_array[i]).setVisible(true); 
            extras.add(titleExtra);
        }
    }
    
    @Override
    public boolean uniqueInContext() {
        return true;
    }
}
