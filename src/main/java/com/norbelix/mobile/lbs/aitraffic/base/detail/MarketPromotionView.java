/*
 * Detail-list item that shows a promotion's images as a horizontal strip. The constructor turns
 * each image name into two URLs, a full one and a small one, each with its own random host number.
 * getViewExtras creates one extra bound to the list view. Its update call gives that
 * ListRecyclerView a horizontal LinearLayoutManager and a new HorizontalListAdapter, which takes
 * items, layout ids and item URLs from an IData object backed by photos. A click on an item
 * gathers the full URLs of all non-null photos into a ResultListImageBean.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.HorizontalListAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.ResultListImageBean;

import java.util.ArrayList;
import java.util.List;

public class MarketPromotionView extends AbstactListViewItem {
    /**
     * Format string whose first argument is a host number and whose second is the image name.
     */
    private static String PHOTO_URL = "http://p%s.images.example/%s";
    private static String SMALL_PHOTO_URL = "http://p%s.images.example/dr/800_400_/%s";
    /**
     * Built once in the constructor, in image-name order. Positions in the strip index into this
     * list.
     */
    private List<Image> photos;
    private ViewExtra promotionsExtra;


    public MarketPromotionView(DefaultListBean.Poi.Detail.Promotion promotion,Context context) {
        super(context);
        // The name list must not be null. An empty list gives an empty strip.
        List<String> imgs = promotion.getImgNames();
        photos = new ArrayList<Image>();
        for (String img : imgs) {
            Image image = new Image();
            // getRandom10 is called separately for each URL, so the full and small URLs of one
            // image may name different hosts.
            image.originPhoto = String.format(PHOTO_URL, getRandom10(), img);
            image.smallPhoto = String.format(SMALL_PHOTO_URL, getRandom10(), img);
            photos.add(image);
        }
    }

    public int getRandom10() {
        // Math.random() lies in [0,1), so the product truncates to 0..9 and the result is 1..10.
        // For example, 0.57 gives 5 + 1 = 6.
        return (int) (Math.random() * 10) + 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_market_promotion;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> extras = new ArrayList<ViewExtra>();
        addPromotionsExtra(extras);
        return extras;
    }

    public void addPromotionsExtra(List<ViewExtra> extras) {
        // Stored in the field because update reads its resource id through promotionsExtra. Each
        // getViewExtras call replaces it.
        promotionsExtra = new ViewExtra() {
            HorizontalListAdapter.IData iPromotionData = new HorizontalListAdapter.IData() {
                @Override
                public List<? extends Object> getListData() {
                    return photos;
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_promotion_horizontal_list;
                }

                @Override
                public int getImageViewId() {
                    return R.id.horizontal_item_promotion_image;
                }

                @Override
                public int getMaskViewId() {
                    return R.id.horizontal_item_promotion_framelayout;
                }

                @Override
                public String getItemUrl(int position) {
                    // Returns null when the list is empty or the entry at position is null. The
                    // position must be below the list size.
                    if (photos != null && !photos.isEmpty()) {
                        if (photos.get(position) == null) {
                            return null;
                        }
                        return photos.get(position).getSmallPhoto();
                    }
                    return null;
                }

                @Override
                public int getClickedBackgroundResource() {
                    return 0;
                }

                @Override
                public int getEmptyPaddingCount() {
                    return 0;
                }
            };

            @Override
            public void update(View view) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);// 创建布局管理
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                // The view is looked up by the id set on this extra at the end of
                // addPromotionsExtra.
                ListRecyclerView listRecyclerView = (ListRecyclerView) holder.getView(promotionsExtra.getResId());
                listRecyclerView.setLayoutManager(layoutManager);
                // A new layout manager and adapter are made on every update call.
                HorizontalListAdapter horizontalRecyclerViewAdapter = new HorizontalListAdapter(context, iPromotionData);
                listRecyclerView.setAdapter(horizontalRecyclerViewAdapter);
                horizontalRecyclerViewAdapter.setOnItemClickLitener(new HorizontalListAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        if (data == null) {
                            return;
                        }
                        Gson gson = new Gson();
                        ResultListImageBean beans = new ResultListImageBean();
                        try {
                            // Count is the size of photos including null entries, while ids count
                            // only the items actually added, from 0 upward. For example, three
                            // photos with a null in the middle give count 3 and ids 0 and 1.
                            beans.setCount(photos.size());

                            List<ResultListImageBean.ResultListItem> iData = new ArrayList<ResultListImageBean.ResultListItem>();
                            int count = 0;
                            for (Image image : photos) {
                                if (image == null) {
                                    continue;
                                }
                                ResultListImageBean.ResultListItem resultListItem = beans.new ResultListItem();
                                resultListItem.setImg_url(image.getOriginPhoto());
                                resultListItem.setTitle("");
                                resultListItem.setId(String.valueOf(count));
                                iData.add(resultListItem);
                                count++;
                            }
                            beans.setData(iData);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };

        promotionsExtra.setResId(R.id.detail_market_promotion_list).setVisible(true);
        extras.add(promotionsExtra);
    }

    @Override
    public int getViewType() {
        return 18;
    }

    @Override
    public boolean uniqueInContext() {
        return true;
    }

    /**
     * Holds the two URLs of one image. Its fields are set only in the enclosing constructor.
     */
    public class Image {
        String originPhoto;
        String smallPhoto;


        public String getSmallPhoto() {
            return smallPhoto;
        }

        public String getOriginPhoto() {
            return originPhoto;
        }
    }
}
