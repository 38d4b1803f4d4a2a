/*
 * Holds one region's offline-data state for map, navigation and search: version statuses, spec and
 * data versions, task states, sizes, download progress and the region's identity and center.
 * Instances come back from QHDataFactory.getRegionDataStatus, and clone makes field-by-field
 * copies.
 */
package com.norbelix.mobile.lbs.datafactory;

public class RegionData implements Cloneable
{
	/**
	 * 地图版本状态
	 */
	public int mapVerStatus;	// kOffline_None...

	/**
	 * 导航版本状态
	 */
	public int naviVerStatus;	// kOffline_None...

	/**
	 * 地图规范版本号
	 */
	public int mapSpecVer;

	/**
	* 导航规范版本号
	*/
	public int naviSpecVer;

	/**
	 * 搜索规范版本号
	 */
	public int searchSpecVer;

	/**
	 * 地图作业任务状态
	 */
	public int mapTaskStatus;	// QHDataFactory.kDataTask_...

	/**
	 * 导航作业任务状态
	 */
	public int naviTaskStatus;	// QHDataFactory.kDataTask_...

	/**
	 * 搜索作业任务状态
	 */
	public int searchTaskStatus;	// QHDataFactory.kDataTask_...

	/**
	 * 行政区域中心经度
	 */
	public double centerLon;

	/**
	 * 行政区域中心纬度
	 */
	public double centerLat;

	/**
	 * 国家编号
	 */
	public int countryID;

	/**
	 * 行政区域级别
	 */
	public int grade;

	/**
	 * 行政区域编号
	 */
	public int regionID;

	/**
	 * 行政区域名称
	 */
	public String regionName;

	/**
	 * 地图作业数据大小
	 */
	public int mapDataSize;

	/**
	 * 地图作业数据的下载进度
	 */
	public int mapDataRange;

	/**
	 * 地图作业数据版本号
	 */
	public int mapDataVer;

	/**
	 * 地图超期时间
	 */
	public int mapDataOverdue;

	/**
	 * 导航作业数据大小
	 */
	public int naviDataSize;

	/**
	 * 导航作业数据的下载进度
	 */
	public int naviDataRange;

	/**
	 * 导航作业数据版本号
	 */
	public int naviDataVer;

	/**
	 * 导航超期时间
	 */
	public int naviDataOverdue;

	/**
	 * 搜索作业数据大小
	 */
	public int searchDataSize;

	/**
	 * 搜索作业数据的下载进度
	 */
	public int searchDataRange;

	/**
	 * 搜索作业数据版本号
	 */
	public int searchDataVer;

	/**
	 * 搜索超期时间
	 */
	public int searchDataOverdue;

	/**
	 * These are the values of mapVerStatus and naviVerStatus, as their field comments say.
	 */
	public static final int kOffline_None = 0;		// 无
	public static final int kOffline_Latest = 1;	// 已到最新版本
	public static final int kOffline_ToUpgrade = 2;	// 待升级
	public static final int kOffline_Disable = 3;	// 不可用

	@Override
	public RegionData clone()
	{
		RegionData o = null;
		try
		{
			o = (RegionData)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			System.out.println(e.toString());
		}
		return o;
	}
	
}
