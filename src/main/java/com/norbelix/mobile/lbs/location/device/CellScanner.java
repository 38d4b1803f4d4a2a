package com.norbelix.mobile.lbs.location.device;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基站扫描器：从系统读出周围基站（编号为 "mcc|mnc|lac|cid"）、CDMA 基站自带的位置、网络类型与移动国家码
 */
final class CellScanner {
	private final TelephonyManager telephonyManager;
	private List<ScanResult> cells = new ArrayList<ScanResult>();
	private ScanResult cdmaCell;
	private long lastScan = 0;

	CellScanner(Context context) {
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	void start() {
	}

	void stop() {
		cells = new ArrayList<ScanResult>();
		cdmaCell = null;
		lastScan = 0;
	}

	/**
	 * 上次读取比 timeout 旧时重新读取基站信息
	 */
	void scan(long timeout) {
		long now = SystemClock.elapsedRealtime();
		if (lastScan != 0 && now - lastScan <= timeout)
			return;
		lastScan = now;
		List<ScanResult> list = new ArrayList<ScanResult>();
		ScanResult cdma = null;
		List<CellInfo> infos = null;
		try {
			infos = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (infos != null) {
			for (CellInfo info : infos) {
				Cell cell = toCell(info, now);
				if (cell == null)
					continue;
				if (info.isRegistered())
					cell.setFixed(true);
				list.add(cell);
				if (cell.position != null && cdma == null)
					cdma = cell;
			}
		}
		Collections.sort(list);
		cells = list;
		cdmaCell = cdma;
	}

	/**
	 * 年龄不超过 maxAge 的基站，已注册的在前；比 minAge 新的读取结果才算当前的
	 */
	List<ScanResult> getHotspots(long minAge, long maxAge) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		long now = SystemClock.elapsedRealtime();
		for (ScanResult cell : cells) {
			if (now - cell.getTimestamp() <= Math.max(minAge, maxAge))
				list.add(cell);
		}
		return list;
	}

	/**
	 * 带位置的 CDMA 基站，没有时为 null
	 */
	ScanResult getExtraInfo() {
		return cdmaCell;
	}

	int getNetworkType() {
		try {
			return telephonyManager == null ? 0 : telephonyManager.getNetworkType();
		} catch (SecurityException e) {
			return 0;
		}
	}

	/**
	 * 当前网络的移动国家码（中国为 460），未知时为 0
	 */
	int getMcc() {
		String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
		if (operator == null || operator.length() < 3)
			return 0;
		try {
			return Integer.parseInt(operator.substring(0, 3));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Cell toCell(CellInfo info, long now) {
		if (info instanceof CellInfoGsm) {
			CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
			return Cell.make(id.getMcc(), id.getMnc(), id.getLac(), id.getCid(),
					((CellInfoGsm) info).getCellSignalStrength().getDbm(), now, null);
		}
		if (info instanceof CellInfoWcdma) {
			CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
			return Cell.make(id.getMcc(), id.getMnc(), id.getLac(), id.getCid(),
					((CellInfoWcdma) info).getCellSignalStrength().getDbm(), now, null);
		}
		if (info instanceof CellInfoLte) {
			CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
			return Cell.make(id.getMcc(), id.getMnc(), id.getTac(), id.getCi(),
					((CellInfoLte) info).getCellSignalStrength().getDbm(), now, null);
		}
		if (info instanceof CellInfoCdma) {
			CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
			double[] position = null;
			// 经纬度以 0.25 秒为单位，无效值为 Integer.MAX_VALUE
			if (id.getLatitude() != Integer.MAX_VALUE && id.getLongitude() != Integer.MAX_VALUE
					&& (id.getLatitude() != 0 || id.getLongitude() != 0))
				position = new double[] { id.getLatitude() / 14400.0, id.getLongitude() / 14400.0 };
			return Cell.make(0, id.getSystemId(), id.getNetworkId(), id.getBasestationId(),
					((CellInfoCdma) info).getCellSignalStrength().getDbm(), now, position);
		}
		return null;
	}

	private static final class Cell extends ScanResult {
		/** [纬度, 经度]，只有 CDMA 基站有 */
		final double[] position;

		private Cell(String id, int dbm, long timestamp, double[] position) {
			this.id = id;
			this.name = "";
			this.position = position;
			setSignal(dbm);
			setTimestamp(timestamp);
		}

		static Cell make(int mcc, int mnc, int lac, int cid, int dbm, long timestamp, double[] position) {
			if (cid == Integer.MAX_VALUE || cid <= 0 || lac == Integer.MAX_VALUE || lac < 0)
				return null;
			return new Cell(mcc + "|" + mnc + "|" + lac + "|" + cid, dbm, timestamp, position);
		}

		@Override
		public double[] getPosition() {
			return position;
		}
	}
}
