/*
 * Builds an ordered list of detail modules for one POI, which callers fetch with getDetailModules.
 * addModules runs a fixed chain of add hooks. Some hooks always add a module, some add one only
 * when the POI carries bus lines or a parking index, and several do nothing here so subclasses can
 * override them. Modules that can expand receive the same expandedModules list object, which
 * addExpandModule and removeExpandModule edit by title.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.Address;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.AllShop;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.Around;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.BookOrder;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.BuslineInfo;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.Card;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.Classify;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.CouponList;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.DetailModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.Feedback;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.MarketPromotion;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ParkingAndExit;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ParkingHistoryModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ParkingInfoModule;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.PosterList;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.PublicInfoList;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.ReviewList;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.TalentList;
import com.norbelix.mobile.lbs.aitraffic.base.detail.modules.Zhoubian;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.FavoritesItem;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDetailSource {
    
    /**
     * Only ever appended to; nothing here clears it, so calling addModules twice on one source
     * yields every module twice.
     */
    protected List<DetailModule> detailModules = new ArrayList<DetailModule>();
    protected List<String> expandedModules = new ArrayList<String>();

    /**
     * The call order fixes the order of entries in detailModules: for example Address always
     * precedes BookOrder, and Feedback, added last, ends the list. addSceneTitle,
     * addMarketPromotion, addAround and addAllShops are not in this chain and add nothing unless
     * called separately.
     */
    public void addModules(DefaultListBean.Poi poi) {
        addNormalTitle(poi);
        addNormalAddress(poi);
        addShopInfo(poi);
        addCommunityService(poi);
        addCommunityInfo(poi);
        addHousePrice(poi);
        addBookOrder(poi);
        addHotMovie(poi);
        addSceneTicket(poi);
        addCoupon(poi);
        addPoster(poi);
        addCard(poi);
        addPublicInfo(poi);
        addDish(poi);
        addHourRoom(poi);
        addBusinessTime(poi);
        addSceneTicketInfo(poi);
        addHighLight(poi);
        addTalent(poi);
        addClassify(poi);
        addReview(poi);
        addBusline(poi);
        addParkingAndExit(poi);
        addParkingPosition(poi);
        addParkingHistory(poi);
        addZhoubian(poi);
        addFeed(poi);
    }

    private void addParkingAndExit(DefaultListBean.Poi poi) {
        // Receives the same expandedModules list object that addExpandModule and
        // removeExpandModule edit.
        detailModules.add(new ParkingAndExit(poi, expandedModules));
    }

    private void addZhoubian(DefaultListBean.Poi poi) {
        detailModules.add(new Zhoubian(poi));
    }

    public List<DetailModule> getDetailModules() {
        return detailModules;
    }

    /**
     * Empty in this class, like the other hooks with no body; a subclass supplies a module by
     * overriding it.
     */
    public void addNormalTitle(DefaultListBean.Poi poi) {
    }

    public void addNormalAddress(DefaultListBean.Poi poi) {
        detailModules.add(new Address(poi));
    }

    public void addShopInfo(DefaultListBean.Poi poi) {
    }

    protected void addHousePrice(DefaultListBean.Poi poi) {
    }

    public void addBookOrder(DefaultListBean.Poi poi) {
        detailModules.add(new BookOrder(poi));
    }

    public void addSceneTitle(DefaultListBean.Poi poi) {

    }

    public void addSceneTicketInfo(DefaultListBean.Poi poi) {

    }

    public void addDish(DefaultListBean.Poi poi) {
    }

    public void addHighLight(DefaultListBean.Poi poi) {
    }

    public void addTalent(DefaultListBean.Poi poi) {
        detailModules.add(new TalentList(poi, expandedModules));
    }

    public void addReview(DefaultListBean.Poi poi) {
        detailModules.add(new ReviewList(poi, expandedModules));
    }

    public void addSceneTicket(DefaultListBean.Poi poi) {

    }

    public void addCoupon(DefaultListBean.Poi poi) {
        detailModules.add(new CouponList(poi, expandedModules));
    }

    public void addPoster(DefaultListBean.Poi poi) {
        detailModules.add(new PosterList(poi, expandedModules));
    }

    public void addMarketPromotion(DefaultListBean.Poi poi) {
        detailModules.add(new MarketPromotion(poi));
    }

    public void addCard(DefaultListBean.Poi poi) {
        detailModules.add(new Card(poi));
    }

    public void addPublicInfo(DefaultListBean.Poi poi) {
        detailModules.add(new PublicInfoList(poi, expandedModules));
    }

    public void addHourRoom(DefaultListBean.Poi poi) {
    }

    protected void addCommunityService(DefaultListBean.Poi poi) {
    }

    protected void addCommunityInfo(DefaultListBean.Poi poi) {
    }

    public void addHotMovie(DefaultListBean.Poi poi) {
    }

    public void addBusinessTime(DefaultListBean.Poi poi) {
    }

    public void addAround(DefaultListBean.Poi poi) {
        detailModules.add(new Around(poi));
    }

    public void addAllShops(DefaultListBean.Poi poi) {
        detailModules.add(new AllShop(poi));
    }

    public void addClassify(DefaultListBean.Poi poi) {
        detailModules.add(new Classify(poi));
    }

    public void addFeed(DefaultListBean.Poi poi) {
        detailModules.add(new Feedback(poi));
    }

    public void addBusline(DefaultListBean.Poi poi) {
        // A null or empty bus-line list adds no module; poi itself must not be null, since it is
        // dereferenced.
        if (poi.getBusline() != null && poi.getBusline().size() > 0) {
            detailModules.add(new BuslineInfo(poi));
        }
    }

    public void addParkingPosition(DefaultListBean.Poi poi) {
        // Only a parkingIndex other than -1 adds the parking module; addParkingHistory applies the
        // same test.
        if (poi.parkingIndex != -1) {
            detailModules.add(new ParkingInfoModule(poi));
        }
    }

    public void addParkingHistory(DefaultListBean.Poi poi) {
        // Adds the history module only if some other parking item lies closer than
        // ParkingHistoryViewItem.BaseDist to the item at parkingIndex. For example, with items 0
        // to 2 and parkingIndex 1, item 1 is compared with 0 and then 2, stopping at the first
        // close one.
        if (poi.parkingIndex != -1) {
            boolean hasHistory = false;
            try {
                FavoritesItem currentItem = poi.parkingItems.get(poi.parkingIndex);
                for (int i = 0; i < poi.parkingItems.size(); i++) {
                    if (i != poi.parkingIndex) {
                        FavoritesItem item = poi.parkingItems.get(i);
                        // Both points are built as LatLng(y, x), so y goes in as the first
                        // argument and x as the second.
                        if (MapUtil.calDistance(new LatLng(currentItem.poiInfo.y,
                                currentItem.poiInfo.x), new LatLng(item.poiInfo.y, item.poiInfo.x))
                                < ParkingHistoryViewItem.BaseDist) {
                            hasHistory = true;
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception, such as an out-of-range parkingIndex or a null poiInfo, ends the
                // scan with hasHistory still false, since the loop breaks as soon as it turns
                // true.
                e.printStackTrace();
            }

            if (hasHistory)
                detailModules.add(new ParkingHistoryModule(poi));
        }
    }

    public void addExpandModule(String title) {
        if (expandedModules != null) {
            // Duplicates are allowed, so a title added twice needs two removals to clear it.
            expandedModules.add(title);
        }
    }

    public void removeExpandModule(String title) {
        if (expandedModules != null) {
            // List.remove(Object) drops only the first equal title and does nothing if the title
            // is absent.
            expandedModules.remove(title);
        }
    }
}
