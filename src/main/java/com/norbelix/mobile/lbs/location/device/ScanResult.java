/*
 * A base record for one hotspot from a scan: an id, an optional name, a signal and a timestamp on
 * the elapsedRealtime clock. Sorting puts fixed entries first, then stronger signals.
 */
package com.norbelix.mobile.lbs.location.device;

import android.os.SystemClock;

import java.util.Date;

/**
 * 热点扫描结果
 */
public class ScanResult implements java.lang.Comparable {

	/**
	 * The three listed values count as invalid levels; everything else passes, including other
	 * negatives.
	 */
	public static boolean isValidLevel(int level) {
		if (level == -1 || level == Integer.MAX_VALUE || level == 0x0FFFFFFF)
			return false;
		return true;
	}

	public final void setTimestamp(long time) {
		timestamp = time;
	}

	public final void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public double[] getPosition() {
		return null;
	}

	/**
	 * Joins the id and the absolute signal: id "ab" with signal -67 gives "ab,67".
	 */
	public String getKey() {
		return id + "," + getSignalStrength();
	}

	public final void setSignal(int signal) {
		this.signal = (float) signal;
	}

	public final boolean isAvailable() {
		return available;
	}

	/**
	 * Fixed entries sort first; otherwise the larger signal sorts first. For -50 against -70 the
	 * result is -(20) = -20, so -50 comes first.
	 */
	@Override
	public int compareTo(Object arg0) {
		ScanResult other = (ScanResult) arg0;
		if (this.fixed != other.fixed) {
			return this.fixed ? -1 : 1;
		}
		return -(int) (this.signal - other.signal);
	}

	public final int getSignalStrength() {
		return (int) Math.abs(signal);
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Turns the elapsedRealtime-based timestamp into wall-clock time by adding the boot time,
	 * estimated as now minus elapsedRealtime.
	 */
	@Override
	public String toString() {
		long now = System.currentTimeMillis();
		long startTime = now - SystemClock.elapsedRealtime();
		String ts = new Date(startTime + timestamp).toString();
		return "id:" + this.id + ",signal:" + (int) this.signal + ",time:" + ts + ",name:" + this.name;
	}

	protected String id;
	private float signal = 0.0f;
	protected String name = null;
	protected boolean available = true;
	private boolean fixed = false;
	private long timestamp;
}
