/*
 * Builds one review entry for a detail list. The constructor copies the content, rate, time, user
 * and image URLs from the Review bean, and takes urlPoi as url when it is non-empty, otherwise
 * urlShow. getViewExtras returns extras for time, rating, user and content, plus an image grid
 * only when the review has images; each extra binds one field to a view in detail_review_item. The
 * content text and its ll_arrow view are handed to StretchTextView. ReviewGridAdapter shows at
 * most four thumbnails sized from the screen width.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.BaseListAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.bean.ImageInfo;
import com.norbelix.mobile.lbs.aitraffic.utils.ImageUtils;
import com.norbelix.mobile.lbs.aitraffic.utils.ViewUtils;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReviewViewItem extends AbstactListViewItem {

	public String content;

	public float rate;

	public String time;

	public String user;

	public String url;

	public List<String> imgs;

	private ViewExtra timeExtra;

	private ViewExtra ratingExtra;

	private ViewExtra userExtra;

	private ViewExtra contentExtra;
	private ViewExtra imageExtra;

	public ReviewViewItem(DefaultListBean.Poi.Detail.Review review, String urlShow, String urlPoi, Context context) {
		super(context, true);

		this.content = review.getContent();
		this.rate = review.getRate();
		this.time = review.getTime();
		this.user = review.getUser();
		this.imgs = review.getImgs();
		// A null or empty urlPoi falls back to urlShow; onClick returns at once when the resulting
		// url is empty.
		if (!TextUtils.isEmpty(urlPoi)) {
			this.url = urlPoi;
		} else {
			this.url = urlShow;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.detail_review_item;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> results = new ArrayList<ViewExtra>();
		addTimeExtra(results);
		addRatingExtra(results);
		addUserExtra(results);
		addContentExtra(results);
		addImageExtra(results);
		return results;
	}

	public void addTimeExtra(List<ViewExtra> results) {
		timeExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				setText(time, view);
			}
		};
		timeExtra.setResId(R.id.review_time).setVisible(true);
		results.add(timeExtra);
	}

	public void addRatingExtra(List<ViewExtra> results) {
		ratingExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				setRating(rate, view);
			}
		};
		// Visibility is fixed when the extra is created: the rating view is hidden when rate is
		// exactly 0.
		ratingExtra.setResId(R.id.review_rating).setVisible(rate != 0);
		results.add(ratingExtra);
	}

	public void addUserExtra(List<ViewExtra> results) {
		userExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				setText(user, view);
			}
		};
		userExtra.setResId(R.id.review_user).setVisible(true);
		results.add(userExtra);
	}

	public void addContentExtra(List<ViewExtra> results) {
		contentExtra = new ViewExtra() {
			@Override
			public void update(View view) {
				// review_content is a container view; the text and the arrow are looked up inside
				// it by tv_content and ll_arrow.
				if (view == null)
					return;
				TextView textView = (TextView) view.findViewById(R.id.tv_content);
				setText(content, textView);
				View expandView = view.findViewById(R.id.ll_arrow);
				// A new StretchTextView is created on every update, with the freshly set text
				// view, 3 and the arrow view.
				new StretchTextView(textView, 3, expandView).initStretch();
			}
		};
		contentExtra.setResId(R.id.review_content).setVisible(true);
		results.add(contentExtra);
	}

	//增加图片内容区域
	public void addImageExtra(List<ViewExtra> results) {
		// When the review has no images, no extra is added at all, so the list then holds exactly
		// four extras and the grid view keeps its layout defaults.
		if (imgs != null && imgs.size() > 0) {
			imageExtra = new ViewExtra() {
				@Override
				public void update(View view) {
					if (view == null)
						return;
					// The view with id review_grid must be a GridView, or this cast throws.
					GridView gridView = (GridView) view;
					ReviewGridAdapter adapter = new ReviewGridAdapter();
					adapter.setItems(imgs);
					gridView.setAdapter(adapter);
				}
			};
			imageExtra.setResId(R.id.review_grid).setVisible(true);
			results.add(imageExtra);
		}
	}

	@Override
	public int getViewType() {
		return 6;
	}

	@Override
	public void onClick() {
		if (TextUtils.isEmpty(url)) {
			return;
		}
	}

	public class ReviewGridAdapter extends BaseListAdapter<String> {

		/**
		 * The column count also caps getCount, so only the first four images are shown.
		 */
		private int mImageColumn = 4;

		/**
		 * This pixel amount is subtracted from the screen width before it is divided by the column
		 * count.
		 */
		private int mImageSize = DisplayUtils.toPixel(60);

		/**
		 * Keyed by adapter position in first-bound order and filled by getView, so it holds only
		 * positions that have been bound at least once.
		 */
		private Map<Integer, View> mMapImage = new LinkedHashMap<Integer, View>();

		public class ViewHolder {
			ImageView iv_image;
		}

		@Override
		public int getCount() {
			// Example: 6 images give 4, 3 images give 3, and null items give 0.
			if (getItems() == null) {
				return 0;
			}
			if (getItems().size() > mImageColumn) {
				return mImageColumn;
			} else {
				return getItems().size();
			}
		}

		private void startPreviewActivity(int position, View itemView) {
			try {
				// Nothing can be built until getView has bound at least one image.
				if (mMapImage.isEmpty()) {
					return;
				}

				List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

				// One ImageInfo is made per bound position, in map order. Each carries that
				// position's URL and its ImageView's current size. X and Y are the screen centre,
				// not the view's own location.
				for (Integer imageIndex : mMapImage.keySet()) {
					View imageView = mMapImage.get(imageIndex);
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.bigImageUrl = getItem(imageIndex);
					imageInfo.imageViewWidth = imageView.getWidth();
					imageInfo.imageViewHeight = imageView.getHeight();
					imageInfo.imageViewX = DisplayUtils.screenWidth() / 2;
					imageInfo.imageViewY = DisplayUtils.screenHeight() / 2;
					imageInfos.add(imageInfo);
				}

				// Clamps position to the last built entry; for example, with 2 entries and
				// position 3 it becomes 1.
				if (position > imageInfos.size() - 1) {
					position = imageInfos.size() - 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String item = getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_grid_detail, null);
				holder = new ViewHolder();
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				// Square cells: if mImageSize came to 180 px on a 1080 px screen, each image is
				// (1080 - 180) / 4 = 225 px.
				int size = (DisplayUtils.screenWidth() - mImageSize) / mImageColumn;
				ViewUtils.setMeasuredDimens(holder.iv_image, size, size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageUtils.loadImage(item, holder.iv_image);
			// Recorded on every bind so that startPreviewActivity can read each image's URL and
			// size.
			mMapImage.put(position, holder.iv_image);
			// A new listener is set on every bind with the current position, so a recycled cell
			// reports the position it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startPreviewActivity(position, arg0);
				}
			});
			return convertView;
		}
	}
}
