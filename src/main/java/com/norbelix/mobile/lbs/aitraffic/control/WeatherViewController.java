/*
 * Shows a small weather card. Between onBeginLayout and onEndLayout it listens to LocationManager;
 * a location that carries an adcode has its coordinates and adcode written into myPoi and is
 * passed to Weather1Utils.parseWeather. The success callback fills in the icon, the car-wash
 * advice and the temperature range, and records the web page URL that a tap opens in
 * BrowserFragment. A new fix triggers a refresh only when calLineDistance puts it more than 2000
 * from the last fix used, and onViewResume replays that last fix.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.fragment.BrowserFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.aitraffic.utils.ResUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.SpatialDistance;
import com.norbelix.mobile.lbs.utils.StringUtils;

public class WeatherViewController extends ViewController<ViewGroup> implements IQHLocationListener {
    public final static String TAG = "WeatherViewController";
    SearchResult.PoiInfo myPoi;
    ImageView weather_img;
    TextView weather_title1;
    TextView weather_title2;
    Context mContext;
    QHLocation mLatestLocation;


    public WeatherViewController() {
        super();
    }

    @Override
    protected void onBeginLayout() {
        // Without a root view nothing is wired, including the location registration.
        if (mainView == null)
            return;
        setOnClickListener(mainView);

        weather_img = (ImageView) mainView.findViewById(R.id.weather_img);
        weather_title1 = (TextView) mainView.findViewById(R.id.weather_title1);
        weather_title2 = (TextView) mainView.findViewById(R.id.weather_title2);
        LocationManager.getInstance().registerObserver(IQHLocationListener.class.getName(), this);

    }

    @Override
    protected void onEndLayout() {
        // Balances the registration in onBeginLayout, so no fixes arrive after the layout ends.
        LocationManager.getInstance().unregisterObserver(IQHLocationListener.class.getName(), this);

    }

    @Override
    public void onViewResume(){
        super.onViewResume();
        // Requests weather again for the last kept fix; before the first fix this does nothing.
        setLocation(mLatestLocation);
    }

    /**
     * Same today-matching search as in Weather1Utils, returning -1 when no entry is dated today.
     */
    private int getCurWeatherIndex(Weather1Utils.Weather1 weather){
        int index=-1;
        String curDate= StringUtils.getDataTime("yyyy-MM-dd");
        for (int i = 0; i < weather.weather.size(); i++) {
            if(TextUtils.equals(weather.weather.get(i).date, curDate)){
                index=i;
                break;
            }
        }
        return index;
    }

    /**
     * Set by createWeatherView and null before the first shown result, in which case a tap passes
     * null to BrowserFragment.jump.
     */
    private String weatherUrl;
    private void setOnClickListener(View view) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserFragment.jump(mHostFragment, mHostFragment.getFragmentTag(), weatherUrl, "天气");

                // A failure in stats reporting is printed and does not undo the jump above.
                try {
                    QLockScreenTrafficManager.getInstance().getStatAgent()
                            .onEvent(mHostFragment.getPageTag(), "weather_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Weather1Utils.Weather1 weatherResult;

    @SuppressLint("UseSparseArrays")
    void createWeatherView(String adcode,Weather1Utils.Weather1 result) {
        try{
        int weatherIndex=getCurWeatherIndex(result);
        if(weatherIndex==-1){
            return;
        }
        weatherUrl = "https://m.map.so.com/weather.html?adcode="+adcode;
        weatherResult=result;


            Weather1Utils.WeatherInfo weatherInfo=weatherResult.weather.get(weatherIndex).info;

            if (weather_img != null) {
                // The icon is the drawable named ic_ plus the realtime weather code, looked up
                // through ResUtils.
                int id = ResUtils.getId("drawable", "ic_" + weatherResult.realtime.weather);
                weather_img.setImageResource(id);
            }
            if (weather_title1 != null) {
                // Checks only the first life entry, searching the car-wash strings through the
                // list's toString form.
                if (weatherResult.life.get(0).info.xiche.toString().contains("不宜洗车")) {
                    weather_title1.setText("不宜洗车");
                } else {
                    weather_title1.setText("适宜洗车");
                }

            }
            if (weather_title2 != null) {
                String temperature_str = "";
                temperature_str += "";
                // Night temperature comes first, then day: night 3 and day 12 give 3~12℃.
                temperature_str += weatherInfo.night.temperature;
                temperature_str += "~";
                temperature_str += weatherInfo.day.temperature;
                temperature_str += "℃";
                weather_title2.setText(temperature_str);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void setLocation(QHLocation location) {
        if (location == null) {
            return;
        }
        // myPoi is reused across fixes, so its fields hold the latest location passed here.
        if (myPoi == null) {
            myPoi = new SearchResult.PoiInfo();
        }
        myPoi.x = location.getLongitude();
        myPoi.y = location.getLatitude();
        // Weather is requested only when the fix has an adcode; Integer.valueOf throws
        // NumberFormatException for a non-numeric one, and nothing here catches it.
        if (location.getAdcode() != null) {
            myPoi.adminCode = Integer.valueOf(location.getAdcode());
            showWeatherView();
        }
    }

    private void showWeatherView(){
        try{
            IOUtils.log(TAG,"showWeatherView------");
            if(myPoi==null){
                IOUtils.log(TAG,"showWeatherView------1111");
                return;
            }
            Weather1Utils.parseWeather(mContext, myPoi, new Weather1Utils.OnCallback() {
                @Override
                public void onSuccess(Weather1Utils.Weather1 result) {
                    IOUtils.log(TAG,"showWeatherView----- onSuccess");
                    if(result==null){
                        return;
                    }
                    // The adcode is read when the result arrives, so it comes from whatever
                    // location myPoi holds at that moment.
                    createWeatherView(""+myPoi.adminCode,result);
                }

                @Override
                public void onFail(String error) {
                    IOUtils.log(TAG,"showWeatherView----- onFail"+error);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveLocation(QHLocation qhLocation) {
        if (qhLocation == null) {
            return;
        }
        // The first fix is wrapped in a new QHLocation. A later fix replaces it only when it is
        // more than 2000 away, so small moves do not fetch the weather again.
        if (mLatestLocation == null) {
            mLatestLocation = new QHLocation(qhLocation);
            setLocation(mLatestLocation);
        } else {
            double disS = SpatialDistance.calLineDistance(mLatestLocation.getLatitude(), mLatestLocation.getLongitude(), qhLocation.getLatitude(), qhLocation.getLongitude());
            if (disS > 2000) {
                mLatestLocation = qhLocation;
                setLocation(mLatestLocation);
            }
        }
    }

    @Override
    public void onLocationError(int i) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }
}
