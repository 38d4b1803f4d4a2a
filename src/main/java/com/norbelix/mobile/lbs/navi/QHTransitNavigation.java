/*
 * Gives step-by-step guidance along a transit route made of walk, transit and driving segments.
 * startNavigation resets all per-run state, matches the route's first point and reports the first
 * guidance. updatePosition then matches each position fix through QHTransitRouteMatch and moves
 * the int state held in NavState between routing, matched, off-route, yaw-timeout,
 * near-destination and idle. On a match, onRouting fills a QHTransitGuideInfo through the fill
 * method for the matched segment type, which works out remaining distances and stations from
 * polyline lengths and route totals and plays voice prompts, each kept from repeating by a
 * PromptPos record. All output goes through the guide listener, so with no listener set nothing is
 * reported.
 */
package com.norbelix.mobile.lbs.navi;

import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHTransitRouteMatch.QHMatchedResult;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHTransitSegment.QHTransitItem;
import com.norbelix.mobile.lbs.transit.QHTransitSegment.QHWalkItem;
import com.norbelix.mobile.lbs.transit.QHTransitStation;
import com.norbelix.mobile.lbs.transit.QHWalkSegment;

import java.util.List;

final class QHTransitNavigation {

  /**
   * Current NavState constant; updatePosition switches on it, and onRouting may move it to
   * OFF_ROUTE or NEAR_DEST.
   */
  private int state = NavState.IDLE;

  /**
   * Counts consecutive failed matches while off route; it is reset to 0 on each entry to OFF_ROUTE
   * and decides when YAW_TIMEOUT is reached.
   */
  private int yawCount = 0;

  /**
   * Only tested for null in playText; prompts are dropped while it is null.
   */
  private QHNavi navi = null;

  /**
   * Route being followed; null means no navigation, and updatePosition then returns at once.
   */
  private QHTransitRoute route = null;

  private IQTransitGuideListener guideListener = null;

  // route match result when navigating
  private int matchedSegPos = -1;

  /**
   * Distance to destination from the last guide info sent to the listener, or -1 before any was
   * sent; onRouting uses it to drop updates whose distance grew.
   */
  private int lastDistToDest = -1;

  // record segment index of last text played to avoid repeating
  private PromptPos walkPromptPos = new PromptPos();

  /**
   * Last walk-start prompt played, kept apart from walkPromptPos so that a start prompt and an end
   * prompt on the same walk item don't block each other.
   */
  private PromptPos walkStartPromptPos = new PromptPos();

  /**
   * Last transit prompt played; only the latest one is kept, so the near prompt and the arrival
   * prompt for one ride each play once, one after the other.
   */
  private PromptPos transitPromptPos = new PromptPos();

  QHTransitNavigation(QHNavi navi) {
    this.navi = navi;
  }

  public final void setGuideListener(IQTransitGuideListener listener) {
    this.guideListener = listener;
  }

  /**
   * Must be called before updatePosition does anything, since route stays null until it is set
   * here; all match and prompt records are reset so a new route starts with no stale prompts.
   */
  public final void startNavigation(QHTransitRoute route) {
    if (QHAppFactory.debug && route == null) {
      Log.d("QHTransitNavigation", "route == null");
    }

    this.route = route;
    state = NavState.ROUTING;
    yawCount = 0;
    matchedSegPos = -1;
    lastDistToDest = -1;
    transitPromptPos.set(-1, -1, PromptPos.PromptType.kUnkown);
    walkPromptPos.set(-1, -1, PromptPos.PromptType.kUnkown);
    walkStartPromptPos.set(-1, -1, PromptPos.PromptType.kUnkown);

    // Picks the point used for the first match: the first point of the first walk polyline, else
    // the first transit item's departure station, else the route start. The do-while(false) lets
    // each success break out, and a walk item with an empty polyline falls through to the transit
    // check.
    LatLng onPt = null;
    if (null == route) {
      onPt = null;
    } else do {
      List<QHTransitSegment> segs = route.getSegmentList();
      if (segs.size() > 0) {
        QHTransitSegment firstSeg = segs.get(0);
        QHWalkItem walkItem = firstSeg.getWalk();
        if (walkItem != null) {
          List<QHWalkSegment> wsegs = walkItem.getWalkRoute().getSegmentList();
          if (wsegs.size() > 0) {
            QHWalkSegment wseg = wsegs.get(0);
            List<LatLng> pts = wseg.getPolyline();
            if (pts.size() > 0) {
              onPt = pts.get(0);
              break; // break if success
            }
          }
        }

        List<QHTransitItem> tli = firstSeg.getTransit();
        if (tli.size() != 0) {
          onPt = tli.get(0).getDepartureStation().getStationPoint();
          break; // break if success
        }
      }

      onPt = route.getStart();
    } while (false);

    // get match result from starting point of first segment
    QHMatchedResult matchedResult
              = QHTransitRouteMatch.matchRoute(onPt, 0f, 0f, this.route, matchedSegPos);

    if (QHAppFactory.debug) {
      Log.d("QHTransitNavigation", "startNavigation");
    }

    // Calls onRouting straight away rather than waiting for a fix, so the listener gets guidance,
    // or the state turns OFF_ROUTE, before the first updatePosition.
    onRouting(matchedResult);
  }

  /**
   * Clears the route so later updatePosition calls return early; the other records are left for
   * the next startNavigation to reset.
   */
  public final void stopNavigation() {
    route = null;
    state = NavState.IDLE;
    yawCount = 0;
    transitPromptPos.set(-1, -1, PromptPos.PromptType.kUnkown);
  }

  /**
   * Each fix is matched first; matchedSegPos is only updated on success, so after a miss the last
   * good segment is still passed to the next match.
   */
  public final void updatePosition(LatLng position, float azimuth, float speed) {
    if (route == null) {
      return;
    }

    QHMatchedResult matchedResult
                  = QHTransitRouteMatch.matchRoute(position, azimuth, speed, route, matchedSegPos);

    if (matchedResult != null) {
      matchedSegPos = matchedResult.segPos;
    }

    switch (state) {
      // The first fix after startNavigation only decides MATCHED or OFF_ROUTE; guidance is sent
      // from the next fix onward.
      case NavState.ROUTING: {
        // 若第一次就匹配失败，则状态变成偏离
        if (matchedResult != null) {
          state = NavState.MATCHED;
        } else {
          state = NavState.OFF_ROUTE;
          yawCount = 0;
        }
        break;
      }

      case NavState.MATCHED: {
        // 在路上，更新并播报导航信息
        onRouting(matchedResult);
        break;
      }

      case NavState.OFF_ROUTE: {
        // 失配，计数偏航次数，超过30次进入偏航超时状态
        if (matchedResult != null) {
          state = NavState.MATCHED;
        } else {
          // Post-increment compares the old value: misses one to thirty-one compare 0 to 30, and
          // the thirty-second consecutive miss (comparing 31) moves to YAW_TIMEOUT. The yawing
          // callback still fires on every miss.
          if (yawCount++ > 30) {
            state = NavState.YAW_TIMEOUT;
          }
          if (guideListener != null) {
            guideListener.onTransitYawing(position, azimuth);
          }
        }
        break;
      }

      case NavState.YAW_TIMEOUT: {
        if (matchedResult != null) {
          // A new match only changes the state back to MATCHED; onRouting runs on the following
          // fix.
          state = NavState.MATCHED;
        } else {
          if (guideListener != null) {
            guideListener.onTransitYawing(position, azimuth);
          }
        }
        break;
      }

      // NEAR_DEST was set by onRouting on an earlier fix; this fix plays the arrival text, fires
      // the arrival callback once, and then IDLE ignores further fixes.
      case NavState.NEAR_DEST: {
        playText("到达目的地");
        state = NavState.IDLE;
        if (guideListener != null) {
          guideListener.onTransitArrivedDest();
        }
        break;
      }

      case NavState.IDLE:
        break;

      default:
        break;
    }
  }

  private void onRouting(QHMatchedResult matchedResult) {

    if (QHAppFactory.debug) {
      Log.d("QHTransitNavigation", "onRouting");
    }

    // A failed match here turns the state OFF_ROUTE and starts the miss count from zero.
    if (matchedResult == null) {
      state = NavState.OFF_ROUTE;
      yawCount = 0;
      if (QHAppFactory.debug) {
        Log.d("QHTransitNavigation", "matchedResult == null");
      }
      return;
    }

    QHTransitGuideInfo guideInfo = new QHTransitGuideInfo();
    guideInfo.longitude = matchedResult.longitude;
    guideInfo.latitude = matchedResult.latitude;
    guideInfo.azimuth = matchedResult.azimuth;

    // Segment types not listed leave guideInfo with only position and azimuth filled.
    if (matchedResult.segType == QHMatchedResult.kStepTypeWalk) {
      fillWalkInfo(matchedResult, guideInfo);
    } else if (matchedResult.segType == QHMatchedResult.kStepTypeTransit) {
      fillTransitInfo(matchedResult, guideInfo);
    } else if (matchedResult.segType == QHMatchedResult.kStepTypeDrive) {
      fillDrivingInfo(matchedResult, guideInfo);
    }

    // Checked before the growing-distance filter below, so NEAR_DEST is set even when this update
    // is not sent to the listener.
    if (guideInfo.distToDestination < 35) {
      state = NavState.NEAR_DEST;
    }

    // 若到目的地距离变大，则忽略该次更新
    if (guideInfo.distToDestination > lastDistToDest && lastDistToDest != -1) {
      return;
    }
    lastDistToDest = guideInfo.distToDestination;

    if (guideListener != null) {
      if (QHAppFactory.debug) {
        Log.d("QHTransitNavigation", "onTransitGuideInfoChanged");
      }
      guideListener.onTransitGuideInfoChanged(guideInfo);
    }
  }

  /**
   * Walk matches: distToAction is the rest of the current walk item plus every later walk item in
   * this segment; distToDestination then adds the segment's first transit ride and all later
   * segments. Reads the route fields, so route must be non-null.
   */
  private void fillWalkInfo(QHMatchedResult matchedResult, QHTransitGuideInfo guideInfo) {
    guideInfo.segmentType = 1;

    QHTransitSegment segment = route.getSegmentList().get(matchedResult.segPos);
    if (null != segment) {
      List<QHWalkSegment> segments = segment.getWalk().getWalkRoute().getSegmentList();
      QHWalkSegment wseg = segments.get(matchedResult.segItem);
      List<LatLng> polyline = wseg.getPolyline();
      Double[] distTravelledCurSeg = new Double[] { 0.0 };
      Double[] distToActionCurSeg = new Double[] { 0.0 };
      splitDistance(matchedResult, polyline, distTravelledCurSeg, distToActionCurSeg);

      guideInfo.distToAction = distToActionCurSeg[0].intValue();
      for (int i = matchedResult.segItem + 1; i < segments.size(); ++i) {
        wseg = segments.get(i);
        guideInfo.distToAction += wseg.getDistance();
      }
      guideInfo.distToDestination = guideInfo.distToAction;

      // 到换乘点剩余距离
      if (segment.getTransit().size() > 0) {
        QHTransitItem transitItem = segment.getTransit().get(0);
        // 到换乘点剩余距离
        guideInfo.distToDestination += transitItem.getDistance();
        // 到换乘点剩余站数 -> 到目的地剩余站数
        guideInfo.stationsToDestination += (transitItem.getPassStations().size() + 1);
      }

      // 到目的地的剩余距离
      guideInfo.distToDestination += distanceFrom(matchedResult.segPos + 1);

      // 到目的地的剩余站数
      guideInfo.stationsToDestination += countStationsFrom(matchedResult.segPos + 1);

      // 如果处于换乘段
      if (segment.getTransit().size() > 0) {
        QHTransitItem transitItem = segment.getTransit().get(0);
        QHTransitStation station = transitItem.getDepartureStation();

        // 行走出口
        guideInfo.arrivalName = station.getStationName();
        guideInfo.arrivalPos = station.getStationPoint();

        // 公交名称
        guideInfo.transitName = buildTransitName(segment);

        // Within 30 of the walk's end, announces the ride once per walk item; the text names the
        // ride's arrival station.
        if (guideInfo.distToAction < 30) {
          // 路口行走提示
          PromptPos curPos = new PromptPos(matchedResult.segPos, matchedResult.segItem,
                            PromptPos.PromptType.kWalkEnd);

          if (!walkPromptPos.matches(curPos)) {
            String tmpName = "乘坐" + buildTransitName(segment);
            String boardName = transitItem.getArrivalStation().getStationName();
            playText(tmpName + "到" + boardName + ",请准备上车");

            walkPromptPos.set(matchedResult.segPos, matchedResult.segItem,
                                PromptPos.PromptType.kWalkEnd);
          }
        }

      } else { // 如果是终点
        // A walk with no transit ride is labelled as the destination only when it is the last
        // segment.
        if (matchedResult.segPos == route.getSegmentList().size() - 1) {
          guideInfo.arrivalName = "目的地";
        }
      }

      // 计算路段总距离
      float distOfWalkRoute = segment.getWalk().getWalkRoute().getDistance();
      // Total walk length minus what is left gives the distance walked so far; under 30 means the
      // walk just began. Example: 400 total, 385 left, so 15 walked and the start prompt plays
      // with 385 formatted.
      float distLeftToWalkRoute = distOfWalkRoute - guideInfo.distToAction;

      if (distLeftToWalkRoute < 30) {
        // 路口行走提示
        PromptPos curPos = new PromptPos(matchedResult.segPos, matchedResult.segItem,
                            PromptPos.PromptType.kWalkStart);

        if (!walkStartPromptPos.matches(curPos)) {
          String fmtDist = formatDistance(guideInfo.distToAction);
          String actionName = guideInfo.arrivalName;
          playText("步行" + fmtDist + "到达" + actionName);
          walkStartPromptPos.set(matchedResult.segPos, matchedResult.segItem,
                            PromptPos.PromptType.kWalkStart);
        }
      }
    }
  }

  /**
   * Transit matches: distToAction is what is left of the current ride's polyline up to its arrival
   * station. distToDestination adds only later segments, and stations count the pass stations
   * still ahead plus later rides.
   */
  private void fillTransitInfo(QHMatchedResult matchedResult, QHTransitGuideInfo guideInfo) {
    guideInfo.segmentType = 0;
    QHTransitSegment segment = route.getSegmentList().get(matchedResult.segPos);
    if (null != segment) {
      QHTransitItem transitItem = segment.getTransit().get(matchedResult.segItem);
      QHTransitStation station = transitItem.getArrivalStation();

      List<LatLng> polyline = transitItem.getPolyline();
      Double[] distTravelledCurSeg = new Double[] { 0.0 };
      Double[] distToActionCurSeg = new Double[] { 0.0 };
      splitDistance(matchedResult, polyline, distTravelledCurSeg, distToActionCurSeg);

      guideInfo.distToAction = distToActionCurSeg[0].intValue();

      // 到目的地的剩余距离
      guideInfo.distToDestination = guideInfo.distToAction;
      guideInfo.distToDestination += distanceFrom(matchedResult.segPos + 1);

      // 下一站
      QHTransitStation nextStation = findNextStation(guideInfo.distToAction, transitItem);
      if (nextStation != null) {
        guideInfo.nextStation = nextStation.getStationName();
        guideInfo.nextStationPos = nextStation.getStationPoint();
      } else if (guideInfo.distToAction < 100) {
        guideInfo.nextStation = station.getStationName();
        guideInfo.nextStationPos = station.getStationPoint();
      }

      guideInfo.stationsToAction = countStationsToAction(guideInfo.distToAction, transitItem);

      // 到目的地的剩余站数
      guideInfo.stationsToDestination = guideInfo.stationsToAction
                          + countStationsFrom(matchedResult.segPos + 1);


      // 公交名称
      guideInfo.transitName = buildTransitName(segment);
      // 下车站点
      guideInfo.arrivalName = station.getStationName();
      guideInfo.arrivalPos = station.getStationPoint();

      // 下车位置提示
      if (guideInfo.distToAction < 100) {
        PromptPos curPos = new PromptPos(matchedResult.segPos, matchedResult.segItem,
                                         PromptPos.PromptType.kTransitArrival);
        if (!transitPromptPos.matches(curPos)) {
          String tmpName = guideInfo.arrivalName;
          playText("即将到达" + tmpName + "，请准备下车");
          transitPromptPos.set(matchedResult.segPos, matchedResult.segItem,
                            PromptPos.PromptType.kTransitArrival);
        }
      } else if (guideInfo.distToAction < 500) {
        PromptPos curPos = new PromptPos(matchedResult.segPos, matchedResult.segItem,
                                         PromptPos.PromptType.kTransitNear);
        if (!transitPromptPos.matches(curPos)) {
          String tmpName = guideInfo.arrivalName;
          playText("即将到达" + tmpName + "，请准备下车");
          transitPromptPos.set(matchedResult.segPos, matchedResult.segItem,
                            PromptPos.PromptType.kTransitNear);
        }
      }
    }
  }

  /**
   * Driving matches follow the walk pattern (rest of the current item plus later items, then the
   * first ride and later segments), but they set no stations and play no prompts.
   */
  private void fillDrivingInfo(QHMatchedResult matchedResult, QHTransitGuideInfo guideInfo) {
    guideInfo.segmentType = 2;

    QHTransitSegment segment = route.getSegmentList().get(matchedResult.segPos);
    if (null != segment) {
      List<QHDrivingSegment> segments = segment.getDrivingItem().getDrivingRoute().getSegmentList();
      QHDrivingSegment dseg = segments.get(matchedResult.segItem);
      List<LatLng> polyline = dseg.getPolyline();
      Double[] distTravelledCurSeg = new Double[] { 0.0 };
      Double[] distToActionCurSeg = new Double[] { 0.0 };
      splitDistance(matchedResult, polyline, distTravelledCurSeg, distToActionCurSeg);

      guideInfo.distToAction = distToActionCurSeg[0].intValue();
      for (int i = matchedResult.segItem + 1; i < segments.size(); ++i) {
        dseg = segments.get(i);
        guideInfo.distToAction += dseg.getDistance();
      }
      guideInfo.distToDestination = guideInfo.distToAction;

      // 到换乘点剩余距离
      if (segment.getTransit().size() > 0) {
        QHTransitItem transitItem = segment.getTransit().get(0);
        // 到换乘点剩余距离
        guideInfo.distToDestination += transitItem.getDistance();
      }

      // 到目的地的剩余距离
      guideInfo.distToDestination += distanceFrom(matchedResult.segPos + 1);

      // 如果后面有公交乘坐段
      if (segment.getTransit().size() > 0) {
        QHTransitItem transitItem = segment.getTransit().get(0);
        // 乘车上车点
        guideInfo.arrivalName = transitItem.getDepartureStation().getStationName();

      } else {
        // 如果是终点
        if (matchedResult.segPos == route.getSegmentList().size() - 1) {
          guideInfo.arrivalName = "目的地";
        }
      }
    }
  }

  /**
   * Both navi and the listener must be set, or the text is dropped without notice.
   */
  private void playText(String text) {
    if (null == this.navi) {
      return;
    }

    if (null == this.guideListener) {
      return;
    }

    guideListener.onTransitPlayText(text);
  }

  /**
   * Lazily stores on each pass station its distance left to the ride's arrival station, then
   * returns the first one in list order that lies between the current position and arrival. The
   * departure station is given the full ride distance on each call.
   */
  private QHTransitStation findNextStation(int distToAction, QHTransitItem transitItem) {
    do {
      // deal when transit item
      transitItem.getDepartureStation().setDistanceToArrival(transitItem.getDistance());

      // deal with pass stations
      List<QHTransitStation> pstations = transitItem.getPassStations();
      for (QHTransitStation station : pstations) {
        // A stored nonzero distance is reused. Stations whose projection failed, or whose result
        // was 0, are tried again on the next call, because the value is kept on the station
        // object.
        if (station.getDistanceToArrival() != 0) {
          continue;
        }

        List<LatLng> polyline = transitItem.getPolyline();

        // match pass station on polyline
        Double[] prjLng = new Double[] {0.0}, prjLat = new Double[] {0.0};
        Integer[] prjPos = new Integer[] {0};
        Double[] prjParam = new Double[] {0.0};
        Double[] prjAzimuth = new Double[] {0.0};
        double distance = QHTransitRouteMatch.projectOntoPolyline(polyline,
                              station.getStationPoint().longitude,
                              station.getStationPoint().latitude,
                              prjLng, prjLat, prjPos, prjParam, prjAzimuth);
        // Stations that project 30 or more off the ride's polyline get no distance and so are
        // never picked as the next station.
        if (distance >= 30) {
          continue;
        }

        QHMatchedResult matchedResult = new QHMatchedResult();

        matchedResult.longitude = prjLng[0];
        matchedResult.latitude = prjLat[0];
        matchedResult.azimuth = prjAzimuth[0];
        matchedResult.prjPos = prjPos[0];
        matchedResult.prjParam = prjParam[0];

        Double[] distTravelledCurSeg = new Double[] { 0.0 };
        Double[] distToActionCurSeg = new Double[] { 0.0 };

        splitDistance(matchedResult, polyline, distTravelledCurSeg, distToActionCurSeg);

        station.setDistanceToArrival(distToActionCurSeg[0].intValue());
      }

      for (QHTransitStation station : pstations) {
        double distToArrival = station.getDistanceToArrival();
        // Example: stored distances 1200, 700 and 300 with 900 left gives the 700 station, the
        // first with less distance left than the rider.
        if (distToArrival != 0 && distToAction > distToArrival) {
          return station;
        }
      }

      if (pstations.size() > 0) {
        QHTransitStation lastPassStation = pstations.get(pstations.size() - 1);

        // The rider is past every pass station, so the arrival station comes next; at exactly 0
        // left this returns null.
        if (distToAction > 0 && distToAction <= lastPassStation.getDistanceToArrival()) {
          return transitItem.getArrivalStation();
        }
      }

    } while (false);

    return null;
  }

  /**
   * Counts pass stations with a stored distance smaller than the distance left, plus one for the
   * arrival station. Example: 1200, 700 and 300 with 900 left gives 2 + 1 = 3.
   */
  private static int countStationsToAction(int distToAction, QHTransitItem transitItem) {

    int nStationsToAction = 0;
    List<QHTransitStation> pstations = transitItem.getPassStations();
    for (QHTransitStation station : pstations) {
      double distToArrival = station.getDistanceToArrival();
      if (distToArrival != 0 && distToAction > distToArrival) {
        ++nStationsToAction;
      }
    }
    ++nStationsToAction;

    return nStationsToAction;
  }

  /**
   * Adds the first transit item's pass stations plus its arrival station for each segment from
   * segPos to the end; segments with no transit add nothing.
   */
  private int countStationsFrom(int segPos) {
    int nStationsFrom = 0;
    for (; segPos < route.getSegmentList().size(); ++segPos) {
      QHTransitSegment segment = route.getSegmentList().get(segPos);
      if (segment.getTransit().size() > 0) {
        nStationsFrom += segment.getTransit().get(0).getPassStations().size() + 1;
      }
    }
    return nStationsFrom;
  }

  private static String buildTransitName(QHTransitSegment segment) {
    String transitName = "";
    for (QHTransitItem titem : segment.getTransit()) {
      String name = titem.getName();
      int pos = name.indexOf('(');
      if (pos != -1) {
        name = name.substring(0, pos);
      }
      if (!transitName.isEmpty()) {
        transitName += '/';
      }
      transitName += name;
    }
    return transitName;
  }

  /**
   * Sums the driving route, the walk route and the first transit item for each segment from segPos
   * to the end; a segPos past the last segment gives 0.
   */
  private int distanceFrom(int segPos) {
    int distance = 0;
    for (; segPos < route.getSegmentList().size(); ++segPos) {
      QHTransitSegment segment = route.getSegmentList().get(segPos);
      distance += segment.getDrivingItem().getDrivingRoute().getDistance();
      distance += segment.getWalk().getWalkRoute().getDistance();

      // 公交
      if (segment.getTransit().size() > 0) {
        distance += segment.getTransit().get(0).getDistance();
      }
    }
    return distance;
  }

  /**
   * Returns through single-element arrays. Travelled is the full edges before prjPos plus prjParam
   * of edge prjPos, and the rest is the total minus that, floored at 0. Example: edges 100, 200
   * and 50 with prjPos 1 and prjParam 0.25 give 150 travelled and 200 left.
   */
  private static void splitDistance(QHMatchedResult matchedResult, List<LatLng> polyline,
              Double[] distTravelledCurSeg, Double[] distToActionCurSeg) {
    double distToActionOnSeg = 0;
    double distTravelledOnSeg = 0;
    for (int i = 0; i < polyline.size() - 1; ++i) {
      LatLng polyPt1 = polyline.get(i);
      LatLng polyPt2 = polyline.get(i + 1);

      double distBetweenPoint = QHTransitRouteMatch.distanceAndBearing(polyPt1.longitude,
                                  polyPt1.latitude, polyPt2.longitude, polyPt2.latitude, null);

      if (i < matchedResult.prjPos) {
        distTravelledOnSeg += distBetweenPoint;
      } else if (i == matchedResult.prjPos) {
        distTravelledOnSeg += distBetweenPoint * matchedResult.prjParam;
      }

      distToActionOnSeg += distBetweenPoint;
    }

    // 已走过的距离
    // 到本段路口的距离
    if (distToActionOnSeg > distTravelledOnSeg) {
      distTravelledCurSeg[0] = distTravelledOnSeg;
      distToActionCurSeg[0] = distToActionOnSeg - distTravelledOnSeg;
    } else {
      distTravelledCurSeg[0] = distToActionOnSeg;
      distToActionCurSeg[0] = 0.0;
    }
  }

  /**
   * 格式化距离
   *
   * @param distance  unit as meter
   */
  private static String formatDistance(int distance) {
    String sDist = null;
    // At 1000 and above, one decimal is kept by truncation: 1250 gives "1.2公里", and 2040 gives a
    // decimal digit of 0 and so just "2公里".
    if (distance < 1000) {
      sDist = distance + "米";
    } else {
      int nTempDis = distance % 1000 / 100;
      if (nTempDis == 0) {
        sDist = distance / 1000 + "公里";
      } else {
        sDist = distance / 1000 + "." + nTempDis + "公里";
      }
    }
    return sDist;
  }

  /**
   * Identifies a played prompt by segment index, item index and kind; comparing against the last
   * one recorded stops a prompt from repeating on every fix.
   */
  static final class PromptPos {
    public static enum PromptType {
      kUnkown,
      kWalkStart,
      kWalkEnd,
      kTransitNear,
      kTransitArrival,
    }

    private int segPos = -1;

    private int segItem = -1;

    private PromptType promptType = PromptType.kUnkown;

    public PromptPos() {

    }

    public PromptPos(int segPos, int segItem, PromptType type) {
      set(segPos, segItem, type);
    }

    public final void set(int segPos, int segItem, PromptType type) {
      this.segPos = segPos;
      this.segItem = segItem;
      promptType = type;
    }

    public final boolean matches(PromptPos rhs) {
      return segPos == rhs.segPos
          && segItem == rhs.segItem
          && promptType == rhs.promptType;
    }
  }

  /**
   * Plain int constants stand for the states; copyStates returns a clone so callers cannot alter
   * the shared array.
   */
  static final class NavState {
    public final static int ROUTING = 1;
    public final static int MATCHED = 2;
    public final static int OFF_ROUTE = 3;
    public final static int YAW_TIMEOUT = 4;
    public final static int NEAR_DEST = 5;
    public final static int IDLE = 6;

    private final static int[] allStates = new int[] {
      ROUTING, MATCHED, OFF_ROUTE, YAW_TIMEOUT, NEAR_DEST, IDLE,
    };

    protected NavState() {

    }

    public static int[] copyStates() {
      return allStates.clone();
    }
  }
}
