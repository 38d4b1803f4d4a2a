package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * Holder for a point of interest on the map. Fields are package-private so code in this package
 * can fill them directly; styleID has a getter but no setter.
 */
public class MapPoi {

	LatLng position;
	String name;
	int styleID;
	int specVer;
	int dataVer;
	int dataSrc;
	int tileId;
	int entityNO;
	/**
	 * @return the position
	 */
	public LatLng getPosition() {
		return position;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the styleID
	 */
	public int getStyleID() {
		return styleID;
	}
	/**
	 * @return the specVer
	 */
	public int getSpecVer() {
		return specVer;
	}
	/**
	 * @return the dataVer
	 */
	public int getDataVer() {
		return dataVer;
	}
	/**
	 * @return the dataSrc
	 */
	public int getDataSrc() {
		return dataSrc;
	}
	/**
	 * @return the tileId
	 */
	public int getTileId() {
		return tileId;
	}
	/**
	 * @return the entityNO
	 */
	public int getEntityNO() {
		return entityNO;
	}
	/**
	 * @param position the position to set
	 */
	public void setPosition(LatLng position) {
		this.position = position;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param specVer the specVer to set
	 */
	public void setSpecVer(int specVer) {
		this.specVer = specVer;
	}
	/**
	 * @param dataVer the dataVer to set
	 */
	public void setDataVer(int dataVer) {
		this.dataVer = dataVer;
	}
	/**
	 * @param dataSrc the dataSrc to set
	 */
	public void setDataSrc(int dataSrc) {
		this.dataSrc = dataSrc;
	}
	/**
	 * @param tileId the tileId to set
	 */
	public void setTileId(int tileId) {
		this.tileId = tileId;
	}
	/**
	 * @param entityNO the entityNO to set
	 */
	public void setEntityNO(int entityNO) {
		this.entityNO = entityNO;
	}
	

}
