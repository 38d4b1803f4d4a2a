/*
 * Builds BitmapDescriptor objects from assets, private files, plain paths, resources, bitmaps or
 * views, reaching the app through QHAppFactory's context. Resource and view sources go through
 * fromBitmap, which converts the pixels to ARGB_8888. Path sources give the descriptor a file path
 * instead of pixels.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDescriptorFactory {

	/**
	 * Copies the asset into QHAppFactory's data directory, then describes it by the data path
	 * joined directly with the file name.
	 */
	public static BitmapDescriptor copyAsset(String filename){
		String dataPath = QHAppFactory.getDataPath();
		QHAppFactory.copyAssetFile(QHAppFactory.getContext().getAssets(),filename,dataPath);
		return new BitmapDescriptor(dataPath+filename);
	}
	
	/**
	 * Any failure while opening or decoding is printed and gives null; the stream is closed on
	 * every path. The descriptor is created with autoRecycle set to true.
	 */
	public static BitmapDescriptor fromAsset(String filename) {
		InputStream inputStream=null;
		try{
			inputStream=QHAppFactory.getContext().getAssets().open(filename);
			Bitmap bitmap= BitmapFactory.decodeStream(inputStream);
			return new BitmapDescriptor(bitmap,true);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return fromBitmap(image, false);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image, boolean autoRecycle) {
		if(image==null){
			return null;
		}
		// A bitmap in any other configuration is replaced by an immutable ARGB_8888 copy; if the
		// copy fails the result is null.
		if(image.getConfig()!=Bitmap.Config.ARGB_8888){
			image=image.copy(Bitmap.Config.ARGB_8888, false);
			if(image==null){
				return null;
			}
		}
		return new BitmapDescriptor(image,autoRecycle);
	}

	public static BitmapDescriptor fromFile(String relativePath) {
		// Resolves the name inside the app's private files directory through getFileStreamPath.
		String path=QHAppFactory.getContext().getFileStreamPath(relativePath).getAbsolutePath();
		return new BitmapDescriptor(path);
	}

	public static BitmapDescriptor fromPath(String path) {
		return new BitmapDescriptor(path);
	}

	public static BitmapDescriptor fromResource(int resId) {
		Bitmap image = BitmapFactory.decodeResource(QHAppFactory.getContext().getResources(), resId);
		return fromBitmap(image);
	}
	
	public static BitmapDescriptor fromView(View view) {
		// Dropping the old cache first makes getDrawingCache render the view's current content.
		// Measuring with UNSPECIFIED lets the view take its natural size, and laying it out at the
		// origin gives it bounds to render into.
		view.destroyDrawingCache();
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		view.measure(measureSpec, measureSpec);
		view.layout(0, 0, view.getMeasuredWidth(),view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap cacheBitmap = view.getDrawingCache(true);
		return fromBitmap(cacheBitmap);
	}
	
}
