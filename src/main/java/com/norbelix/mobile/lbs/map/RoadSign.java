/*
 * A text label placed at posX (longitude) and posY (latitude), drawn at PointZIndex (64). The
 * nested RoadSignPoint and RoadSignSegment classes hold a labelled coordinate, and a list of such
 * points together with raw bytes.
 */
package com.norbelix.mobile.lbs.map;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class RoadSign extends Overlay{
	
	 private double posX;
	 private double posY;
	 private String text;
	 
	 public static class RoadSignPoint {
		 public double llx;
		 public double lly;
		 public String text;
	 }
	 
	 public static class RoadSignSegment {
		 public ArrayList<RoadSignPoint> shapes;
		 public ByteBuffer bufferData;
		 public int length;
		 
		 public RoadSignSegment() {
			 shapes = new ArrayList<RoadSignPoint>();
		 }
		 
		 public void setDatas(int nLength, byte[] datas) {
			 // ByteBuffer.wrap shares the given array rather than copying it, so later writes to
			 // datas show through bufferData.
			 bufferData = ByteBuffer.wrap(datas);
			 length = nLength;
		 }
		
		 public void setArray(int nLength, RoadSignPoint[] points) {
			 // Appends to shapes rather than replacing it. Only the first nLength entries are
			 // taken, and an nLength beyond the array's length throws.
			 for (int i = 0; i < nLength; ++i) {
				 shapes.add(points[i]);
			 }
		 }
	 }
	 
	public RoadSign() {
		zIndex = Overlay.PointZIndex;
	}

    public final double getX() {
        return posX;
    }

    public final void setX(double lon) {
        this.posX = lon;
    }

    public final double getY() {
        return posY;
    }

    public final void setY(double lat) {
        this.posY = lat;
    }

	public final void setText(String text) {
	    this.text = text;
	}
	
	public final String getText() {
	    return this.text;
	}
}
