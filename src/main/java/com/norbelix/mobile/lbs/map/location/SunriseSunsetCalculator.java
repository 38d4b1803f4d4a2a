/*
 * Computes sunrise and sunset for the GMT calendar day of a given instant at a latitude and
 * longitude, and tells whether that instant is daytime. The constructor does all the work: it
 * derives a day number and the sun's right ascension and declination at this day's start and the
 * next, then steps through 24 hours testing the sign of a horizon function and fitting a quadratic
 * wherever it changes sign. Crossings become GMT Dates, and a day with none is marked polar day or
 * night. adjustTimes must come before isDaytime to affect it, since both work on the stored Dates.
 */
package com.norbelix.mobile.lbs.map.location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class SunriseSunsetCalculator {
	private double latitude;
	private double longitude;
	private double offset;

	private boolean hasRise = false, hasSet = false;
	private Date date, riseDate, setDate;
	private boolean polarDay = false, polarNight = false, daytime = false;
	private boolean risingCrossing = false, settingCrossing = false;

	private boolean isGregorian = false;
	private SimpleDateFormat yearParse, monthParse, dayParse;
	private TimeZone parseTimeZone = TimeZone.getTimeZone("GMT");
	private SimpleDateFormat parse;

	private int year, month, day, julianDay, index, sign;
	private double julian, julianCorrection, monthDiff;
	private double days, centuries, siderealTime;
	private double ra, decl;
	private double ra0 = 0.0D, ra1 = 0.0D, decl0 = 0.0D, decl1 = 0.0D;
	private double zenith, sinLat, cosLat, hourStep;
	private double raStart, raEnd, raDelta;
	private double declStart, declMid, declEnd, declDelta;
	private double hour, fraction, siderealStart, siderealEnd;
	private double hourAngleStart, hourAngleMid, hourAngleEnd;
	private double startValue, midValue, endValue;
	private double rise_h, set_h, rise_m, set_m;

	/**
	 * The whole computation runs here, so the getters and isDaytime only read stored results.
	 */
	SunriseSunsetCalculator(double latitude, double longitude, Date nyc,
			double timezone) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.date = nyc;
		this.offset = 0.0D;
		computeTime();
	}

	private void computeTime() {
		try {
			yearParse = new SimpleDateFormat("yyyy");
			yearParse.setLenient(false);
			yearParse.setTimeZone(parseTimeZone);
			monthParse = new SimpleDateFormat("M");
			monthParse.setLenient(false);
			monthParse.setTimeZone(parseTimeZone);
			dayParse = new SimpleDateFormat("d");
			dayParse.setLenient(false);
			dayParse.setTimeZone(parseTimeZone);
			// Year, month and day come from the date in GMT, so the day computed is the GMT
			// calendar day, which near midnight can differ from the local one.
			year = Integer.parseInt(yearParse.format(date));
			month = Integer.parseInt(monthParse.format(date));
			day = Integer.parseInt(dayParse.format(date));
			offset /= 24D;
			offset = -offset;
			// Longitude becomes a fraction of a full turn for the sidereal-time sum.
			longitude /= 360D;
			// The calendar correction below applies only from year 1583 onward.
			if (year >= 1583)
				isGregorian = true;
			// Julian day number of the date
			julian = -Math.floor((Math.floor((month + 9D) / 12D) + year) * 7D
					/ 4D)
					+ Math.floor(month * 275D / 9D)
					+ day
					+ 1721027D
					+ year * 367D;
			if (isGregorian) {
				if (month - 9D < 0.0D)
					sign = -1;
				else
					sign = 1;
				monthDiff = Math.abs(month - 9D);
				julianCorrection = -Math.floor((Math.floor(Math.floor(year
						+ sign * Math.floor(monthDiff / 7D)) / 100D) + 1D) * 0.75D);
				julian = julian + julianCorrection + 2.0D;
			}
			// Truncated to a whole day number; days then counts from a fixed epoch day, with a
			// half day added.
			julianDay = (int) julian - 1;
			days = julianDay - 2451545D + 0.5D;
			centuries = days / 36525D + 1.0D;
			// local sidereal time at 0h, in radians
			siderealTime = (days * 8640184.813D / 36525D + 24110.5D + offset
					* 86636.6D + longitude * 86400D) / 86400D;
			// Keeps only the fractional turn, then converts it to radians.
			siderealTime -= Math.floor(siderealTime);
			siderealTime = siderealTime * 2D * Math.PI;
			days += offset;

			// sun position at the start of this day and of the next one
			index = 0;
			// Two passes: index 0 stores right ascension and declination for this day, index 1 for
			// the next, each pass advancing days by one.
			while (index <= 1) {
				double meanLongitude = 0.779072D + 0.00273790931D * days;
				double lon = (meanLongitude - Math.floor(meanLongitude)) * 2D
						* Math.PI;
				double meanAnomaly = 0.993126D + 0.0027377785D * days;
				double anomaly = (meanAnomaly - Math.floor(meanAnomaly)) * 2D
						* Math.PI;
				double v = 0.39785D * Math.sin(lon) - 0.01D
						* Math.sin(lon - anomaly) + 0.00333D
						* Math.sin(lon + anomaly) - 0.00021D * Math.sin(lon)
						* centuries;
				double u0 = 1.0D - 0.03349D * Math.cos(anomaly);
				double lon2 = lon * 2D;
				double u = u0 - 0.00014D * Math.cos(lon2) + Math.cos(lon)
						* 0.00008D;
				double w = (-0.0001D - 0.04129D * Math.sin(lon2) + 0.03211D
						* Math.sin(anomaly) - 0.00104D
						* Math.sin(lon2 - anomaly) - 0.00035D
						* Math.sin(lon2 + anomaly) - 0.00008D
						* Math.sin(anomaly) * centuries)
						/ Math.sqrt(u - v * v);
				ra = lon + Math.atan(w / Math.sqrt(1.0D - w * w));
				double s = v / Math.sqrt(u);
				decl = Math.atan(s / Math.sqrt(1.0D - s * s));
				if (index == 0) {
					ra0 = ra;
					decl0 = decl;
				} else {
					ra1 = ra;
					decl1 = decl;
				}
				days += 1D;
				index++;
			}
			// Keeps interpolation from running backwards across 2π: ra0 6.2 with ra1 0.02 becomes
			// 6.2 to about 6.30.
			if (ra1 < ra0)
				ra1 += Math.PI * 2D;
			zenith = 1.5853349194640092D;
			sinLat = Math.sin(latitude * Math.PI / 180D);
			cosLat = Math.cos(latitude * Math.PI / 180D);
			raStart = ra0;
			declStart = decl0;
			raDelta = ra1 - ra0;
			declDelta = decl1 - decl0;
			hourStep = 0.26251616834300473D;
			// 99 stays in any field whose crossing is never found; only hasRise and hasSet say
			// whether a value is real.
			rise_h = 99D;
			rise_m = 99D;
			set_h = 99D;
			set_m = 99D;
			startValue = 0.0D;
			endValue = 0.0D;
			// look for a horizon crossing within each hour of the day
			index = 0;
			// Each hour's end value is reused as the next hour's start, so the horizon function is
			// evaluated once per hour mark, plus once at the middle of an hour with a sign change.
			while (index < 24) {
				hour = index;
				fraction = (hour + 1.0D) / 24D;
				raEnd = ra0 + fraction * raDelta;
				declEnd = decl0 + fraction * declDelta;
				siderealStart = siderealTime + hour * hourStep;
				siderealEnd = siderealStart + hourStep;
				hourAngleStart = siderealStart - raStart;
				hourAngleEnd = siderealEnd - raEnd;
				hourAngleMid = (hourAngleEnd + hourAngleStart) / 2D;
				declMid = (declEnd + declStart) / 2D;
				if (index == 0) {
					startValue = sinLat * Math.sin(declStart) + cosLat
							* Math.cos(declStart) * Math.cos(hourAngleStart)
							- Math.cos(zenith);
				} else {
					startValue = endValue;
				}
				endValue = sinLat * Math.sin(declEnd) + cosLat
						* Math.cos(declEnd) * Math.cos(hourAngleEnd)
						- Math.cos(zenith);
				// Same sign at both ends means no crossing in this hour; only the interpolation
				// start moves on.
				if ((startValue >= 0.0D) && (endValue >= 0.0D)
						|| (startValue < 0.0D) && (endValue < 0.0D)) {
					raStart = raEnd;
					declStart = declEnd;
				} else {
					midValue = sinLat * Math.sin(declMid) + cosLat
							* Math.cos(declMid) * Math.cos(hourAngleMid)
							- Math.cos(zenith);
					// quadratic through the start, middle and end values
					double qa = 2D * endValue - midValue * 4D + startValue
							* 2D;
					double qb = midValue * 4D - 3D * startValue - endValue;
					double discriminant = qb * qb - qa * 4D * startValue;
					// A negative discriminant skips the crossing, leaving hasRise or hasSet unset
					// for this hour.
					if (!(discriminant < 0.0D)) {
						double sqrt = Math.sqrt(discriminant);
						risingCrossing = false;
						settingCrossing = false;
						if ((startValue < 0.0D) && (endValue > 0.0D)) {
							risingCrossing = true;
							hasRise = true;
						}
						if ((startValue > 0.0D) && (endValue < 0.0D)) {
							settingCrossing = true;
							hasSet = true;
						}
						double denominator = qa * 2D;
						// The root is the crossing point as a fraction of the hour; the other root
						// is tried when this one falls outside 0 to 1. Example: start -0.2, middle
						// 0.1 and end 0.3 give qa -0.2, qb 0.7 and a root near 0.31, so a rise in
						// hour 5 is stored as 5 h 19 m.
						double root = (sqrt - qb) / denominator;
						if ((root > 1D) || (root < 0.0D)) {
							root = (-sqrt - qb) / denominator;
						}
						// A later crossing of the same kind overwrites an earlier one, so the last
						// rise and last set of the day are kept.
						if (risingCrossing) {
							rise_h = Math.floor(hour + root
									+ 0.008333333333333333D);
							rise_m = Math.floor((hour + root
									+ 0.008333333333333333D - rise_h) * 60D);
						}
						if (settingCrossing) {
							set_h = Math.floor(hour + root
									+ 0.008333333333333333D);
							set_m = Math.floor((hour + root
									+ 0.008333333333333333D - set_h) * 60D);
						}
					}
					raStart = raEnd;
					declStart = declEnd;
				}
				index++;
			}
			// With no crossing all day, the sign at the final hour decides: below the threshold is
			// polar night, otherwise polar day.
			if ((!hasRise) && (!hasSet))
				if (endValue < 0.0D)
					polarNight = true;
				else
					polarDay = true;

			parse = new SimpleDateFormat("d M yyyy HH:mm z");
			// Stored times are built on the date's GMT day from whole hours and minutes, so
			// seconds are dropped.
			if (hasRise)
				riseDate = parse.parse(day + " " + month + " " + year + " "
						+ (int) rise_h + ":" + (int) rise_m + " GMT");
			if (hasSet)
				setDate = parse.parse(day + " " + month + " " + year + " "
						+ (int) set_h + ":" + (int) set_m + " GMT");
			return;
		} catch (ParseException e) {
			System.out.println("nCannot parse date");
			System.out.println(e);
			System.exit(1);
		}
	}

	public final Date getSunrise() {
		if (hasRise)
			return riseDate;
		else
			return null;
	}

	public final Date getSunset() {
		if (hasSet)
			return setDate;
		else
			return null;
	}

	/**
	 * Rise before set: day runs from rise, inclusive, up to set. Set before rise, as when the GMT
	 * day splits the night: day is at or after rise, or before set; with set 10:00 and rise 22:00,
	 * 09:00 is day and 15:00 night. With only one crossing, that one alone decides.
	 */
	public final boolean isDaytime() {
		if (hasRise && hasSet) {
			if (riseDate.before(setDate)) {
				if ((date.after(riseDate)) || (date.equals(riseDate)))
					if (date.before(setDate))
						daytime = true;
					else
						daytime = false;
				else
					daytime = false;
			} else if ((date.after(riseDate)) || (date.equals(riseDate)))
				daytime = true;
			else if (date.before(setDate))
				daytime = true;
			else
				daytime = false;
		} else if (polarDay)
			daytime = true;
		else if (polarNight)
			daytime = false;
		else if (hasRise) {
			if (date.before(riseDate))
				daytime = false;
			else
				daytime = true;
		} else if (hasSet) {
			if (date.before(setDate))
				daytime = true;
			else
				daytime = false;
		} else
			daytime = false;
		return daytime;
	}

	/**
	 * Shifts the stored Date objects themselves, set 15 minutes later and rise 15 earlier, so
	 * getSunset and getSunrise then return the shifted times; a second call shifts them another 15
	 * minutes.
	 */
	public final void adjustTimes() {
		if (setDate != null) {
			long time = setDate.getTime();
			time += 15 * 60 * 1000;
			setDate.setTime(time);
		}
		if (riseDate != null) {
			long time = riseDate.getTime();
			time -= 15 * 60 * 1000;
			riseDate.setTime(time);
		}
	}
}
