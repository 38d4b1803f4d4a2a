/*
 * Turns located motion activities into visited places and ranked favourite places.
 * buildPlaceTimeline groups consecutive activities that isSamePlace judges equal into enter and
 * exit QUserPlace entries, with the newest at index 0. extractFavoritePlaces reads that layout,
 * pairing each enter entry with the exit just before it, merges stays at the same spot and labels
 * them home or office from night and workday hour counts. isSamePlace combines address text, AOI,
 * the planar distance from distanceBetween and local night hours, while classifyPoiCode maps
 * numeric POI codes to QUserPlace place kinds.
 */
package com.qihoo.srautosdk;

import android.location.Location;
import android.text.TextUtils;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.LocAddress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

final class PlaceAnalyzer {
    /**
     * Only a distance strictly under maxDistance metres counts, and a null on either side is never
     * within range.
     */
    public static boolean isWithinDistance(Location l, double maxDistance, Location location) {
        if (l == null || location == null)
            return false;
        if (distanceBetween(location, l) < maxDistance)
            return true;
        return false;
    }

    /**
     * Checks run from strongest to weakest evidence and the first that succeeds returns true; only
     * the first ignores distance, and every later one needs the two points under 300 m.
     */
    public static boolean isSamePlace(QDetectedResult first, QDetectedResult second) {
        double distance = 300.0D;
        if (first == null || second == null)
            return false;
        if (first.getAddress() == null || second.getAddress() == null)
            return false;

        LocAddress a1 = first.getAddress();
        LocAddress a2 = second.getAddress();
        if (a1 == null || a2 == null)
            return false;

        // An equal non-empty description together with an equal non-empty AOI matches however far
        // apart the fixes are.
        if (a1.getAddrDesc() != null && !a1.getAddrDesc().isEmpty()
                && a1.getAddrDesc().equals(a2.getAddrDesc()) && a1.getAoi() != null
                && !a1.getAoi().isEmpty() && a1.getAoi().equals(a2.getAoi()))
            return true;
        // From here on, a pair 300 m or more apart, or one with a missing location, is never the
        // same place.
        if (!isWithinDistance(first.getLocation(), distance, second.getLocation()))
            return false;

        if (a1.getAddrDesc() != null && !a1.getAddrDesc().isEmpty()
                && a1.getAddrDesc().equals(a2.getAddrDesc()))
            return true;

        // TextUtils.equals treats two nulls as equal, so missing fields on both sides still match;
        // the AOI must also be equal and non-empty.
        if (TextUtils.equals(a1.getCountry(), a2.getCountry())
                && TextUtils.equals(a1.getProvince(), a2.getProvince())
                && TextUtils.equals(a1.getCity(), a2.getCity())
                && TextUtils.equals(a1.getDistrict(), a2.getDistrict())
                && TextUtils.equals(a1.getTownship(), a2.getTownship())
                && TextUtils.equals(a1.getVillage(), a2.getVillage())
                && TextUtils.equals(a1.getStreet(), a2.getStreet())
                && a1.getAoi() != null && a1.getAoi().equals(a2.getAoi()))
            if (!a1.getAoi().isEmpty())
                return true;

        // The same non-empty AOI alone is enough when the fixes are under 150 m apart.
        if (a1.getAoi() != null && !a1.getAoi().isEmpty()
                && a1.getAoi().equals(a2.getAoi())
                && isWithinDistance(first.getLocation(), 150.0D, second.getLocation()))
            return true;

        // As a last resort, two night-time readings under 90 m apart match even with different
        // addresses, e.g. 23:00 and 05:00 readings 60 m apart.
        if (isNightTime(first.getTime()) && isNightTime(second.getTime()))
            if (isWithinDistance(first.getLocation(), 90.0D, second.getLocation()))
                return true;
        return false;
    }

    /**
     * Uses an equirectangular approximation on a sphere of radius 6371 km: the longitude
     * difference is scaled by the cosine of the mean latitude, then combined with the latitude
     * difference by Pythagoras. For example, 0.001 degrees of latitude gives about 111 m.
     */
    public static double distanceBetween(Location l1, Location l2) {
        double radius = 6371000.0D;

        double phi1 = java.lang.Math.toRadians(l1.getLatitude());
        double lambda1 = java.lang.Math.toRadians(l1.getLongitude());

        double phi2 = java.lang.Math.toRadians(l2.getLatitude());
        double lambda2 = java.lang.Math.toRadians(l2.getLongitude());

        double x = (lambda2 - lambda1) * java.lang.Math.cos((phi1 + phi2) / 2.0);
        double y = (phi2 - phi1);
        double d = java.lang.Math.sqrt(x * x + y * y) * radius;

        return d;
    }

    /**
     * Checks run in a fixed order and the first hit returns. poiCode / 10000 drops the last four
     * digits and poiCode / 1000000 drops the last six, so an eight-digit code is matched by its
     * first four or first two digits. E.g. 15090123 / 10000 = 1509 gives kPlaceSchool, and
     * 14000000 / 1000000 = 14 gives kPlaceShopping; an unmatched code gives kPlaceUnknown.
     */
    public static int classifyPoiCode(int poiCode) {
        int code = poiCode / 10000;
        if (code == 1509
                || code == 1510
                || code == 1511
                || code == 1512
                || code == 1514
                || code == 1515) {
            return QUserPlace.kPlaceSchool;
        }
        code = poiCode / 1000000;
        if (code == 14) {
            return QUserPlace.kPlaceShopping;
        }
        if (code == 17) {
            return QUserPlace.kPlaceHospital;
        }
        code = poiCode / 10000;
        if (code == 1902) {
            return QUserPlace.kPlaceRailwayStation;
        }
        if (code == 1901) {
            return QUserPlace.kPlaceAirport;
        }
        code = poiCode / 1000000;
        if (code == 12) {
            return QUserPlace.kPlaceHotel;
        }
        code = poiCode / 10000;
        if (code == 2004) {
            return QUserPlace.kPlaceParkingLot;
        }
        if (code == 1301 || code == 1302 || code == 1303) {
            return QUserPlace.kPlaceSports;
        }
        code = poiCode / 1000000;
        if (code == 16) {
            return QUserPlace.kPlaceAttraction;
        }
        if (code == 11) {
            return QUserPlace.kPlaceRestaurant;
        }
        code = poiCode / 10000;
        if (code == 1903 || code == 1916) {
            return QUserPlace.kPlaceBusStation;
        }
        if (code == 1905) {
            return QUserPlace.kPlaceSubwayStation;
        }

        if (code == 2005
                || code == 2006
                || code == 2007
                || code == 2008) {
            return QUserPlace.kPlaceGasStation;
        }

        if (code == 1304
                || code == 1305
                || code == 1306
                || code == 1307
                || code == 1308
                || code == 1309
                || code == 1310
                || code == 1311
                || code == 1312
                || code == 1316
                || code == 1317) {
            return QUserPlace.kPlaceEntertainment;
        }

        if (code == 1502
                || code == 1503
                || code == 1504
                || code == 1505
                || code == 1506
                || code == 1507
                || code == 1508) {
            return QUserPlace.kPlaceMuseum;
        }

        code = poiCode / 1000000;

        if (code == 18) {
            return QUserPlace.kPlaceGovernment;
        }

        code = poiCode / 10000;
        if (code == 1313 || code == 1314 || code == 1315)
            return QUserPlace.kPlaceSPA;

        if (code == 2009
                || code == 2013
                || code == 2014
                || code == 2015
                || code == 2016
                || code == 2017
                || code == 2018
                || code == 2021
                || code == 2407) {
            return QUserPlace.kPlaceCarService;
        }

        code = poiCode / 1000000;

        if (code == 21) {
            return QUserPlace.kPlaceBuilding;
        }
        if (code == 22) {
            return QUserPlace.kPlaceBank;
        }

        code = poiCode / 10000;

        if (code == 2406) {
            return QUserPlace.kPlaceAgency;
        }

        if (code == 2410
                || code == 2414
                || code == 2020) {
            return QUserPlace.kPlaceLogistics;
        }

        if (code == 2408
                || code == 2413) {
            return QUserPlace.kPlaceTelecom;
        }

        return QUserPlace.kPlaceUnknown;
    }

    /**
     * Uses the default time zone; hours 22 through 6 inclusive count as night.
     */
    private static boolean isNightTime(long m) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(m);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 22 || hour <= 6) {
            return true;
        }
        return false;
    }

    /**
     * Samples the stay at its start and then every whole hour before its end, counting samples
     * whose hour is 23 through 6; more than five hits are needed. E.g. a stay from 22:30 to 05:30
     * samples 22:30, then 23:30 and 00:30 through 04:30, giving six night hits.
     */
    private static boolean isNightRange(QFavoritePlace.QTimeRange t) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(t.startTime);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(t.startTime + t.duration);

        int hours = 0;
        while (cal1.before(cal2)) {
            int hourOfDay = cal1.get(Calendar.HOUR_OF_DAY);
            if (hourOfDay >= 23 || hourOfDay < 7) {
                hours++;
            }
            cal1.add(Calendar.HOUR_OF_DAY, 1);
        }
        if (hours > 5) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same hourly sampling but counts hours 10 through 17 on Monday to Friday, outside 1
     * to 7 October (MONTH 9, since Calendar months start at 0); at least four hits are needed.
     * E.g. a Tuesday stay from 09:00 to 18:00 hits 10:00 through 17:00, eight samples.
     */
    private static boolean isWorkRange(QFavoritePlace.QTimeRange t) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(t.startTime);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(t.startTime + t.duration);

        int hours = 0;
        while (cal1.before(cal2)) {
            int hourOfDay = cal1.get(Calendar.HOUR_OF_DAY);
            if (hourOfDay > 9 && hourOfDay < 18) {
                int dayOfWeek = cal1.get(Calendar.DAY_OF_WEEK);
                boolean weekend = false;
                if (dayOfWeek == Calendar.SATURDAY
                        || dayOfWeek == Calendar.SUNDAY) {
                    weekend = true;
                } else {
                    int month = cal1.get(Calendar.MONTH);
                    int date = cal1.get(Calendar.DAY_OF_MONTH);
                    // The first week of October counts as a holiday
                    if (month == 9 && date > 0 && date <= 7) {
                        weekend = true;
                    }
                }
                if (!weekend) {
                    hours++;
                }
            }
            cal1.add(Calendar.HOUR_OF_DAY, 1);
        }
        if (hours > 3) {
            return true;
        }
        return false;
    }

    private static boolean hasIndoorLocation(QUserPlace place) {
        if (place != null && place.getIndoorLocation() != null && !place.getIndoorLocation().isEmpty()) {
            return true;
        }
        return false;
    }


    /**
     * Walks from the last index down to 0, keeping only category-0 activities whose latitude and
     * longitude are both non-zero, and prepends every entry it builds. tmpActions holds the
     * activities grouped at the head place. A null input returns null rather than an empty list.
     */
    public static List buildPlaceTimeline(List activities) {
        if (activities == null)
            return null;

        List newPlaces = new ArrayList();
        List<QDetectedResult> tmpActions = new ArrayList();
        for (int i = activities.size() - 1; i >= 0; --i) {
            if (((QDetectedResult) activities.get(i)).getCategory() != 0)
                continue;

            QMotionActivity currAct = (QMotionActivity) activities.get(i);
            Location l2 = currAct.getLocation();
            if (l2 == null || l2.getLatitude() == 0D || l2.getLongitude() == 0D)
                continue;

            // The first usable activity opens an enter place and, by falling through to the end of
            // the loop body, becomes the first member of tmpActions.
            if (newPlaces.size() == 0) {
                QUserPlace place = new QUserPlace(QUserPlace.kPlaceUnknown,
                        currAct.getConfidence(),
                        currAct.getTime(),
                        currAct.getLocation());
                place.setStatus(QUserPlace.kStatusEnter);
                place.setAddress(currAct.getAddrJSONString());
                place.setIndoorLocation(currAct.getIndoorLocation());
                place.setIndoorPOI(currAct.getIndoorPOI());
                newPlaces.add(0, place);
                tmpActions.clear();
            } else {
                QDetectedResult last = (QDetectedResult) newPlaces.get(0);
                if (!isSamePlace(currAct, last)) {
                    // A place backed by a single activity is dropped as a pass-through.
                    if (last.getCategory() == 1 && tmpActions.size() == 1) {
                        newPlaces.remove(0);
                    } else if (last.getCategory() == 1 && tmpActions.size() > 1) {
                        QUserPlace place = (QUserPlace) last;
                        double sumLatitude = 0.0;
                        double sumLongitude = 0.0;
                        double cnt = 0.0;
                        for (QDetectedResult action : tmpActions) {
                            if (action.getLocation() != null) {
                                sumLatitude = sumLatitude + action.getLocation().getLatitude();
                                sumLongitude = sumLongitude + action.getLocation().getLongitude();
                                cnt++;
                            }

                        }
                        Location l = last.getLocation();
                        l.setLatitude(sumLatitude / cnt);
                        l.setLongitude(sumLongitude / cnt);
                        place.setLocation(l);

                        // insert exit place
                        QDetectedResult to = tmpActions.get(tmpActions.size() - 1);
                        QUserPlace exitPlace = new QUserPlace(QUserPlace.kPlaceUnknown, to.getConfidence(),
                                to.getTime(), to.getLocation());
                        exitPlace.setStatus(QUserPlace.kStatusExit);
                        if (to.getAddress() != null)
                            exitPlace.setAddress(to.getAddress().toJson().toString());
                        newPlaces.add(0, exitPlace);
                    }


                    // The new place starts with the current activity as its only member; the
                    // newest place gets no exit and no averaging, because the loop ends with it
                    // still open.
                    QUserPlace place = new QUserPlace(QUserPlace.kPlaceUnknown,
                            currAct.getConfidence(),
                            currAct.getTime(),
                            currAct.getLocation());
                    place.setStatus(QUserPlace.kStatusEnter);
                    place.setAddress(currAct.getAddrJSONString());
                    place.setIndoorLocation(currAct.getIndoorLocation());
                    place.setIndoorPOI(currAct.getIndoorPOI());
                    newPlaces.add(0, place);

                    tmpActions.clear();
                    tmpActions.add(currAct);
                    continue;
                }
            }

            // When the activity is at the same place as the head, it joins that place's group.
            tmpActions.add(currAct);
        }

        return newPlaces;
    }

    /**
     * Expects the newest-first layout from buildPlaceTimeline, where an enter entry's exit sits at
     * the index just before it. A null input returns null.
     */
    public static List extractFavoritePlaces(List activities) {
        if (activities == null) {
            return null;
        }

        List places = new ArrayList();
        for (int i = 0; i < activities.size(); ++i) {
            if (((QDetectedResult) activities.get(i)).getCategory() != 1) {
                continue;
            }

            QUserPlace place = (QUserPlace) activities.get(i);
            if (place.getStatus() != QUserPlace.kStatusEnter) {
                continue;
            }
            QUserPlace from = null;

            // Enter entries at index 0, or not directly preceded by an exit, are skipped.
            if (i - 1 >= 0) {
                QDetectedResult to = (QDetectedResult) activities.get(i - 1);
                if (to.getStatus() == QUserPlace.kStatusExit) {
                    from = (QUserPlace) activities.get(i - 1);
                }
            }
            if (from == null) {
                continue;
            }

            // get stay duration
            final long duration = from.getTime() - place.getTime();
            // Stays under 30 minutes, measured from enter time to exit time, are ignored.
            if (duration < 30 * 60 * 1000) {
                continue;
            }

            QFavoritePlace favPlace = null;
            if (places.size() == 0) {
                favPlace = new QFavoritePlace(place);
                favPlace.addStayedTime(place.getTime(), duration);
                places.add(favPlace);
            } else {
                boolean merged = false;
                // A stay merges into the first favourite judged to be the same place; the
                // representative place is replaced only to gain an indoor location.
                for (int j = 0; j < places.size(); ++j) {
                    QFavoritePlace prevPlace = (QFavoritePlace) places.get(j);
                    if (isSamePlace(prevPlace.getPlace(), place)) {
                        prevPlace.addStayedTime(place.getTime(), duration);
                        if (hasIndoorLocation(place) && !hasIndoorLocation(prevPlace.getPlace()))
                            prevPlace.setPlace(place);
                        merged = true;
                        break;
                    }
                }
                if (!merged) {
                    favPlace = new QFavoritePlace(place);
                    favPlace.addStayedTime(place.getTime(), duration);
                    places.add(favPlace);
                }
            }
        }

        long now = System.currentTimeMillis();
        final long day_len = 1000 * 3600 * 24;
        // Each stay is tested as a night range and as a work range independently, so one long stay
        // can count as both. The hours variable accumulates durations in milliseconds.
        for (QFavoritePlace place : (List<QFavoritePlace>) places) {
            int nightTimes = 0;
            int workTimes = 0;
            long hours = 0;
            for (QFavoritePlace.QTimeRange tr : (List<QFavoritePlace.QTimeRange>) place.getStayedTime()) {
                if (isNightRange(tr)) {
                    nightTimes++;
                }
                if (isWorkRange(tr)) {
                    workTimes++;
                }
                hours = hours + tr.duration;
            }
            // Branches are tried in order. Pure night gives home and pure work gives office, at 50
            // plus 5 per count. A majority above one that is more than three times the other
            // subtracts 10 per minority count. Otherwise, at most one night leaves the type alone
            // and adds half a point per whole hour stayed. Anything left is home at 50 plus 2 per
            // night. E.g. 3 nights and no work gives home at 65.
            int confidence = 50;
            if (nightTimes > 0 && workTimes == 0) {
                place.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50 + 5 * nightTimes;
            } else if (workTimes > 0 && nightTimes == 0) {
                place.getPlace().setType(QUserPlace.kPlaceOffice);
                confidence = 50 + 5 * workTimes;
            } else if (nightTimes > 1 && nightTimes > (3 * workTimes)) {
                place.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50 + 5 * nightTimes - 10 * workTimes;
            } else if (workTimes > 1 && workTimes > (3 * nightTimes)) {
                place.getPlace().setType(QUserPlace.kPlaceOffice);
                confidence = 50 + 5 * workTimes - 10 * nightTimes;
            } else if (nightTimes <= 1) {
                final int hour_unit = 1000 * 3600;
                // Whole hours are truncated before halving: 10.5 h in total gives 10 * 0.5 = 5, so
                // the confidence is 55.
                confidence = 50 + (int) ((hours / hour_unit) * 0.5);
            } else {
                place.getPlace().setType(QUserPlace.kPlaceHome);
                confidence = 50 + 2 * nightTimes;
            }
            // The cap of 95 applies before the age penalty, and the floor of 30 applies after it.
            if (confidence > 95) {
                confidence = 95;
            }
            // penalty for the days passed since the place was recorded
            long passDays = (now - place.getPlace().getTime()) / day_len - 1;
            // E.g. a representative place 5 full days old gives passDays 4, lowering 65 to 53.
            confidence -= 3 * passDays;
            if (confidence < 30) {
                confidence = 30;
            }
            place.getPlace().setConfidence(confidence);
        }

        // Back-fills each unknown-typed QUserPlace in the input with the type of the first
        // matching favourite; places that already have a type keep it.
        Iterator polIt = activities.iterator();
        while (polIt.hasNext()) {
            QDetectedResult place = (QDetectedResult) polIt.next();
            if (!(place instanceof QUserPlace))
                continue;
            for (int i = 0; i < places.size(); ++i) {
                QFavoritePlace favPlace = (QFavoritePlace) places.get(i);
                if (isSamePlace(favPlace.getPlace(), place)) {
                    QUserPlace p = (QUserPlace) place;
                    if (p.getType() == QUserPlace.kPlaceUnknown) {
                        p.setType(favPlace.getPlace().getType());
                        break;
                    }
                }
            }
        }
        return places;
    }

}
