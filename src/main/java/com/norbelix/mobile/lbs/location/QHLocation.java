/*
 * Extends the platform Location with extra result data: a source type code, a satellite count, a
 * resolved address, a coordinate-type string, indoor details, and activity, place and step values.
 * The address getters all read through the held LocAddress. Each returns null when no address is
 * set, except getAddrStr, which returns an empty string. The copy constructor and set(QHLocation)
 * copy the base fix plus the type, satellite, address, coordinate-type and indoor fields by
 * reference, so both objects share the same address, indoor info and list instances.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.os.Build;

import com.norbelix.mobile.lbs.location.device.LocationLog;
import com.norbelix.mobile.lbs.location.indoor.IndoorLocInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.io.Serializable;
import java.util.List;

public final class QHLocation extends Location implements Serializable {
   private static final long serialVersionUID = -5602154974824949809L;
   /**
    * Holds one of the eLocation_Type_* codes below. It stays 0 (None) until setType is called;
    * isGps compares it with 1.
    */
   private int srType = 0;
   private int satellites;
   private LocAddress address;
   /**
    * Starts as an empty string, so getCoorType returns "" rather than null until setCoorType is
    * called.
    */
   private String coorType = "";
   private IndoorLocInfo indoorLocInfo;
   /**
    * Untyped list of indoor points. hasIndoorInfo needs both this and indoorLocInfo to be
    * non-null.
    */
   private List indoorPoiInfoList;
   private IndoorScene indoorScene;
   private String srActivity = "";
   private String srUserPlace = "";
   private long srStepsnum = 0L;
   /**
    * Codes stored in srType through setType and read back by getType.
    */
   public static final int eLocation_Type_None = 0;
   public static final int eLocation_Type_Gps = 1;
   public static final int eLocation_Type_Wifi = 2;
   public static final int eLocation_Type_Hybrid = 3;
   public static final int eLocation_Type_Cell = 4;
   public static final int eLocation_Type_Other = 5;
   public static final int eLocation_Type_Offline = 6;
   public static final int eLocation_Type_BaseStation = 7;
   public static final int eLocation_Type_IP = 8;
   /**
    * Static and mutable, so every instance shares one value, and getErrorIndoor returns it no
    * matter which instance is asked.
    */
   public static int errorIndoor = 1000;

   /**
    * Starts from the base Location copy, then copies the same extra fields as set(QHLocation); the
    * copied objects are shared rather than cloned.
    */
   public QHLocation(QHLocation location) {
      super(location);
      this.srType = location.srType;
      this.satellites = location.satellites;
      this.address = location.address;
      this.coorType = location.coorType;
      this.indoorLocInfo = location.indoorLocInfo;
      this.indoorPoiInfoList = location.indoorPoiInfoList;
      this.indoorScene = location.indoorScene;
   }

   public QHLocation(String provider) {
      super(provider);
   }

   /**
    * Location.distanceBetween writes the distance in meters to results[0]. A one-element array is
    * enough because bearings are written only when the array is longer.
    */
   public static double getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
      float[] results = new float[1];
      Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
      return (double)results[0];
   }

   /**
    * Sets the wall-clock time to now. The elapsed-realtime setter exists only from API 17, so
    * older devices keep only the wall time. Any Throwable from it is logged, which leaves the wall
    * time already set.
    */
   final void updateTimestamps() {
      this.setTime(System.currentTimeMillis());
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         try {
            this.setElapsedRealtimeNanos(LocationLog.elapsedRealtimeNanos());
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

   }

   public final String getAdcode() {
      return this.address == null?null:this.address.getAdcode();
   }

   public final String getAddrStr() {
      // Unlike the other address getters, this falls back to an empty string, so callers can
      // concatenate it without a null check.
      return this.address == null?"":this.address.getAddrDesc();
   }

   public final LocAddress getAddress() {
      return this.address;
   }

   public final String getCity() {
      return this.address == null?null:this.address.getCity();
   }

   public final String getCoorType() {
      return this.coorType;
   }

   public final String getDistrict() {
      return this.address == null?null:this.address.getDistrict();
   }

   public final int getErrorIndoor() {
      return errorIndoor;
   }

   public final IndoorLocInfo getIndoorLocInfo() {
      return this.indoorLocInfo;
   }

   public final List getIndoorPoiInfoList() {
      return this.indoorPoiInfoList;
   }

   public final IndoorScene getIndoorScene() {
      return this.indoorScene;
   }

   public final String getProvince() {
      return this.address == null?null:this.address.getProvince();
   }

   public final String getSRActivity() {
      return this.srActivity;
   }

   public final long getSRStepsnum() {
      return this.srStepsnum;
   }

   public final String getSRUserPlace() {
      return this.srUserPlace;
   }

   public final int getSatellites() {
      return this.satellites;
   }

   public final String getShortAddr() {
      return this.address == null?null:this.address.getShortAddr();
   }

   public final String getStreet() {
      return this.address == null?null:this.address.getStreet();
   }

   public final String getStreetNumber() {
      return this.address == null?null:this.address.getStreetNumber();
   }

   public final int getType() {
      return this.srType;
   }

   public final boolean hasAddress() {
      return this.address != null;
   }

   public final boolean hasIndoorInfo() {
      // An empty list still counts as indoor info; only null is rejected.
      return this.indoorLocInfo != null && this.indoorPoiInfoList != null;
   }

   public final boolean isGps() {
      // Both checks must pass. A fix typed 1 that came from a provider other than "gps" returns
      // false, and so does a "gps" fix with any other type.
      return this.getType() == eLocation_Type_Gps && "gps".equals(this.getProvider());
   }

   /**
    * Mirrors the copy constructor for an existing object: super.set copies the base fix, then the
    * extra fields are assigned by reference.
    */
   public final void set(QHLocation location) {
      super.set(location);
      this.srType = location.srType;
      this.satellites = location.satellites;
      this.address = location.address;
      this.coorType = location.coorType;
      this.indoorLocInfo = location.indoorLocInfo;
      this.indoorPoiInfoList = location.indoorPoiInfoList;
      this.indoorScene = location.indoorScene;
   }

   public final void setAddress(LocAddress address) {
      this.address = address;
   }

   public final void setCoorType(String coorType) {
      this.coorType = coorType;
   }

   public final void setIndoorLocInfo(IndoorLocInfo indoorLocInfo) {
      this.indoorLocInfo = indoorLocInfo;
   }

   public final void setIndoorPoiInfoList(List indoorPoiInfoList) {
      this.indoorPoiInfoList = indoorPoiInfoList;
   }

   public final void setIndoorScene(IndoorScene indoorScene) {
      this.indoorScene = indoorScene;
   }

   public final void setSRActivity(String activity) {
      this.srActivity = activity;
   }

   public final void setSRStepsnum(long stepsnum) {
      this.srStepsnum = stepsnum;
   }

   public final void setSRUserPlace(String userPlace) {
      this.srUserPlace = userPlace;
   }

   public final void setSatellites(int satellites) {
      this.satellites = satellites;
   }

   public final void setType(int type) {
      this.srType = type;
   }

   @Override
   public final String toString() {
      // Produces, for example, "(<base text>):
      // speed=1.5,accuracy=20.0,lat=...,lng=...,type=1,time=..." with fields in this fixed order.
      StringBuilder builder = (new StringBuilder("(")).append(super.toString()).append("): ");
      builder.append("speed=").append(this.getSpeed()).append(",");
      builder.append("accuracy=").append(this.getAccuracy()).append(",");
      builder.append("lat=").append(this.getLatitude()).append(",");
      builder.append("lng=").append(this.getLongitude()).append(",");
      builder.append("type=").append(this.getType()).append(",");
      builder.append("time=").append(this.getTime()).append("");
      return builder.toString();
   }
}
