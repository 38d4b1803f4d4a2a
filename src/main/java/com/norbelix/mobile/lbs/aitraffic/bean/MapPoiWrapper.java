/*
 * Builds MapPoiWrapper objects, and SingleAndDetailInfo objects, from a MapPoi, from a name and
 * position, or from the string map inside a NaviData. Every stored MapPoi passes through
 * setMapPoi. That method makes a fresh MapPoi with newlines stripped from the name, so the wrapper
 * never holds the caller's object. The NaviData builders read fixed keys and convert numbers
 * through StringUtils. If any step throws, they print the stack trace and return null.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import com.norbelix.mobile.lbs.aitraffic.control.NaviData;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.StringUtils;

public class MapPoiWrapper {
    private MapPoi mapPoi;
    private String address;

    public static MapPoiWrapper buildWithMapPoi(MapPoi mapPoi) {
        MapPoiWrapper item = new MapPoiWrapper();
        item.setMapPoi(mapPoi);
        return item;
    }

    public static MapPoiWrapper buildWithMapPoiAndAddress(MapPoi mapPoi,
            String address) {
        MapPoiWrapper item = buildWithMapPoi(mapPoi);
        item.setAddress(address);
        return item;
    }
    
    /**
     * Decodes each value with StringUtils.decodeURL before converting it. A single-POI page with a
     * non-zero specVer gets a MapPoi carrying all version and tile fields. Anything else falls
     * back to a PoiInfo with only pid, name, address and coordinates. Any exception is caught and
     * becomes a null result, for example one raised when values is null.
     */
    public static SingleAndDetailInfo buildSingleInfoWithNaviData(NaviData data,PageType source){
        try{
            String pid = StringUtils.decodeURL(data.values.get("pid"));
            String name =StringUtils.decodeURL(data.values.get("pn"));
            String address = StringUtils.decodeURL(data.values.get("address"));
            // plon goes into dy and plat into dx. LatLng then receives plat first, while the
            // PoiInfo branch stores the plon value in x and the plat value in y.
            double dy = StringUtils.toDouble(StringUtils.decodeURL(data.values.get("plon")));
            double dx = StringUtils.toDouble(StringUtils.decodeURL(data.values.get("plat")));

            int specVer = StringUtils.toInt(StringUtils.decodeURL(data.values.get("specVer")));
            int dataVer = StringUtils.toInt(StringUtils.decodeURL(data.values.get("dataVer")));
            int dataSrc = StringUtils.toInt(StringUtils.decodeURL(data.values.get("dataSrc")));
            int tileId = StringUtils.toInt(StringUtils.decodeURL(data.values.get("tileID")));
            int entityNo = StringUtils.toInt(StringUtils.decodeURL(data.values.get("entityNO")));
            SingleAndDetailInfo info;
            // Both conditions must hold. TYPE_SINGLE_POI with specVer 3 takes the MapPoi branch,
            // while the same page with specVer 0, or any other page type, takes the PoiInfo
            // branch.
            if(source == PageType.TYPE_SINGLE_POI && specVer != 0){
                MapPoi mapPoi = new MapPoi();
                mapPoi.setPosition(new LatLng(dx,dy));
                mapPoi.setName(name);
                mapPoi.setSpecVer(specVer);
                mapPoi.setDataVer(dataVer);
                mapPoi.setDataSrc(dataSrc);
                mapPoi.setTileId(tileId);
                mapPoi.setEntityNO(entityNo);
                info = SingleAndDetailInfo.buildWithMapPoiWrapper(buildWithMapPoiAndAddress(mapPoi,address));
            }else{
                SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                poiInfo.pid = pid;
                poiInfo.name = name;
                poiInfo.address = address;
                poiInfo.x = dy;
                poiInfo.y = dx;
                info = SingleAndDetailInfo.buildSearchInfo(poiInfo,"",source,null);
            }
            return info;

        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Unlike buildSingleInfoWithNaviData, this builder does not URL-decode values and reads the
     * lowercase key datasrc rather than dataSrc. The same NaviData can therefore give different
     * data sources from the two builders. A missing pn makes setMapPoi throw on the null name, so
     * the result is null.
     */
    public static MapPoiWrapper buildWithMapPoiWithNaviData(NaviData data) {
         try {
        String pid = data.values.get("pid");
        String name = data.values.get("pn");
        String address = data.values.get("address");
        int dataSrc = StringUtils.toInt(data.values.get("datasrc"));
        double dy = StringUtils.toDouble(data.values.get("plon"));
        double dx = StringUtils.toDouble(data.values.get("plat"));
        LatLng latlng = new LatLng(dx, dy);
        MapPoi mapPoi = new MapPoi();
        mapPoi.setName(name);
        mapPoi.setDataSrc(dataSrc);
        mapPoi.setPosition(latlng);
        return buildWithMapPoiAndAddress(mapPoi, address);
             }catch (Exception e){
                 e.printStackTrace();
            }
        return null;
    }
    
    public static MapPoiWrapper buildWithNameAndLatLng(String name,LatLng latlng){
        MapPoi mapPoi = new MapPoi();
        mapPoi.setName(name);
        mapPoi.setPosition(latlng);
        return buildWithMapPoi(mapPoi);
    }

    public MapPoi getMapPoi() {
        return mapPoi;
    }

    public MapPoiWrapper setMapPoi(MapPoi mapPoi) {
        // Copies field by field, so only the listed fields survive. A field added to MapPoi must
        // also be copied here or it will be lost. The position object is passed on as getPosition
        // returns it.
        MapPoi mapPoiTemp = new MapPoi();
        mapPoiTemp.setPosition(mapPoi.getPosition());
        // The name must be non-null because replaceAll is called on it. Every \n is removed, so
        // "A\nB" becomes "AB", while \r is kept.
        mapPoiTemp.setName(mapPoi.getName().replaceAll("\n", ""));
        mapPoiTemp.setSpecVer(mapPoi.getSpecVer());
        mapPoiTemp.setDataVer(mapPoi.getDataVer());
        mapPoiTemp.setDataSrc(mapPoi.getDataSrc());
        mapPoiTemp.setTileId(mapPoi.getTileId());
        mapPoiTemp.setEntityNO(mapPoi.getEntityNO());
        this.mapPoi = mapPoiTemp;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public MapPoiWrapper setAddress(String address) {
        this.address = address;
        return this;
    }

}
