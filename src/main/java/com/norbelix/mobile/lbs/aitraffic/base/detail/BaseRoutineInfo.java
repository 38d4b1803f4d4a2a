package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;

/**
 * A planned route's length (metres) and duration (minutes), as QHRouteInfo gives them, and their
 * texts as the route result shows them ("8.3公里", "1小时5分钟").
 */
public class BaseRoutineInfo {
    private int dist;
    private int time;

    public void setDist(int dist) {
        this.dist = dist;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getFormatDist() {
        return MapUtil.getDistInstr3(dist);
    }

    public String getFormatTime() {
        return MapUtil.getTimeInstr(time);
    }
}
