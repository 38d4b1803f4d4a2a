/*
 * Turns a flat array of per-lane bit masks and one lit-lane mask into an array of QHLane objects.
 * The constructor trims trailing zero entries, marks each zero-type lane as a bus lane, and marks
 * a lane lit when its mask holds every bit of lightLaneType. isValid then needs at least two
 * lanes, at least one of them lit. The constants are the individual bit values used in those
 * masks.
 */
package com.norbelix.mobile.lbs.navi;

/**
 * 车道信息，不支持车身GPS方向
 *
 */
public class QHLaneInfo {

    //车道类型，十进制
    //bit1:直行车道
    //bit2:右转车道
    //bit3:左转车道
    //bit4:掉头车道
    //bit5:右前方车道
    //bit6:左前方车道
    //bit7:右后方车道
    //bit8:左后方车道
    /**
     * 直行车道
     */
    public static final int kLaneStraight = 0x01;

    /**
     * 右转车道(中国靠右行驶)或左转车道(中国靠左行驶)
     */
    public static final int kLaneRTurn = 0x02;

    /**
     * 掉头车道
     */
    public static final int kLaneUTurn = 0x08;

    /**
     * 左转车道(中国靠右行驶)或右转车道(中国靠左行驶)
     */
    public static final int kLaneLTurn = 0x04;

    /**
     * 左前方车道
     */
    public static final int kLaneLForward = 0x20;

    /**
     * 右前方车道
     */
    public static final int kLaneRForward = 0x10;

    /**
     * 左后方车道
     */
    public static final int kLaneLBack = 0x80;

    /**
     * 右后方车道
     */
    public static final int kLaneRBack = 0x40;

    // 所有车道信息
    private QHLane[] lanes = null;

    // 亮灯车道
    private int  lightLaneType = 0;

    /**
     * 构造函数
     * @param laneTypes
     * @param lightLaneType
     */
    public QHLaneInfo(int[] laneTypes, int lightLaneType) {
        // The mask is stored before the loop, and the loop reads the same value from the
        // parameter.
        setLightLaneType(lightLaneType);
        // 去掉末尾类型为0的车道，全部为0时车道数为0
        int laneNum = 0;
        // Scans from the end for the last nonzero type. Example: {1, 0, 4, 0, 0} gives laneNum 3,
        // keeping the middle zero as a bus lane; an empty array gives 0.
        for(int i = laneTypes.length - 1; i >= 0; --i) {
            if(laneTypes[i] != 0) {
                laneNum = i + 1;
                break;
            }
        }
        lanes = new QHLane[laneNum];
        for(int i = 0; i < laneNum; ++i) {
            int curLaneType = laneTypes[i];
            lanes[i] = new QHLane();
            lanes[i].laneType = curLaneType;
            lanes[i].busLane = (curLaneType == 0) ? true : false; // 公交车道表示为0x00
            // A lane is lit only if it contains every bit of the mask. Mask 0x01 with lane 0x05 is
            // lit; mask 0x05 with lane 0x01 is not; mask 0 lights no lane, and a zero-type lane is
            // never lit.
            lanes[i].light = (lightLaneType == 0) ? false : (((curLaneType & lightLaneType) == lightLaneType)); // 亮灯
        }

    }

    /**
     * 返回第laneId条车道
     * @param laneId
     * @return 无效返回null
     */
    public QHLane getLane(int laneId) {
        // Out-of-range indexes, including negatives, return null instead of throwing.
        if (laneId < 0 || laneId >= lanes.length) {
            return null;
        }
        return lanes[laneId];
    }

    /**
     * 返回车道条数
     * @return
     */
    public int getLaneNum() {
        return lanes.length;
    }

    /**
     * 判断当前是否有有效的车道信息
     * @return
     */
    public boolean isValid() {
        // Zero or one lane is never valid, whatever the lighting.
        if (lanes.length <= 1) {
            return false;
        }
        boolean vaild = false;
        for (int i = 0; i < lanes.length; i++) {
            // Once a lit lane is found the flag stays true; the loop still visits the remaining
            // lanes.
            if (vaild == false) {
                vaild = lanes[i].isLight();
            }
        }
        return vaild;
    }

    /**
     * 返回第n条车道信息
     */
    public static class QHLane {

        /**
         * These private fields are written directly by the QHLaneInfo constructor; QHLane itself
         * has no setters.
         */
        private int laneType   = 0; // 车道类型，不支持车身GPS方向
        private boolean light     = false;  // 是否亮灯，不支持车身GPS方向
        private boolean busLane   = false; // 是否为公交车道，不支持车身GPS方向

        /**
         * 返回车道类型，十进制
         * 1<<0: 直行车道<p>
         * 1<<1: 右转车道<p>
         * 1<<2: 左转车道<p>
         * 1<<3: 掉头车道<p>
         * 1<<4: 右前方车道<p>
         * 1<<5: 左前方车道<p>
         * 1<<6: 右后方车道<p>
         * 1<<7: 左后方车道<p>
         * @return laneType
         */
        public int getLaneType() {
            return laneType;
        }

        /**
         * 判断是否亮灯
         * @return light
         */
        public boolean isLight() {
            return light;
        }

        /**
         * 判断是否为公交车道
         * @return busLane
         */
        public boolean isBusLane() {
            return busLane;
        }
    }

    public int getLightLaneType() {
        return lightLaneType;
    }

    private void setLightLaneType(int lightLaneType) {
        this.lightLaneType = lightLaneType;
    }

}
