/*
 * Maps navigation turn codes, lane data and road or turn codes to drawables and instruction text
 * for the guidance UI. The three turn-icon methods share QHNavi.getTurnIcon, which turns distance,
 * road direction and action into one icon code. That code is then resolved either through the
 * fixed table in getTurnResId or by a resource name built for MapUtil. Lane icons are found by
 * building a name from the lane's bit flags. The text methods only map their arguments, and the
 * class holds no state.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;

public class GuideResource {

	/**
	 * Resolves the icon code through the fixed switch table, so any code outside that table gives
	 * 0 rather than a lookup by name.
	 */
	public static int getTurnIconRes(int leftDist, int nextRoadDir,
			int nextAction) {
		int turnIcon = QHNavi.getTurnIcon(leftDist, nextRoadDir, nextAction);
		
		return getTurnResId(turnIcon);
	}

	/**
	 * Uses the same icon code as getTurnIconRes but resolves it by name: code 5, for example, is
	 * looked up through MapUtil under the prefix "navi_icon_" and 5 instead of through the switch
	 * table.
	 */
	public static int getTurnIconRes1(int leftDist, int nextRoadDir,
			int nextAction) {
		int turnIcon = QHNavi.getTurnIcon(leftDist, nextRoadDir, nextAction);

		return MapUtil.getLocalResId("navi_icon_", turnIcon);
	}

	/**
	 * Works like getTurnIconRes1 but looks the same code up under the "fly_navi_icon_" prefix.
	 */
	public static int getTurnIconFlyRes(int leftDist, int nextRoadDir,
			int nextAction) {
		int turnIcon = QHNavi.getTurnIcon(leftDist, nextRoadDir, nextAction);
        return MapUtil.getLocalResId("fly_navi_icon_", turnIcon);
	}
	
	/**
	 * Returns 0 for code 0 and for any code outside 1 to 33, since resId keeps its initial value
	 * when no case matches; callers must treat 0 as no icon. Some codes share a drawable: 9 and 31
	 * both give detail_icon_1, and 19 and 33 both give kicon_underpass.
	 */
	public static int getTurnResId(int turnType) {
		int resId = 0;
		switch (turnType) {
		case 0:
			resId = 0;
			break;
		case 1:
			resId = R.drawable.detail_icon_2;
			break;
		case 2:
			resId = R.drawable.detail_icon_10;
			break;
		case 3:
			resId = R.drawable.detail_icon_30;
			break;
		case 4:
			resId = R.drawable.detail_icon_9l;
			break;
		case 5:
			resId = R.drawable.detail_icon_3;
			break;
		case 6:
			resId = R.drawable.detail_icon_20;
			break;
		case 7:
			resId = R.drawable.detail_icon_40;
			break;
		case 8:
			resId = R.drawable.detail_icon_9r;
			break;
		case 9:
			resId = R.drawable.detail_icon_1;
			break;
		case 10:
			resId = R.drawable.detail_icon_12;
			break;
		case 11:
			resId = R.drawable.detail_icon_22;
			break;
		case 12:
			resId = R.drawable.detail_icon_8;
			break;
		case 13:
			resId = R.drawable.detail_icon_13;
			break;
		case 14:
			resId = R.drawable.detail_icon_23;
			break;
		case 15:
			resId = R.drawable.detail_icon_4;
			break;
		case 16:
			resId = R.drawable.detail_icon_63;
			break;
		case 17:
			resId = R.drawable.detail_icon_60;
			break;
		case 18:
			resId = R.drawable.detail_icon_62;
			break;
		case 19:
			resId = R.drawable.kicon_underpass;
			break;
		case 20:
			resId = R.drawable.detail_icon_61;
			break;
		case 21:
			resId = R.drawable.detail_icon_64;
			break;
		case 22:
			resId = R.drawable.detail_icon_51;
			break;
		case 23:
			resId = R.drawable.detail_icon_52;
			break;
		case 24:
			resId = R.drawable.detail_icon_53;
			break;
		case 25:
			resId = R.drawable.detail_icon_54;
			break;
		case 26:
			resId = R.drawable.detail_icon_55;
			break;
		case 27:
			resId = R.drawable.detail_icon_56;
			break;
		case 28:
			resId = R.drawable.detail_icon_57;
			break;
		case 29:
			resId = R.drawable.detail_icon_58;
			break;
		case 30:
			resId = R.drawable.detail_icon_59;
			break;
		case 31:
			resId = R.drawable.detail_icon_1;
			break;
		case 32:
			resId = R.drawable.kicon_overpass;
			break;
		case 33:
			resId = R.drawable.kicon_underpass;
			break;
		}

		return resId;
	}

	/**
	 * Builds a name from the lane type bits in a fixed order: bit 1 adds "_straight", bit 2 or 16
	 * adds "_right", bit 4 or 32 adds "_left", and bit 8, 64 or 128 adds "_uturn", followed by a
	 * suffix from MapUtil. For example, type 5 (1|4) gives "lane_straight_left" plus the suffix.
	 * Returns null for a null lane or when no resource has the built name.
	 */
	public static Drawable getLaneRes(Context context, QHLaneInfo.QHLane lane,
			QHLaneInfo laneInfo) {
		if (lane == null) {
			return null;
		}

		
		StringBuilder sb = new StringBuilder();
		sb.append("lane");

		// Type 0 has no bits set, so a bus lane of type 0 is drawn as straight; the bit-1 check
		// below cannot add a second "_straight" in that case.
		if (lane.getLaneType() == 0 && lane.isBusLane()) {
			sb.append("_straight");
		}
		boolean canStraight = (lane.getLaneType() & 1) == 1;
		if (canStraight) {
			sb.append("_straight");
		}
		boolean canTurnRight = (lane.getLaneType() & 2) == 2
				|| (lane.getLaneType() & 16) == 16;
		if (canTurnRight) {
			sb.append("_right");
		}
		boolean canTurnLeft = (lane.getLaneType() & 4) == 4
				|| (lane.getLaneType() & 32) == 32;
		if (canTurnLeft) {
			sb.append("_left");
		}
		boolean canUturn = (lane.getLaneType() & 8) == 8
				|| (lane.getLaneType() & 128) == 128
				|| (lane.getLaneType() & 64) == 64;
		if (canUturn) {
			sb.append("_uturn");
		}

		sb.append(MapUtil.getImgSuffex(lane, laneInfo));
		String result = sb.toString();
		// A lane with all four directions collapses to "_all". The replace runs after the suffix
		// is appended but still matches, because the direction part stays contiguous.
		result = result.replace("_straight_right_left_uturn", "_all");

		int resId = MapUtil.getLocalResId(result);
		if (resId == 0) {
			return null;
		}
		return context.getResources().getDrawable(resId);
	}

	/**
	 * Never returns null. Action 20 gives the arrival text; anything else gives "进入" plus the road
	 * name, with a fixed fallback road text when the name is null or empty.
	 */
	public static String getRoadNameInstr4Car(int nextRoadMainAction,
			String roadName) {
		String resStr = null;
		if (nextRoadMainAction == 20) {
			resStr = "到达目的地";
		} else {
			String roadType = roadName;
			if (TextUtils.isEmpty(roadName)) {
				roadType = "普通道路";
			}
			resStr = "进入" + roadType;
		}

		return resStr;
	}
	
	/**
	 * Returns "" for any code not listed, so callers can join it into a text as is. The walking
	 * version differs in the two forward-diagonal phrases and returns null for such a code.
	 */
	public static String getTurnInstr4Car(int turnType){
		String nexTurn = "";

		switch (turnType) {
		case 3:
			nexTurn = "向右前方行驶";
			break;
		case 7:
			nexTurn = "向左前方行驶";
			break;
		case 8:
			nexTurn = "左转";
			break;
		case 2:
			nexTurn = "右转";
			break;
		case 0:
			nexTurn = "调头";
			break;
		case 4:
		case 5:
		case 6:
		case 12:
			nexTurn = "直行";
			break;
		case 11:
		case 14:
			nexTurn = "靠右";
			break;
		case 9:
			nexTurn = "左后转";
			break;
		case 1:
			nexTurn = "右后转";
			break;
		case 10:
		case 13:
			nexTurn = "靠左";
			break;
		default:
			break;
		}
		return nexTurn;
	}
	
	public static String getTurnInstr4Walk(int turnType){
		String nexTurn = null;

		switch (turnType) {
		case 3:
			nexTurn = "向右前方步行";
			break;
		case 7:
			nexTurn = "向左前方步行";
			break;
		case 8:
			nexTurn = "左转";
			break;
		case 2:
			nexTurn = "右转";
			break;
		case 0:
			nexTurn = "调头";
			break;
		case 4:
		case 5:
		case 6:
		case 12:
			nexTurn = "直行";
			break;
		case 11:
		case 14:
			nexTurn = "靠右";
			break;
		case 9:
			nexTurn = "左后转";
			break;
		case 1:
			nexTurn = "右后转";
			break;
		case 10:
		case 13:
			nexTurn = "靠左";
			break;
		default:
			break;
		}
		return nexTurn;
	}
	
	
}
