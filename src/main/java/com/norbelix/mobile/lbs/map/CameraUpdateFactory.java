package com.norbelix.mobile.lbs.map;

import android.graphics.Point;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

public class CameraUpdateFactory {
    /**
     * 地图经纬度位置更新
     * @param latLng {@link LatLng} 地图中心的地理坐标
     * @return CU {@link CameraUpdate}
     */
    public static CameraUpdate newLatLng(LatLng latLng){
        // A null argument gives null instead of an update, so callers must check the result.
        if(null==latLng){
            return null;
        }
        CameraUpdate cu=new CameraUpdate();
        cu.center=latLng;
        return cu;
    }

    /**
     * 地图更新到地图南北东西的范围内
     * @param latLngBounds {@link LatLngBounds} 地图南北东西的边界范围
     * @return CU {@link CameraUpdate}
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds latLngBounds) {
        if(null==latLngBounds){
            return null;
        }
        CameraUpdate cu=new CameraUpdate();
        cu.bounds= latLngBounds;
        return cu;
    }

    /**
     * Returns a CameraUpdate instance to move the camera as defined by a target zoom level, bearing and tilt.
     *
     * @param cameraPosition
     * @return CU {@link CameraUpdate}
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if(null==cameraPosition){
            return null;
        }
        CameraUpdate cu=new CameraUpdate();
        // Only target, overlook (as pitch), rotate and zoom are copied; targetRotate and targetZoom
        // are ignored.
        cu.center=new LatLng(cameraPosition.targetLat,cameraPosition.targetLng);
        cu.pitch=cameraPosition.overlook;
        cu.rotation=cameraPosition.rotate;
        cu.zoom=cameraPosition.zoom;
        return cu;
    }

    /**
     * 放大或缩小
     *
     * @param amount 缩放级别增量，amount>0是放大，如果amount<0是缩小
     * @return CU
     */
    public static CameraUpdate zoomBy(float amount) {
        // A relative change: only zoomDelta is set, so zoomIn() equals zoomBy(1) and zoomOut()
        // equals zoomBy(-1).
        CameraUpdate cu=new CameraUpdate();
        cu.zoomDelta=amount;
        return cu;
    }

    /**
     * 以屏幕上的点更新地图
     *
     * @param focus 屏幕位置点
     * @return CU
     */
    public static CameraUpdate zoomBy(Point focus) {
        if(null==focus){
            return null;
        }
        CameraUpdate cu=new CameraUpdate();
        // Only offsetX and offsetY are set, the same fields that scrollBy fills with pixel offsets.
        cu.offsetX=focus.x;
        cu.offsetY=focus.y;
        return cu;
    }

    /**
     * 地图更新到指定的缩放级别和焦点左右
     *
     * @param amount 缩放级别
     * @param focus  焦点
     * @return CU
     */
    public static CameraUpdate zoomBy(float amount, Point focus) {
        if(null==focus){
            return null;
        }
        CameraUpdate cu=new CameraUpdate();
        // Here amount goes into zoom, an absolute level, not into zoomDelta as in zoomBy(float).
        cu.zoom=amount;
        cu.offsetX=focus.x;
        cu.offsetY=focus.y;
        return cu;
    }

    /**
     * 更新到指定地地图中心和缩放级别
     *
     * @param latLng {@link LatLng} 指定的地图中心
     * @param zoom   指定的缩放级别
     * @return CU
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // The update is created before the null check; a null latLng still gives null.
        CameraUpdate cu=new CameraUpdate();
        if(null==latLng){
            return null;
        }
        cu.center = latLng;
        cu.zoom = zoom;
        return cu;
    }

    /**
     * 以地图当前显示的地图中心为原点通过屏幕位移设定的像素量,平移地图
     * @param xPixel x像素
     * @param yPixel y像素
     * @return CU
     */
    public static CameraUpdate scrollBy(int xPixel, int yPixel){
        CameraUpdate cu=new CameraUpdate();
        // Offsets go into offsetX/offsetY, the fields the zoomBy overloads use for a focus point.
        cu.offsetX=xPixel;
        cu.offsetY=yPixel;
        return cu;
    }

    /**
     * 放大一个级别
     *
     * @return CU
     */
    public static CameraUpdate zoomIn() {
        CameraUpdate cu=new CameraUpdate();
        cu.zoomDelta=1;
        return cu;
    }

    /**
     * 缩小一个级别
     *
     * @return CU
     */
    public static CameraUpdate zoomOut() {
        CameraUpdate cu=new CameraUpdate();
        cu.zoomDelta=-1;
        return cu;
    }

    /**
     * 缩放到指定级别
     *
     * @param zoom 缩放级别
     * @return CU
     */
    public static CameraUpdate zoomTo(float zoom) {
        CameraUpdate cu=new CameraUpdate();
        cu.zoom=zoom;
        return cu;
    }
}
