/*
 * Holds one process-wide position record, reached through getInstance: string coordinates, city
 * name, city code and an address title. Getters return an empty string instead of null, and the
 * city-name getter also drops a trailing 市. getLocation_JS and getLocation_JS_withCity turn the
 * shared instance's values into JSON through Gson, using the inner holder classes as the shape of
 * the output. clear resets every field to an empty string.
 */
package com.norbelix.mobile.lbs.aitraffic.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * <p>Singleton holding the agreed position and city.</p>
 */
public class AgreedPosition {
    /**
     * Created eagerly when the class loads; the private constructor keeps outside code from making
     * another.
     */
    private static AgreedPosition aPosition = new AgreedPosition();
    
    private String x;
    private String y;
    private String cityname;
    private String citycode;
    private String addresstitle;
    
    public String getX() {
        if(x == null){
            return "";
        }
        return x;
    }
    public void setX(String x) {
        this.x = x;
    }
    public String getY() {
        if(y == null){
            return "";
        }
        return y;
    }
    public void setY(String y) {
        this.y = y;
    }
    public String getCityname() {
        if(cityname == null){
            return "";
        }
        
        // Strips one trailing 市, so "北京市" becomes "北京". Only the last character is checked, so an
        // input of just "市" becomes an empty string.
        String name = cityname;
        if(!TextUtils.isEmpty(name)){
            char c = name.charAt(name.length()-1);
            if(c == '市'){
                name = name.substring(0, name.length()-1);
            }
        }
        return name;
    }
    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
    public String getCitycode() {
        if(citycode == null){
            return "";
        }
        return citycode;
    }
    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }
    public String getAddresstitle() {
        if(addresstitle == null){
            return "";
        }
        return addresstitle;
    }
    public void setAddresstitle(String addresstitle) {
        this.addresstitle = addresstitle;
    }
    
    private AgreedPosition(){
        
    }
    
    public static AgreedPosition getInstance(){
        return aPosition;
    }
    
    /**
     * Inner, non-static holder whose two public fields Gson writes as the keys x and y.
     */
    public class Latlng{
        public Latlng(String x,String y){
            this.x = x;
            this.y = y;
        }
        
        public String x;
        public String y;
    }
    
    public String getLocation_JS(){
        Gson gson = new Gson();
        // Reads through the singleton and its null-safe getters, so with nothing set the JSON
        // carries two empty strings.
        Latlng jLatlng = new Latlng(aPosition.getX(), aPosition.getY());
        return gson.toJson(jLatlng);
    }
    
    /**
     * Sets empty strings rather than null; callers see the same result either way through the
     * getters.
     */
    public void clear(){
        this.x = "";
        this.y = "";
        this.cityname = "";
        this.citycode = "";
        this.addresstitle = "";
    }
    
    public class LatlngCity{
        public LatlngCity(String x,String y,String city){
            this.x = x;
            this.y = y;
            this.city = city;
        }
        
        public String x;
        public String y;
        public String city;
    }
    
    public String getLocation_JS_withCity(){
        Gson gson = new Gson();
        // The city comes through getCityname, so the JSON carries the name with any trailing 市
        // removed.
        LatlngCity jLatlng = new LatlngCity(aPosition.getX(), aPosition.getY(), aPosition.getCityname());
        return gson.toJson(jLatlng);
    }
}
