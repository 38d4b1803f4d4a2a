/*
 * Base class for helpers that fill in and react to a detail item's views. Subclasses override the
 * no-op onClick and update hooks and consumeEvent, and the setters return this so a resource id,
 * visibility and parent can be chained. The other methods are shortcuts that return quietly on a
 * null view and otherwise cast the view to the widget type they need, so a view of the wrong type
 * throws ClassCastException.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.aitraffic.fragment.BrowserFragment;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.view.FadeInImageListener;
import com.norbelix.mobile.lbs.aitraffic.view.MaskImageView;
import com.norbelix.mobile.lbs.utils.HttpManager;

public abstract class ViewExtra implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	}

	public void update(View convertView) {
	}

	public boolean consumeEvent() {
		return false;
	}

	/** The res id. */
	private int resId;

	/** The visible. */
	private boolean visible;

	private ViewExtra parentExtra = null;

	public int getResId() {
		return resId;
	}

	public boolean isVisible() {
		return visible;
	}

	public ViewExtra setParentExtra(ViewExtra parentExtra) {
		this.parentExtra = parentExtra;
		return this;
	}

	public ViewExtra getParentExtra() {
		return parentExtra;
	}

	public ViewExtra setResId(int resId) {
		this.resId = resId;
		return this;
	}

	public ViewExtra setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public void loadImage(String url, MaskImageView view) {
		ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
		// The tag is set before the URL and loader checks, so a view whose new URL is empty still
		// loses its old tag.
		if (view != null && view.getImageView() != null) {
			view.getImageView().setTag(url);
		}
		// In Volley, a maxWidth and maxHeight of 0 mean the image is not scaled down on decode.
		if (imageLoader != null && !TextUtils.isEmpty(url))
			imageLoader.get(
					url,
					new FadeInImageListener(view, AppGlobal.getBaseApplication(), ImageView.ScaleType.CENTER_CROP, false, url),
					0, 
					0);
	}
	
	/**
	 * Follows the same flow as loadImage but uses FadeInNoDefaultImageListener as the callback.
	 */
	public void loadImageNoDefault(String url, MaskImageView view) {
		ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
		if (view != null && view.getImageView() != null) {
			view.getImageView().setTag(url);
		}
		if (imageLoader != null && !TextUtils.isEmpty(url))
			imageLoader.get(
					url,
					new FadeInNoDefaultImageListener(view, AppGlobal.getBaseApplication(), ImageView.ScaleType.CENTER_CROP, false, url),
					0, 
					0);
	}
	
	public void loadImage(String url, ImageView view) {
		ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
		if (view != null ) {
			view.setTag(url);
		}
		if (imageLoader != null && !TextUtils.isEmpty(url))
			imageLoader.get(
					url,
					new FadeInImageListener(view, AppGlobal.getBaseApplication(), ImageView.ScaleType.CENTER_CROP, false, url),
					0, 
					0);
	}
	
	
	/**
	 * The resource is applied directly, with no network request and no tag change.
	 */
	public void loadImage(int resid, View view) {
		if(view == null)
			return;
		((ImageView) view).setImageResource(resid);
	}

	public void setText(String str, View view) {
		if (view == null)
			return;
		// A null or empty string clears the view instead of leaving its old text.
		if (TextUtils.isEmpty(str))
			((TextView) view).setText("");
		else
			((TextView) view).setText(str);
	}
	
	public void setText(int resId, View view) {
		if (view == null)
			return;
		((TextView) view).setText(resId);
	}
	
	public void setTextColor(int color, View view) {
		if (view == null)
			return;
		((TextView) view).setTextColor(color);
	}

	/**
	 * Sets the left drawable and clears top, right and bottom, so it removes any drawable set by
	 * setTextDrawRight; setTextDrawRight clears the left one in the same way.
	 */
	public void setTextDrawLeft(Drawable drawable, View view) {
		if (view == null)
			return;
		((TextView) view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

	}
	
	public void setTexDrawableLeftPadding(int padding, View view) {
		if (view == null)
			return;
		((TextView) view).setCompoundDrawablePadding(padding);
	}

	public void setTextDrawRight(Drawable drawable, View view) {
		if (view == null)
			return;
		((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

	}

	public void setTextStrikeThru(String str, View view) {
		if (view == null)
			return;
		// The text goes through setText first, so null shows as empty text before the
		// strike-through flag is applied.
		setText(str, view);
		TextView tv = (TextView) view;
		tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	public void forwardUrl(String url) {
		forwardUrl(url, null);
	}
	
	public void forwardUrl(String url, String tittle) {
		// Null or empty URLs are ignored; otherwise BrowserFragment.jump receives a null first
		// argument and "ClickAndDetailFragment" as the second.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		BrowserFragment.jump(null, "ClickAndDetailFragment", url, tittle);
	}

	/**
	 * 设置评分星星
	 * @param rating
	 * @param view
	 */
	public void setRating(float rating, View view) {
		if (view == null)
			return;
		((RatingBar) view).setRating(rating);
	}
	
	public void setBackgroundColor(int color, View view){
		if (view == null)
			return;
		view.setBackgroundColor(color);
	}

	
	
	

}
