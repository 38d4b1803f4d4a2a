/*
 * Holds one road video record with its place, road status, speed, distance, capture time and media
 * URLs, and turns raw numbers into display text for distance, speed and elapsed time. It can be
 * sent through an Android Parcel, with the nested RoadStatus enum parcelled as its own object
 * inside it.
 */
package com.norbelix.mobile.lbs.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class VideoInfoBean implements Parcelable{


    /**
     * Each constant's mValue equals its ordinal, and CREATOR depends on that when it indexes
     * values() with the stored int; renumbering or reordering the constants must keep the two
     * equal.
     */
    public enum RoadStatus implements Parcelable {
        WEIZHI(0),
        CHANGTONG(1),
        HUANXING(2),
        YONGDU(3),
        VERYYONGDU(4);

        private int mValue;

        RoadStatus(int value) {
            this.mValue = value;
        }

        RoadStatus(Parcel parcel) {
            this.mValue = parcel.readInt();
        }


        public static final Creator<RoadStatus> CREATOR = new Creator<RoadStatus>() {

            @Override
            public RoadStatus createFromParcel(Parcel source) {
                return RoadStatus.values()[source.readInt()];
            }

            @Override
            public RoadStatus[] newArray(int size) {
                return new RoadStatus[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.mValue);
        }
    }

    // 距离，米；-1表示未定位
    public int distance = -1;
    // 路名
    public String roadName;
    // 路况
    public RoadStatus roadStatus;
    // 车速 KM/H
    public int speed;
    // 时间，秒
    public long time;
    // 视频url
    public String video_url;
    // 经纬度
    public double lat;
    public double lon;
    // 视频封面url
    public String image_url;
    // 区域
    public String adname;
    // 行车方向
    public String dir;
    public String sn;
    // 得分
    public int score;
    public int video_width;
    public int video_height;

    public int dtype;

    public VideoInfoBean(){
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
     * added at the same place in the other.
     */
    protected VideoInfoBean(Parcel in) {
        this.roadName = in.readString();
        // The class loader lets readParcelable find RoadStatus.CREATOR; a status written as null
        // comes back as null.
        this.roadStatus = in.readParcelable(RoadStatus.class.getClassLoader());
        this.speed = in.readInt();
        this.distance = in.readInt();
        this.time = in.readLong();
        this.video_url = in.readString();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.image_url = in.readString();
        this.adname = in.readString();
        this.dir = in.readString();
        this.sn = in.readString();
        this.score = in.readInt();
    }

    /**
     * Positional constructor; addr goes to roadName and dis to distance.
     */
    public VideoInfoBean(@NonNull String url, double _lat, double _lon,
                         String addr, RoadStatus status, int speed,
                         int dis, long time, String pic, String adname, String dir, String sn, int score) {

        this.roadName = addr;
        this.roadStatus = status;
        this.speed = speed;
        this.distance = dis;
        this.time = time;
        this.video_url = url;
        this.lat = _lat;
        this.lon = _lon;
        this.image_url = pic;
        this.adname = adname;
        this.dir = dir;
        this.sn = sn;
        this.score = score;
    }

    public void setAddr(String addr) {
        this.roadName = addr;
    }

    public void setRoadStatus(RoadStatus status) {
        this.roadStatus = status;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setDistance(int dis) {
        this.distance = dis;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getAddr() {
        return roadName;
    }

    public RoadStatus getRoadStatus() {
        return roadStatus;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Speeds under 5 share one label: 3 gives "<5km/h", 60 gives "60km/h".
     */
    public String getSpeedToString() {
        if (speed < 5) {
            return "<5km/h";
        } else {
            return speed + "km/h";
        }
    }

    public int getDistance() {
        return distance;
    }


    /**
     * Below 1000 whole metres are shown, above that kilometres with one decimal in the default
     * locale, e.g. 1500 gives 1.5公里 and 12345 gives 12.3公里.
     */
    public String getDistanceToString()
    {

        if(distance < 0){
           return "未定位";
        }

        //以米为单位保留整数
        if(distance < 1000) {
            return distance + "米";
        }
        //距离大于1公里
        else{
            return String.format("%.1f公里", (float) distance / 1000.0);
        }

    }

    public long getTime() {
        return time;
    }

    /**
     * time holds epoch seconds; the age is floored to whole minutes, then to hours, days, weeks of
     * 7 days, months of 30 days or years of 365 days by the first range it falls under. Example:
     * 10 days is 14400 minutes, not below 10080, so 14400 / 10080 gives 1周前. A time in the future
     * gives a negative age and lands in the first branch.
     */
    public String getTimeToString() {
        long delta = System.currentTimeMillis()/1000 - time;
        delta = delta/60; //delta从秒换算到分钟

        if(delta < 5) {
            return "刚刚";
        }else if (delta < 60) {
            return (delta + "分钟前");
        } else if (delta < 60*24){ //一天之内
            delta = delta/60;
            return (delta + "小时前");
        } else if (delta < 60*24*7) { //一周之内
            delta = delta/(60*24);
            return (delta + "天前");
        } else if (delta < 60*24*30) {//一月按30天来算
            delta = delta/(60*24*7);
            return (delta + "周前");
        } else if (delta < 60*24*365) { //一年按365天来算
            delta = delta/(60*24*30);
            return (delta + "月前");
        } else {
            delta = delta/(60*24*365);
            return delta + "年前";
        }

    }

    public void setVideo_url(String url) {
        video_url = url;
    }

    public String getVideo_url() {
        return video_url;
    }

    /**
     * Returns the last path segment with its leading slash, e.g. /a/b/c.mp4 gives /c.mp4;
     * video_url must be set.
     */
    public String getKey() {
        int index = video_url.lastIndexOf('/');
        return video_url.substring(index);
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getAdname() {
        return adname;
    }

    public String getDir() {
        return dir;
    }

    public String getSn() {
        return sn;
    }

    public int getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roadName);
        // The enum is written with its class name so readParcelable can find its CREATOR.
        dest.writeParcelable(this.roadStatus, 0);
        dest.writeInt(this.speed);
        dest.writeInt(this.distance);
        dest.writeLong(this.time);
        dest.writeString(this.video_url);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeString(this.image_url);
        dest.writeString(this.adname);
        dest.writeString(this.dir);
        dest.writeString(this.sn);
        dest.writeInt(this.score);
    }

    /**
     * Rebuilds an instance through the protected Parcel constructor.
     */
    public static final Creator<VideoInfoBean> CREATOR = new Creator<VideoInfoBean>() {
        @Override
        public VideoInfoBean createFromParcel(Parcel source) {
            return new VideoInfoBean(source);
        }

        @Override
        public VideoInfoBean[] newArray(int size) {
            return new VideoInfoBean[size];
        }
    };

    /**
     * Lists all fields except video_width, video_height and dtype.
     */
    @Override
    public String toString() {
        return "VideoInfoBean{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", addr='" + roadName + '\'' +
                ", roadStatus=" + roadStatus +
                ", speed=" + speed +
                ", distance=" + distance +
                ", time=" + time +
                ", video_url='" + video_url + '\'' +
                ", image_url='" + image_url + '\'' +
                ", adname='" + adname + '\'' +
                ", dir='" + dir + '\'' +
                ", sn='" + sn + '\'' +
                ", score='" + score + '\'' +
                '}';
    }
}
