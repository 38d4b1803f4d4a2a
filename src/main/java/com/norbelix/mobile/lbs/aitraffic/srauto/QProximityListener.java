/*
 * Watches the device proximity sensor and reports to one ScreenDistListener whether something is
 * near the screen, together with the raw reading. registerListener looks up the sensor once,
 * records its maximum range and subscribes at UI rate; each event stores the latest value, which
 * isNearScreen compares against that maximum. unregisterListener stops events and clears the flag
 * so the next registerListener subscribes again.
 */
package com.norbelix.mobile.lbs.aitraffic.srauto;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norbelix.mobile.lbs.utils.IOUtils;

public class QProximityListener {

    final String Tag = "QProximityListener";

    private Context mContext;
    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    ScreenDistListener mScreenDistListener;
    private boolean mIsSensorListened = false;
    /**
     * Defaults until a sensor is found; with maximum 1.0 and current 0.0, isNearScreen reports
     * near.
     */
    private float mProximityMaxRange = 1.0f;
    private float mProximityCurRange = 0.0f;


    public interface ScreenDistListener {
        void onChanged(boolean isNearScreen, float dist);
    }

    public QProximityListener(Context context) {
        mContext = context;
    }

    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            //检测触发是PROXIMITY的状态改变事件
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // The first value of a proximity event is the distance reading.
                mProximityCurRange = event.values[0];

                if (mScreenDistListener != null) {
                    mScreenDistListener.onChanged(isNearScreen(), mProximityCurRange);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    public void registerListener(ScreenDistListener distListener) {

        // The listener is replaced on every call, even when the sensor is already subscribed or
        // absent.
        mScreenDistListener = distListener;

        if (!mIsSensorListened) {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            // Without a proximity sensor nothing is subscribed and mIsSensorListened stays false,
            // so each later call looks the sensor up again.
            if (mProximitySensor == null) {
                IOUtils.log(Tag, "Error: TYPE_PROXIMITY not found.");
            } else {
                mProximityMaxRange = mProximitySensor.getMaximumRange();

                mSensorManager.registerListener(mSensorListener,
                        mProximitySensor, SensorManager.SENSOR_DELAY_UI);
                mIsSensorListened = true;

                IOUtils.log(Tag, "SUCC: TYPE_PROXIMITY registered.");
            }
        }
    }

    public void unregisterListener() {
        mSensorManager.unregisterListener(mSensorListener, mProximitySensor);
        mIsSensorListened = false;
    }


    /**
     * Near means any reading below the maximum range; with a maximum of 5.0, a reading of 0.0 is
     * near and 5.0 is far.
     */
    public boolean isNearScreen() {
        boolean isProNear = false;
        if (mProximityCurRange < mProximityMaxRange) {
            isProNear = true;
        }
        return isProNear;
    }
}
