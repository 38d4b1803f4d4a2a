/*
 * Holds one snapshot of turn-by-turn guidance: the maneuver, distances, road and crossing names,
 * image names, lane data, speed-camera and traffic-sign data, and upcoming highway outlets. The
 * package-private constructor takes flat values and parallel arrays and builds the nested
 * QHLaneInfo, two QHSignInfo objects and a compacted QHighwayOutlet array; the outer class has no
 * setters. genForwardInstruction combines a rounded distance prefix built from crossDist with the
 * maneuver phrase that getTurnInstr picks from turnType and guideType. isHighwayExit compares
 * guideType with constants from QHNavi.
 */
package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 导航引导信息
 *
 */
public class QHGuideInfo {

    /**
     * 左右行车规则，靠右行驶
     */
    public static final int kRightHandTraffic = 0x01;

    /**
     * 左右行车规则，靠左行驶
     */
    public static final int kLeftHandTraffic = 0x02;

    //红绿灯车道类型
    //bit1:直行车道
    //bit2:右转车道(中国靠右行驶)或左转车道(中国靠左行驶)
    //bit3:左转车道(中国靠右行驶)或右转车道(中国靠左行驶)
    //bit4:掉头车道
    //bit5:右前方车道
    //bit6:左前方车道
    //bit7:右后方车道
    //bit8:左后方车道

    /**
     * 车道线辅助信息，未知可信
     */
    public static final int kNoneConfused = 0;

    /**
     * 车道线辅助信息，主路可信
     */
    public static final int kMainRoadConfused = 1;

    /**
     * 车道线辅助信息，辅路可信
     */
    public static final int kSideRoadConfused = 2;

    /**
     * 车道线辅助信息，桥上可信
     */
    public static final int kOnBridgeConfused = 3;

    /**
     * 车道线辅助信息，桥下可信
     */
    public static final int kUnderBridgeConfused = 4;


    private int guideType;          // 引导类型
    private int turnType;           // 转向类型
    private int roadRule;           // 靠左右行车规则，参见kRightHandTraffic等常量
    private int roadConfused;       // 车道线辅助信息，参见kNoneConfused等常量
    private int roundaboutOutlet;   // 环岛第n个出口
    private int nextRoundaboutOutlet;  //下一个环岛的环岛出口
    /**
     * Raw distance in meters; genForwardInstruction rounds it down only when building the spoken
     * text.
     */
    private int crossDist;          // 距离转弯点的距离
    private int targetDist;         // 距离目的地点距离
    private int arrivalTime;        // 预计到达时间，分钟数
    private String curRoadName;     // 当前路名
    private String nextRoadName;    // 下一条路路名
    /**
     * Also returned by getExitName, so both getters give the same string.
     */
    private String strCrossName;    // 路口名称，无路口名为空
    private String signPostText;    // 路牌信息
    private boolean hasGuideImg;    // 是否有引导图
    private String crossImgName;    // 路口放大图
    private String arrowImgName;    // 方向箭头图

    private QHLaneInfo laneInfo;    // 车道信息
    private QHSignInfo electricEye; // 电子眼
    private QHSignInfo trafficSign; // 交通标志牌

    private int maxRoadVelocity;    // 经过道路的限速

    private LatLng exitCoord;       // 出口坐标
    /**
     * Stays null when no outlet entry passes the constructor's filter, never an empty array.
     */
    private QHighwayOutlet[] highwayOutlets;        // 高速路口信息，包括下一个高速路口信息和后续的服务区信息



    /**
     * 构造函数
     * @param guideType
     * @param turnType
     * @param roadRule
     * @param roadConfused
     * @param roundaboutOutlet
     * @param nextRoundaboutOutlet
     * @param crossDist
     * @param targetDist
     * @param arrivalTime
     * @param curRoadName
     * @param nextRoadName
     * @param strCrossName
     * @param signPostText
     * @param hasGuideImg
     * @param crossImgName
     * @param arrowImgName
     * @param laneTypes
     * @param lightLaneType
     * @param electricEyeType
     * @param electricEyeSpeed
     * @param electricEyeDist
     * @param maxRoadVelocity
     * @param eyeX
     * @param eyeY
     * @param exitCoord
     * @param outletNames
     * @param outletDists
     * @param outletTypes
     * @param trafficSignType
     * @param trafficSignSpeed
     * @param trafficSignX
     * @param trafficSignY
     */
    QHGuideInfo(int guideType, int turnType, int roadRule, int roadConfused, int roundaboutOutlet, int nextRoundaboutOutlet,
                int crossDist, int targetDist, int arrivalTime, String curRoadName, String nextRoadName, String strCrossName,
                String signPostText, boolean hasGuideImg, String crossImgName, String arrowImgName,
                int[] laneTypes, int lightLaneType, int electricEyeType, int electricEyeSpeed, int electricEyeDist, int maxRoadVelocity, double eyeX, double eyeY,
                LatLng exitCoord, String[] outletNames, int[] outletDists, int[] outletTypes, int trafficSignType, int trafficSignSpeed, double trafficSignX, double trafficSignY) {
        // These four references start as null. electricEye and trafficSign are always replaced
        // below, while exitCoord and highwayOutlets keep null unless their conditions hold.
        this.electricEye = null;
        this.trafficSign = null;
        this.exitCoord = null;
        this.highwayOutlets = null;
        this.guideType = guideType;
        this.turnType = turnType;
        this.roadRule = roadRule;
        this.roadConfused = roadConfused;
        this.roundaboutOutlet = roundaboutOutlet;
        this.nextRoundaboutOutlet = nextRoundaboutOutlet;
        this.crossDist = crossDist;
        this.targetDist = targetDist;
        this.arrivalTime = arrivalTime;
        this.curRoadName = curRoadName;
        this.nextRoadName = nextRoadName;
        this.strCrossName = strCrossName;
        this.signPostText = signPostText;
        this.hasGuideImg = hasGuideImg;
        this.crossImgName = crossImgName;
        this.arrowImgName = arrowImgName;
        // QHLaneInfo reads laneTypes.length, so a null laneTypes throws here.
        this.laneInfo = new QHLaneInfo(laneTypes, lightLaneType);
        this.electricEye = new QHSignInfo(electricEyeType, electricEyeSpeed, electricEyeDist, eyeX, eyeY);
        // A traffic sign carries no distance, so 0 is passed where the camera passes
        // electricEyeDist.
        this.trafficSign = new QHSignInfo(trafficSignType, trafficSignSpeed, 0, trafficSignX, trafficSignY);
        this.maxRoadVelocity = maxRoadVelocity;
        if (exitCoord != null) {
            // A separate LatLng is built from the argument's coordinates instead of keeping the
            // caller's reference.
            this.exitCoord = new LatLng(exitCoord.latitude, exitCoord.longitude); // 出口坐标
        }
        // First pass counts entries whose distance and type are both nonzero so the array can be
        // sized exactly. outletTypes and outletNames are indexed with the same i, so they must be
        // at least as long as outletDists. Example: dists {1200, 0, 5000} and types {2, 2, 13}
        // count 2.
        int outletCount = 0;
        for (int i = 0; i < outletDists.length; i++) {
            if (outletDists[i] != 0 && outletTypes[i] != 0) {
                outletCount++;
            }
        }
        // With a count of 0 the array is not created, so getHighwayOutlets returns null.
        if (outletCount != 0) {
            this.highwayOutlets = new QHighwayOutlet[outletCount];
            // The array is filled with the qualifying entries of the input arrays, in order.
            int j = 0;
            // Same test as the counting loop; if the two differed, j would overrun the array or
            // leave null slots. With the example above the result is (2, 1200, names[0]) then (13,
            // 5000, names[2]).
            for (int i = 0; i < outletDists.length; i++) {
                if (outletDists[i] != 0 && outletTypes[i] != 0) {
                    this.highwayOutlets[j++] = new QHighwayOutlet(outletTypes[i], outletDists[i], outletNames[i]);
                }
            }
        }
    }


    /**
     * 返回导航语音播报指令
     * @return 示例：前方500米左转，前方左转
     */
    public String genForwardInstruction() {
        // Distances below 50 m, including negative ones, get no distance, only the word for
        // "ahead".
        String forwardStr = "";
        String meterStr;
        if (crossDist >= 50) {
            if (crossDist < 1000) {
                // Integer division truncates to a multiple of 50: 437 gives 400 and 999 gives 950.
                int fiftyMeter = crossDist / 50 * 50; // 距离转向点小于1000m时，调整为50m的整数倍
                meterStr = fiftyMeter + "米";
            } else if (crossDist % 1000 / 100 != 0) {
                meterStr = "" + (crossDist / 1000) + "." + crossDist % 1000 / 100 + "公里";
            } else {
                meterStr = "" + (crossDist / 1000) + "公里";
            }
            forwardStr = "前方" + meterStr;
        } else {
            forwardStr = "前方"; // 距离过短不播报距离
        }
        // Example: crossDist 437 and turnType 8 give the 400 m prefix followed by the left-turn
        // phrase. An unknown turnType adds an empty string, leaving only the prefix.
        String turnInstr = forwardStr + getTurnInstr(guideType, turnType);
        return turnInstr;
    }

    /**
     * 返回当前的引导类型
     * @return
     */
    public int getGuideType() {
        return guideType;
    }

    /**
     * 返回下个路口的行走类型
     * @return
     */
    public int getTurnType() {
        return turnType;
    }

    /**
     * 返回环岛第n条出口
     * @return
     */
    public int getRoundaboutOutlet() {
        return roundaboutOutlet;
    }

    /**
     * 返回下一个环岛的出口
     * @return 下一环岛的第n个出口
     */
    public int getNextRoundaboutOutlet() {
        return nextRoundaboutOutlet;
    }

    /**
     * 返回到达下一个路口距离，单位米
     * @return
     */
    public int getCrossDist() {
        return crossDist;
    }

    /**
     * 返回到目的地距离，单位米
     * @return
     */
    public int getTargetDist() {
        return targetDist;
    }

    /**
     *  返回到达目的地所需时间
     * @return 分钟
     */
    public int getArrivalTime() {
        return arrivalTime;
    }

    /**
     * 返回下一条路的路名
     * @return
     */
    public String getNextRoadName() {
        return nextRoadName;
    }

    /**
     * 返回是否有路口引导图
     * @return
     */
    public boolean hasGuideImg() {
        return hasGuideImg;
    }

    /**
     * 返回路口放大图名称
     * @return
     */
    public String getCrossImgName() {
        return crossImgName;
    }

    /**
     * 返回箭头图名称
     * @return
     */
    public String getArrowImgName() {
        return arrowImgName;
    }

    /**
     * 返回车道线信息
     * @return
     */
    public QHLaneInfo getLaneInfo() {
        // Never null, because the constructor always builds a QHLaneInfo.
        return laneInfo;
    }

    /**
     * 返回电子眼信息
     * @return
     */
    public QHSignInfo getElectricEye() {
        // Never null; the constructor always creates it, even when the type values describe no
        // camera.
        return electricEye;
    }

    /**
     * 返回交通标志牌信息
     * @return
     */
    public QHSignInfo getTrafficSign() {
        // Never null; built from the trafficSign arguments with a distance of 0.
        return trafficSign;
    }

    /**
     * 返回前方路段的最大限速
     * @return
     */
    public int getMaxRoadVelocity() {
        return maxRoadVelocity;
    }

    /**
     * 返回高速路口信息
     * @return
     */
    public QHighwayOutlet[] getHighwayOutlets() {
        // Returns the internal array itself, or null when the constructor kept no outlets.
        return highwayOutlets;
    }

    /**
     * 返回左右行车规则
     * @return
     */
    public int getRoadRule() {
        return roadRule;
    }

    /**
     * 返回路口名
     * @return
     */
    public String getStrCrossName() {
        return strCrossName;
    }

    /**
     * 返回目前所在道路名称
     * @return
     */
    public String getCurRoadName() {
        return curRoadName;
    }

    /**
     * 返回路口实景放大图等辅助信息的可信类型
     * <p>0:常量kNoneConfused    不可信<p>
     * 1:常量kMainRoadConfused 主路可信<p>
     * 2:常量kSideRoadConfused 辅路可信<p>
     * 3:常量kOnBridgeConfused 桥上可信<p>
     * 4:常量kUnderBridgeConfused 桥下可信<p>
     * @return
     */
    public int getRoadConfused() {
        return roadConfused;
    }

    /**
     * 返回出口坐标
     * @return
     */
    public LatLng getExitCoord() {
        // Null when the constructor received a null exitCoord.
        return exitCoord;
    }

    /**
     * 返回出口名称
     * @return
     */
    public String getExitName() {
        return strCrossName;
    }

    /**
     * 判断是否已经进入高速出口
     * @return return true/false
     */
    public boolean isHighwayExit() {
        // Only IC and JCT guide points count as a highway exit.
        return guideType == QHNavi.kGuideIC || guideType == QHNavi.kGuideJCT;
    }

    /**
     * 返回路标牌文字
     * @return return the signPostText
     */
    public String getSignPostText() {
        return signPostText;
    }

    /**
     * 高速路口数据结构
     */
    public class QHighwayOutlet {
        /**
         * 普通出口
         */
        public static final int kOutletNormal   = 2;
        /**
         * 服务区
         */
        public static final int kOutletServiceArea  = 13;

        /**
         * 出口类型
         */
        public int  outletType;
        /**
         * 出口距离前路口距离
         */
        public int  outletDist;
        /**
         * 出口名
         */
        public String outletName;

        /**
         * QHighwayOutlet is an inner class, so each instance keeps a reference to the QHGuideInfo
         * that created it; the constructor is package-private.
         */
        QHighwayOutlet(int outletType, int outletDist, String outletName) {
            this.outletType = outletType;
            this.outletDist = outletDist;
            this.outletName = outletName;
        }
    }


    /**
     * 返回指令的转向信息
     * @param guideType
     * @param turnType
     * @return
     */
    private String getTurnInstr(int guideType, int turnType) {

        // The parameters shadow the fields of the same names, so the result depends only on the
        // arguments. Codes 4, 5 and 6 share one branch that also checks guideType; the remaining
        // codes from 0 to 14 each map to a fixed phrase.
        String instr = null;
        switch (turnType) {
            case 4:
            case 5:
            case 6:{
                // Destination and waypoint wording applies only to codes 4 to 6; other codes
                // ignore guideType.
                if (guideType == QHNavi.kGuideDestination) {
                    instr = "接近目的地";
                } else if (guideType == QHNavi.kGuideWaypoint) {
                    instr = "接近途径点";
                } else {
                    instr = "直行";
                }
            }
                break;

            case 7: {
                instr = "向左前方行驶";
            }
                break;

            case 3: {
                instr = "向右前方行驶";
            }
                break;

            case 8: {
                instr = "左转";
            }
                break;

            case 2: {
                instr = "右转";
            }
                break;

            case 0: {
                instr = "调头";
            }
                break;

            case 9: {
                instr = "向左后方行驶";
            }
                break;

            case 1: {
                instr = "向右后方行驶";
            }
                break;

            case 10: {
                instr = "靠左行驶";
            }
                break;

            case 11: {
                instr = "靠右行驶";
            }
                break;

            case 12: {
                instr = "三岔口走中间道路";
            }
                break;

            case 13: {
                instr = "三叉口走左侧道路";
            }
                break;

            case 14: {
                instr = "三叉口走右侧道路";
            }
                break;

            // Unknown codes give an empty string rather than null, so the concatenation in
            // genForwardInstruction never inserts the text "null".
            default: {
                instr = "";
            }
                break;
        }
        return instr;
    }
}
