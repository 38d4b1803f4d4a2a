package com.norbelix.mobile.lbs.map;

import java.util.ArrayList;
import java.util.List;

/**
 * 标注随缩放级别变化的比例，各级别一段
 */
public class MarkerLevelScale {
	final List<MarkerLevelScaleSeg> segs = new ArrayList<MarkerLevelScaleSeg>();

	public void addLevelScaleSeg(MarkerLevelScaleSeg seg) {
		segs.add(seg);
	}
}
