/*
 * Holds an access point name with a movement class, plus static helpers for lists of such records.
 * parseApList builds records from JSON objects with an "ap" name and a numeric "c" code.
 * getMatchingType and hasMovingType compare or scan those lists. isAppInForeground checks the
 * app's own process and is used by the recognizer to gate Bluetooth discovery and beacon logging.
 */
package com.qihoo.activityrecog;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApRecord {
	
	private String apName;
	private int type;
	
	/**
	 * Returns the type of the first record in the last list, in list order, whose name also
	 * appears in the current list. For example, a last list [A:2, B:1] with a current list [B]
	 * gives 1. The result is 0 for null or empty lists or when no name is shared.
	 */
	public static int getMatchingType(ArrayList lastScanApList, ArrayList currentScanApList){
		int returnType = 0;
		if(lastScanApList == null || currentScanApList == null){
			return returnType;
		}
		if(lastScanApList.isEmpty() || currentScanApList.isEmpty()){
			return returnType;
		}
		
		int type = 0;
		String name = null;
		for(Object object : lastScanApList){
			type = ((ApRecord)object).getType();
			name = ((ApRecord)object).getApName();
			
			for(Object object1: currentScanApList){
				if(name.equals(((ApRecord)object1).getApName())){
					return type;
				}
			}
		}
		return returnType;
		
	}
	
	/**
	 * Codes 10 and 30 map to type 1, 20 and 40 to 2, 50 and 60 to 3, and any other code leaves
	 * type 0. A JSONException ends the loop, and the records parsed so far are returned.
	 */
	public static ArrayList parseApList(JSONArray apArray){
		ArrayList apList = new ArrayList();
		ApRecord apRecord = null;
		try {
			
			for(int index = 0; index < apArray.length(); ++index){
				JSONObject dataItem = (JSONObject) apArray.get(index);
				apRecord = new ApRecord();
				apRecord.setApName(dataItem.optString("ap"));
				switch(dataItem.optInt("c")){
				case 10:
				case 30:
					apRecord.setType(1);
					break;
				case 20:
				case 40:
					apRecord.setType(2);
					break;
				case 50:
				case 60:
					apRecord.setType(3);
					break;
				default:
					break;
				}
				
				apList.add(apRecord);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return apList;
	}

	/**
	 * True only when a running process named exactly as the package has IMPORTANCE_FOREGROUND. A
	 * null process list or any exception gives false.
	 */
	public static boolean isAppInForeground(Context context) {
		if (context == null)
			return false;

		try {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
			if (appList == null) {
				return false;
			}

			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appList) {
				if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& runningAppProcessInfo.processName.equals(packageName))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	public static boolean hasMovingType(ArrayList apList){
		if(apList == null || apList.isEmpty()){
			return false;
		}
		
		for(Object object : apList){
			if(isMovementType(((ApRecord)object).getType()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Types 1 to 3 are the ones parseApList assigns; the default 0 is not a movement type.
	 */
	public static boolean isMovementType(int type){
		switch(type){
		case 1:
		case 2:
		case 3:
			return true;
		default:
			return false;
		}
	}

	
	/**
	 * @return the apName
	 */
	public String getApName() {
		return apName;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @param apName the apName to set
	 */
	public void setApName(String apName) {
		this.apName = apName;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
}
