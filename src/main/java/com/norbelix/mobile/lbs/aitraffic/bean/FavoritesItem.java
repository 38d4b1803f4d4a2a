/*
 * Represents a saved favorite: identifiers, a point of interest, a date string, an alias and an
 * optional QParkPlace record. QParkPlace is a static nested class carrying a place type, a
 * confidence, a long timestamp, float x and y, a building id and a floor. Its constructor sets all
 * of these at once, and its setters change them one at a time. Every field in both classes is
 * public and also has a plain getter and setter, so both access paths read the same value. Nothing
 * is validated or defaulted, so unset object fields stay null.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import com.norbelix.mobile.lbs.search.SearchResult;

public class FavoritesItem {
    public String id;
    
    public String hash_id;
    
    public SearchResult.PoiInfo poiInfo;
    
    public String poiDate;
    
    public String poiAlias;
    
    /**
     * Static nested, so it can be created without a FavoritesItem. Its only constructor takes all
     * seven values, so every creation must supply them.
     */
    public static class QParkPlace{
        public QParkPlace(int placeType, int confidence, long timestamp, float x, float y, String buildingId, String floor){
            this.placeType = placeType;
            this.confidence = confidence;
            this.timestamp = timestamp;
            this.x = x;
            this.y = y;
            this.buildingId = buildingId;
            this.floor = floor;
        }
        
        public int placeType;
        public int confidence;
        public long timestamp;
        /**
         * Stored as float, so values keep only about seven significant digits; near 116 the gap
         * between adjacent float values is about 0.0000076.
         */
        public float x;
        public float y;
        public String buildingId;
        public String floor;
        public void setPlaceType(int placeType) {
            this.placeType = placeType;
        }
        public int getPlaceType() {
            return placeType;
        }
        public void setConfidence(int confidence) {
            this.confidence = confidence;
        }
        public int getConfidence() {
            return confidence;
        }
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
        public long getTimestamp() {
            return timestamp;
        }
        public void setX(float x) {
            this.x = x;
        }
        public float getX() {
            return x;
        }
        public void setY(float y) {
            this.y = y;
        }
        public float getY() {
            return y;
        }
        public void setBuildingId(String buildingId) {
            this.buildingId = buildingId;
        }
        public String getBuildingId() {
            return buildingId;
        }
        public void setFloor(String floor) {
            this.floor = floor;
        }
        public String getFloor() {
            return floor;
        }
    }
    
    /**
     * Null unless set through setResult or direct assignment.
     */
    public QParkPlace result;
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getId() {
        return this.id;
    }
    
    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }
    
    public String getHash_id() {
        return this.hash_id;
    }
    
    public void setPoiInfo(SearchResult.PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }
    
    public SearchResult.PoiInfo getPoiInfo() {
        return this.poiInfo;
    }
    
    public void setPoiDate(String poiDate) {
        this.poiDate = poiDate;
    }
    
    public String getPoiDate() {
        return this.poiDate;
    }
    
    public void setPoiAlias(String poiAlias) {
        this.poiAlias = poiAlias;
    }
    
    public String getPoiAlias() {
        return this.poiAlias;
    }
    
    public void setResult(QParkPlace result) {
        this.result = result;
    }
    
    public QParkPlace getResult() {
        return this.result;
    }
}
