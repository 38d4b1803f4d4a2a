/*
 * Feeds a ListView with point-of-interest search results, choosing one of five row layouts for
 * each item from its category string. getView first calls getItemViewType, which picks the layout
 * and also stores the category's placeholder drawable in defaultImageRID. The layout builders then
 * read that field, so those two calls must stay in this order. The scene, food, hotel and default
 * builders share defaultItemCommon for name, address, distance, price and photo, then add their
 * own badges from the detail it returns; the life builder fills its own holder. Every branch sets
 * each view's visibility both ways, because a converted row keeps the state of the item it last
 * showed.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean.Poi;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean.Poi.Detail.HotDetailMovies;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean.Poi.Detail.Promotion.Poster;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean.Poi.Ext;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.Utils;
import com.norbelix.mobile.lbs.aitraffic.utils.ViewHolder;
import com.norbelix.mobile.lbs.aitraffic.view.FadeInImageListener;
import com.norbelix.mobile.lbs.aitraffic.view.WaitingPageForList;
import com.norbelix.mobile.lbs.utils.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {

	/**
	 * Row layout ids handed to the list. getItemViewType must return values from 0 to TYPE_COUNT -
	 * 1, so a new layout needs both a new id and a larger TYPE_COUNT.
	 */
	private final static int DEFAULT_TYPE = 0, SCENE_TYPE = 1, LIFE_TYPE = 2,
			FOOD_TYPE = 3, HOTEL_TYPE = 4, TYPE_COUNT = 5;

	/**
	 * The list passed to setPoiList is kept by reference, not copied, so changes made to it
	 * elsewhere appear on the next redraw. It may be null, which getCount treats as empty.
	 */
	private List<Poi> mPoiList = new ArrayList<Poi>();
	private Context mContext;

	/**
	 * 默认没图片的情况下显示的图片
	 */
	private int defaultImageRID = R.drawable.default_download;

	/**
	 * The context inflates rows, resolves strings and colours, and starts the dial activity from
	 * life rows.
	 */
	public SearchResultListAdapter(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Replaces the whole data set and asks the list to redraw; passing null leaves the list empty.
	 */
	public void setPoiList(List<Poi> pl) {
		mPoiList = pl;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never asks for a view of a missing item.
		return mPoiList == null ? 0 : mPoiList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null when the list is null or the index is at or past its end.
		if (mPoiList != null && mPoiList.size() > arg0)
			return mPoiList.get(arg0);
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids change whenever the list is replaced or
		// reordered.
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int item) {

		// Reads the list directly, so the list must be non-null and the index in range here.
		// Besides returning the view type, each branch stores that category's placeholder drawable
		// in defaultImageRID, which defaultItemCommon and getDefaultItem read later in the same
		// getView call.
		String category = mPoiList.get(item).getCategory();
		if (TextUtils.isEmpty(category)) {
			defaultImageRID = R.drawable.default_download;
			return DEFAULT_TYPE;
		} else if (category.equals("hotel")) {
			defaultImageRID = R.drawable.default_hotel_list;
			return HOTEL_TYPE;
		} else if (category.equals("spot")) {
			defaultImageRID = R.drawable.default_scene_list;
			return SCENE_TYPE;
		} else if (category.equals("catering")) {
			defaultImageRID = R.drawable.default_food_list;
			return FOOD_TYPE;
		} else if (category.equals("toilet") || category.equals("bank")
				|| category.equals("hospital") || category.equals("gas")
				|| category.equals("car_park")) {
			defaultImageRID = R.drawable.default_download;
			return LIFE_TYPE;
		} else if (category.equals("culture")) {
			defaultImageRID = R.drawable.default_culture_list;
			return DEFAULT_TYPE;
		} else if (category.equals("leisure")) {
			defaultImageRID = R.drawable.default_relax_list;
			return DEFAULT_TYPE;
		} else if (category.equals("cinema")) {
			defaultImageRID = R.drawable.default_movie_list;
			return DEFAULT_TYPE;
		} else if (category.equals("house")) {
			defaultImageRID = R.drawable.house_default;
			return DEFAULT_TYPE;
		} else {
			defaultImageRID = R.drawable.default_download;
			return DEFAULT_TYPE;
		}
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View v0 = null;
		// Must run before the builders, since it sets the placeholder they read from
		// defaultImageRID.
		int type = getItemViewType(i);
		switch (type) {
		case DEFAULT_TYPE:
			v0 = getDefaultItem(type, i, view);
			break;
		case SCENE_TYPE:
			v0 = getSceneItem(type, i, view);
			break;
		case LIFE_TYPE:
			v0 = getLifeItem(type, i, view);
			break;
		case FOOD_TYPE:
			v0 = getFoodItem(type, i, view);
			break;
		case HOTEL_TYPE:
			v0 = getHotelItem(type, i, view);
			break;
		// getItemViewType only returns the five ids above, so this arm is a fallback that uses the
		// default layout.
		default:
			v0 = getDefaultItem(type, i, view);
			break;
		}

		return v0;
	}

	private View getLifeItem(int type, final int item, View view) {
		LifeItemView lifeItemView = null;
		// Any non-null converted view is reused through its tag. The list only hands back views of
		// the same type, so that tag is a LifeItemView.
		if (view == null) {
			lifeItemView = new LifeItemView();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.life_list_item, null);
			lifeItemView.title = (TextView) view
					.findViewById(R.id.life_listview_source);
			lifeItemView.arrd = (TextView) view
					.findViewById(R.id.life_listview_add);
			lifeItemView.distance = (TextView) view
					.findViewById(R.id.life_listview_distance);
			lifeItemView.hospitalLevel = (TextView) view
					.findViewById(R.id.hospital_level);

			lifeItemView.coupon = (ImageView) view
					.findViewById(R.id.life_listview_coupon);
			lifeItemView.sign = (ImageView) view
					.findViewById(R.id.life_listview_sign);
			lifeItemView.atm = (ImageView) view
					.findViewById(R.id.life_listview_atm);
			lifeItemView.business = (ImageView) view
					.findViewById(R.id.life_listview_business_mall);

			lifeItemView.mLayoutGoThere = (LinearLayout) view
					.findViewById(R.id.layout_gothere);
			lifeItemView.mLayoutGoTel = (RelativeLayout) view
					.findViewById(R.id.life_go_tel);
			lifeItemView.mLayoutGoOrder = (RelativeLayout) view
					.findViewById(R.id.life_go_order);
			lifeItemView.mLayoutGas = (LinearLayout) view
					.findViewById(R.id.gas_price_layout);
			// The three price fields are looked up inside the gas block rather than the whole row.
			lifeItemView.priceGas92 = (TextView) lifeItemView.mLayoutGas
					.findViewById(R.id.gas_92_price);
			lifeItemView.priceGas95 = (TextView) lifeItemView.mLayoutGas
					.findViewById(R.id.gas_95_price);
			lifeItemView.priceGas0 = (TextView) lifeItemView.mLayoutGas
					.findViewById(R.id.gas_0_price);

			// The holder is stored as the tag so that a recycled row skips the findViewById
			// lookups.
			view.setTag(lifeItemView);
		} else {
			lifeItemView = (LifeItemView) view.getTag();
		}

		// An empty list leaves the inflated or recycled row untouched.
		if (mPoiList.size() > 0) {

			lifeItemView.title.setText(mPoiList.get(item).getName());
			if (!TextUtils.isEmpty(mPoiList.get(item).getDistance())) {
				// Utils.getDistance formats the parsed distance; Float.valueOf throws on
				// non-numeric text.
				lifeItemView.distance.setText(Utils.getDistance(Float
						.valueOf(mPoiList.get(item).getDistance())));
			} else {
				lifeItemView.distance.setText("");
			}

			lifeItemView.arrd.setText(mPoiList.get(item).getAddress());

			// The type text is searched for two localised substrings, each switching its own
			// badge, so a type containing both shows both icons. A null or empty type hides both.
			if (!TextUtils.isEmpty(mPoiList.get(item).getType())) {
				if (mPoiList.get(item).getType()
						.contains(mContext.getString(R.string.bank_atm))) {
					lifeItemView.atm.setVisibility(View.VISIBLE);
				} else {
					lifeItemView.atm.setVisibility(View.GONE);
				}

				if (mPoiList
						.get(item)
						.getType()
						.contains(mContext.getString(R.string.bank_business))) {
					lifeItemView.business.setVisibility(View.VISIBLE);
				} else {
					lifeItemView.business.setVisibility(View.GONE);
				}
			} else {
				lifeItemView.atm.setVisibility(View.GONE);
				lifeItemView.business.setVisibility(View.GONE);
			}

			// 去这里
			if (mPoiList.get(item).getCategory().equals("toilet")) {
				lifeItemView.mLayoutGoThere.setVisibility(View.VISIBLE);
			} else {
				lifeItemView.mLayoutGoThere.setVisibility(View.GONE);
			}
			lifeItemView.mLayoutGoThere.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});

			// The telephone button depends only on whether the item lists at least one number.
			if (mPoiList.get(item).getTels() != null
					&& mPoiList.get(item).getTels().size() > 0) {
				// Rows with a number get the selectable background and a dial handler. Rows
				// without one clear both the listener and the background, so a recycled row cannot
				// dial the previous item's number.
				lifeItemView.mLayoutGoTel.setSelected(true);
				lifeItemView.mLayoutGoTel
						.setBackgroundResource(R.drawable.setting_selector);
				lifeItemView.mLayoutGoTel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							// Only the first listed number is dialled.
							String num = mPoiList.get(item).getTels().get(0);

							String fenJiNum = "";
							// If dealFenjiNo throws or returns empty text, the raw number is
							// dialled instead.
							try {
								fenJiNum = MapUtil.dealFenjiNo(num);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// ACTION_CALL places the call directly. The resolveActivity check
							// starts nothing when no activity handles the intent, and the outer
							// catch absorbs any other failure when starting it, such as a missing
							// call permission.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:"
											+ (!TextUtils.isEmpty(fenJiNum) ? fenJiNum
													: num)));
							if (intent.resolveActivity(mContext
									.getPackageManager()) != null) {
								mContext.startActivity(intent);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				lifeItemView.mLayoutGoTel.setSelected(false);
				lifeItemView.mLayoutGoTel.setOnClickListener(null);
				lifeItemView.mLayoutGoTel.setBackgroundColor(mContext
						.getResources().getColor(R.color.white));
			}

			// Without a detail, every part driven by the detail is hidden in the else branch
			// below.
			if (mPoiList.get(item).getDetail() != null) {
				if (!TextUtils.isEmpty(mPoiList.get(item).getDetail()
						.getLevel())) {

					// The level text is filled for every category but shown only for hospitals. A
					// bank whose detail carries a level keeps it hidden.
					if (mPoiList.get(item).getCategory().equals("hospital")) {
						lifeItemView.hospitalLevel.setVisibility(View.VISIBLE);
					} else {
						lifeItemView.hospitalLevel.setVisibility(View.GONE);
					}
					lifeItemView.hospitalLevel.setText(mPoiList.get(item)
							.getDetail().getLevel());
				} else {
					lifeItemView.hospitalLevel.setVisibility(View.GONE);
				}

				// A registration URL shows both the order button and the sign icon together;
				// without one both are removed.
				if (!TextUtils.isEmpty(mPoiList.get(item).getDetail()
						.getHospital_register_url())) {
					lifeItemView.mLayoutGoOrder.setVisibility(View.VISIBLE);
					lifeItemView.sign.setVisibility(View.VISIBLE);
					lifeItemView.mLayoutGoOrder
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});

				} else {
					lifeItemView.mLayoutGoOrder.setVisibility(View.GONE);
					lifeItemView.sign.setVisibility(View.GONE);
				}

				// The coupon icon depends only on the card offers object being present, not on its
				// contents.
				if (mPoiList.get(item).getDetail().getCard_offers() != null) {
					lifeItemView.coupon.setVisibility(View.VISIBLE);
				} else {
					lifeItemView.coupon.setVisibility(View.GONE);
				}

				if (mPoiList.get(item).getDetail().getGasprice() != null) {
					lifeItemView.mLayoutGas.setVisibility(View.VISIBLE);
					// Each fuel grade is filled independently. An empty price shows the hint
					// string, and any other value gets the currency string prefixed, so a 92 price
					// of "7.5" shows as the RMB string followed by "7.5".
					if (TextUtils.isEmpty(mPoiList.get(item).getDetail()
							.getGasprice().getGas_price_92())) {
						lifeItemView.priceGas92
								.setText(mContext
										.getString(R.string.gas_price_non_hint));
					} else {
						lifeItemView.priceGas92.setText(mContext
								.getString(R.string.RMB)
								+ mPoiList.get(item).getDetail().getGasprice()
										.getGas_price_92());
					}

					if (TextUtils.isEmpty(mPoiList.get(item).getDetail()
							.getGasprice().getGas_price_95())) {
						lifeItemView.priceGas95
								.setText(mContext
										.getString(R.string.gas_price_non_hint));
					} else {
						lifeItemView.priceGas95.setText(mContext
								.getString(R.string.RMB)
								+ mPoiList.get(item).getDetail().getGasprice()
										.getGas_price_95());
					}

					if (TextUtils.isEmpty(mPoiList.get(item).getDetail()
							.getGasprice().getGas_price_0())) {
						lifeItemView.priceGas0
								.setText(mContext
										.getString(R.string.gas_price_non_hint));
					} else {
						lifeItemView.priceGas0.setText(mContext
								.getString(R.string.RMB)
								+ mPoiList.get(item).getDetail().getGasprice()
										.getGas_price_0());
					}
				} else {
					lifeItemView.mLayoutGas.setVisibility(View.GONE);
				}
			} else {
				lifeItemView.hospitalLevel.setVisibility(View.GONE);
				lifeItemView.mLayoutGoOrder.setVisibility(View.GONE);
				lifeItemView.sign.setVisibility(View.GONE);
				lifeItemView.coupon.setVisibility(View.GONE);
				lifeItemView.mLayoutGas.setVisibility(View.GONE);
			}
		}
		return view;
	}

	private View getHotelItem(int type, int item, View view) {
		HotelViewHolder holder = null;
		// A recycled WaitingPageForList does not carry a hotel holder as its tag, so a fresh hotel
		// row is inflated instead.
		if (view == null || view instanceof WaitingPageForList) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_hotel_list, null);
			holder = new HotelViewHolder();
			holder.mTitleTextView = (TextView) ViewHolder.get(view,
					R.id.item_hotel_title);
			holder.mMainImageView = (ImageView) ViewHolder.get(view,
					R.id.item_hotel_image);
			holder.mHourImageView = (ImageView) ViewHolder.get(view,
					R.id.item_hotel_hour_icon);
			holder.mBookImageView = (ImageView) ViewHolder.get(view,
					R.id.item_hotel_book_icon);
			holder.mPriceTextView = (TextView) ViewHolder.get(view,
					R.id.item_hotel_price);
			holder.mPriceUnitTextView = (TextView) ViewHolder.get(view,
					R.id.item_hotel_price_unit);

			holder.mAddrTextView = (TextView) ViewHolder.get(view,
					R.id.item_hotel_address);
			holder.mDistanceTextView = (TextView) ViewHolder.get(view,
					R.id.item_hotel_distance);

			holder.mGrouponTextView = (TextView) ViewHolder.get(view,
					R.id.item_hotel_inform_groupon);
			holder.mBottomLL = (LinearLayout) ViewHolder.get(view,
					R.id.item_hotel_inform_ll);

			holder.mStars = (TextView) ViewHolder.get(view,
					R.id.item_hotel_stars);
			holder.mRating = (TextView) ViewHolder.get(view,
					R.id.item_hotel_rating);
			holder.mWifiImageView = (ImageView) ViewHolder.get(view,
					R.id.item_hotel_wifi_icon);
			holder.mParkImageView = (ImageView) ViewHolder.get(view,
					R.id.item_hotel_park_icon);

			holder.mPromotionTextView = (TextView) ViewHolder.get(view,
					R.id.item_hotel_inform_promotion);

			view.setTag(holder);
		} else {
			holder = (HotelViewHolder) view.getTag();
		}
		String grouponStr = null;
		String promotionStr = null;

		if (mPoiList != null) {
			// Fills title, address, distance, shared price text and photo; the hotel code below
			// then overwrites the price and unit text.
			Poi.Detail detail = defaultItemCommon(type, item, holder);
			if (detail != null) {

				// The rating is normalised inside the detail object itself, so the blank value
				// stays on this Poi for any later use.
				if (TextUtils.isEmpty(detail.getAvgRating())
						|| detail.getAvgRating().equals("null")) {
					detail.setAvgRating("");
				}
				holder.mRating.setText(detail.getAvgRating() + "分");

				// When the source offers a getYoujianfang entry, the price is that entry's price
				// with a fixed four-hour unit suffix, and the hour icon follows
				// Utils.inRangeTime(8, 18). Otherwise the hour icon is hidden and the average
				// price gets a different fixed suffix.
				if (detail.getSource() != null
						&& detail.getSource().getYoujianfang() != null) {

					if (Utils.inRangeTime(8, 18)) {
						holder.mHourImageView.setVisibility(View.VISIBLE);
					} else {
						holder.mHourImageView.setVisibility(View.GONE);
					}
					holder.mPriceTextView.setText(mContext
							.getString(R.string.RMB)
							+ detail.getSource().getYoujianfang().getPrice());

					holder.mPriceUnitTextView.setText("/4小时");
				} else {
					if (!TextUtils.isEmpty(detail.getAvgPrice())) {
						holder.mHourImageView.setVisibility(View.GONE);
						holder.mPriceTextView.setText(mContext
								.getString(R.string.RMB)
								+ detail.getAvgPrice());
						holder.mPriceUnitTextView.setText("起");
					} else {
						holder.mPriceTextView.setText("");
					}
				}

				// The booking, wifi and parking flags show their icons only when equal to 1; any
				// other value hides them.
				if (mPoiList.get(item).getDetail().getRooms_can_book() == 1) {
					holder.mBookImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mBookImageView.setVisibility(View.GONE);
				}

				List<Poster> posters = null;
				if (detail.getPromotion() != null) {
					posters = detail.getPromotion().getPosters();
				}

				grouponStr = mPoiList.get(item).getGroupon();
				promotionStr = mPoiList.get(item).getPromotion();
				// The bottom strip is hidden only when groupon, promotion and posters are all
				// empty. No groupon and no promotion but one poster still keeps it visible, and it
				// shows the poster label.
				if (TextUtils.isEmpty(grouponStr)
						&& TextUtils.isEmpty(promotionStr)
						&& (posters == null || posters.size() <= 0)) {
					holder.mBottomLL.setVisibility(View.GONE);
				} else {
					holder.mBottomLL.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(grouponStr)) {
					holder.mGrouponTextView.setVisibility(View.VISIBLE);
					holder.mGrouponTextView.setText(grouponStr);
				} else {
					holder.mGrouponTextView.setVisibility(View.GONE);
				}

				// A promotion string takes precedence over posters. Posters alone show the fixed
				// poster label, not their own content.
				if (!TextUtils.isEmpty(promotionStr)) {
					holder.mPromotionTextView.setVisibility(View.VISIBLE);
					holder.mPromotionTextView.setText(promotionStr);
				} else if (posters != null && posters.size() > 0) {
					holder.mPromotionTextView.setVisibility(View.VISIBLE);
					holder.mPromotionTextView.setText(mContext.getResources()
							.getString(R.string.poster));
				} else {
					holder.mPromotionTextView.setVisibility(View.GONE);
				}

				// This decides the final rating display. A non-empty rating gets the hotel_rating
				// suffix, while a blank or "null" rating, already turned into "" above, hides the
				// view.
				String ratingNum = mPoiList.get(item).getDetail()
						.getAvgRating();
				if (!TextUtils.isEmpty(ratingNum)) {
					holder.mRating.setText(ratingNum
							+ mContext.getResources().getString(
									R.string.hotel_rating));
					holder.mRating.setVisibility(View.VISIBLE);
				} else {
					holder.mRating.setVisibility(View.GONE);
				}

				String starString = mPoiList.get(item).getDetail()
						.getHotel_star();
				// Stars are shown for every hotel that has a detail, whatever the star text is.
				holder.mStars.setText(starString);
				holder.mStars.setVisibility(View.VISIBLE);

				if (mPoiList.get(item).getDetail().getHas_wifi() == 1) {
					holder.mWifiImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mWifiImageView.setVisibility(View.GONE);
				}

				if (mPoiList.get(item).getDetail().getHas_park() == 1) {
					holder.mParkImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mParkImageView.setVisibility(View.GONE);
				}
			} else {

				// Without a detail, every hotel-only badge is hidden; title, address and distance
				// were already filled by defaultItemCommon.
				holder.mRating.setVisibility(View.GONE);

				holder.mHourImageView.setVisibility(View.GONE);

				holder.mBookImageView.setVisibility(View.GONE);
				holder.mBottomLL.setVisibility(View.GONE);

				holder.mStars.setVisibility(View.GONE);
				holder.mWifiImageView.setVisibility(View.GONE);
				holder.mParkImageView.setVisibility(View.GONE);

			}
		}
		return view;
	}

	private View getSceneItem(int type, int item, View view) {

		SceneViewHolder holder = null;
		// A recycled WaitingPageForList does not carry a scene holder, so it is replaced by a
		// freshly inflated scene row.
		if (view == null || view instanceof WaitingPageForList) {
			holder = new SceneViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_scene_list, null);

			holder.mTitleTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_title);
			holder.mTicketImageView = (ImageView) ViewHolder.get(view,
					R.id.item_default_ticket);
			holder.mGuideImageView = (ImageView) ViewHolder.get(view,
					R.id.item_default_guide_icon);
			holder.mMainImageView = (ImageView) ViewHolder.get(view,
					R.id.item_default_image);
			holder.mRatingTextView = (TextView) ViewHolder.get(view,
					R.id.item_scene_ratingtext);
			holder.mRatingUnitTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_price_unit);
			holder.mAddrTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_address);
			holder.mDistanceTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_distance);
			holder.mCouponTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_inform_coupon);
			holder.mDividerLineImageView = (ImageView) ViewHolder.get(view,
					R.id.item_default_divide_line);

			view.setTag(holder);
		} else {
			holder = (SceneViewHolder) view.getTag();
		}

		if (mPoiList != null) {
			// Reset to visible before each fill, because the no-detail branch below hides it on a
			// recycled row.
			holder.mRatingUnitTextView.setVisibility(View.VISIBLE);
			// Scene holders never bind mPriceTextView, so defaultItemCommon skips its price block
			// for these rows.
			Poi.Detail detail = defaultItemCommon(type, item, holder);
			if (detail != null) {
				holder.mRatingTextView.setVisibility(View.VISIBLE);
				// The level picks how many letters of the five-letter string to show, so "3" gives
				// "AAA". Empty, "null" and "0" are stored back as "0" and give empty text. Any
				// other level must parse as an integer from 0 to 5, or parseInt or the String
				// constructor throws.
				if (TextUtils.isEmpty(detail.getLevel())
						|| detail.getLevel().equals("null")
						|| detail.getLevel().equals("0")) {
					detail.setLevel("0");
					holder.mRatingTextView.setText(new String("AAAAA"
							.toCharArray(), 0, Integer.parseInt(detail
							.getLevel())));
				} else {
					holder.mRatingTextView.setText(new String("AAAAA"
							.toCharArray(), 0, Integer.parseInt(detail
							.getLevel())));
				}
				// The ticket icon only needs a tickets object; the guide icon needs a non-empty
				// guide URL.
				if (detail.getTickets() != null) {
					holder.mTicketImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mTicketImageView.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(detail.getGuide_url())) {
					holder.mGuideImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mGuideImageView.setVisibility(View.GONE);
				}

				// Only a null groupon hides the coupon line and its divider; any non-null groupon
				// text is shown as it is.
				if (mPoiList.get(item).getGroupon() != null) {
					holder.mDividerLineImageView.setVisibility(View.VISIBLE);
					holder.mCouponTextView.setVisibility(View.VISIBLE);
					holder.mCouponTextView.setText(mPoiList.get(item)
							.getGroupon());
				} else {
					holder.mDividerLineImageView.setVisibility(View.GONE);
					holder.mCouponTextView.setVisibility(View.GONE);
				}
			} else {
				holder.mRatingUnitTextView.setVisibility(View.GONE);
				holder.mRatingTextView.setVisibility(View.GONE);
				holder.mTicketImageView.setVisibility(View.GONE);
				holder.mGuideImageView.setVisibility(View.GONE);
				holder.mCouponTextView.setVisibility(View.GONE);
				holder.mDividerLineImageView.setVisibility(View.GONE);

			}
		}
		return view;
	}

	/**
	 * Shared by the four BaseViewHolder layouts. It hides the photo first so that each path below
	 * decides whether to show it, fills title, address and distance, then price and photo from the
	 * detail. It returns that detail, possibly null, so callers can fill or hide their own extras.
	 */
	private Poi.Detail defaultItemCommon(int type, int item, BaseViewHolder holder) {
		holder.mMainImageView.setVisibility(View.GONE);
		holder.mTitleTextView.setText(mPoiList.get(item).getName());
		holder.mAddrTextView.setText(mPoiList.get(item).getAddress());

		// Distances of 1000 or more become kilometres with one decimal, so "12800" gives "12.8km".
		// Smaller ones are truncated to whole metres, so "850.7" gives "850m".
		String distanceStr = mPoiList.get(item).getDistance();
		if (!TextUtils.isEmpty(distanceStr)) {
			holder.mDistanceTextView.setVisibility(View.VISIBLE);
			// A non-empty distance must be numeric text in metres, or parseFloat throws.
			float distance = Float.parseFloat(distanceStr);
			if (distance >= 1000) {
				distance = distance / 1000;
				holder.mDistanceTextView.setText(String.format("%#.1fkm",
						distance));
			} else {
				holder.mDistanceTextView.setText(String.format("%dm",
						(int) distance));
			}
		} else {
			holder.mDistanceTextView.setVisibility(View.GONE);
		}

		Poi.Detail detail = mPoiList.get(item).getDetail();
		if (detail != null) {
			String imgUrl = detail.getPhoto_url();

			// Null for scene rows, whose holder never binds the price views.
			if (holder.mPriceTextView != null) {
				// Empty, "null", "0" and "0.0" all count as no price. The detail is normalised to
				// "0.0" and both price views are hidden.
				if (TextUtils.isEmpty(detail.getAvgPrice())
						|| detail.getAvgPrice().equals("null")
						|| detail.getAvgPrice().equals("0")
						|| detail.getAvgPrice().equals("0.0")) {
					detail.setAvgPrice("0.0");
					holder.mPriceTextView.setVisibility(View.GONE);
					holder.mPriceUnitTextView.setVisibility(View.GONE);
				} else {
					holder.mPriceTextView.setVisibility(View.VISIBLE);
					holder.mPriceUnitTextView.setVisibility(View.VISIBLE);
					// The unit is the house unit for category "house" and the per-person string
					// otherwise.
					holder.mPriceUnitTextView
							.setText(getPriceTextUnit(mPoiList.get(item)
									.getCategory()));
					holder.mPriceTextView.setText(mContext
							.getString(R.string.RMB) + detail.getAvgPrice());
				}
			}
			// The loader may be null, in which case the placeholder logic below runs even when a
			// URL exists.
			ImageLoader imageLoader = HttpManager.getInstance()
					.getImageLoader();
			// The URL is stored as the photo's tag whether or not a request follows.
			holder.mMainImageView.setTag(imgUrl);
			if (imageLoader != null && !TextUtils.isEmpty(imgUrl)) {
				holder.mMainImageView.setVisibility(View.VISIBLE);
				holder.mMainImageView.setTag(imgUrl);
				// Volley's ImageLoader with maxWidth and maxHeight of 0 loads the image without
				// downscaling. The listener also receives the category placeholder chosen by
				// getItemViewType.
				imageLoader.get(imgUrl, new FadeInImageListener(
						holder.mMainImageView, AppGlobal.getBaseApplication(),
						ScaleType.FIT_XY, false, defaultImageRID, imgUrl), 0, 0);
			} else {
				// Without a URL or loader, the generic placeholder on a default row leaves the
				// photo hidden. A category placeholder, or the generic one on a scene, food or
				// hotel row, is shown.
				if (type == DEFAULT_TYPE
						&& defaultImageRID == R.drawable.default_download) {
					holder.mMainImageView.setVisibility(View.GONE);
				} else {
					holder.mMainImageView.setVisibility(View.VISIBLE);
					holder.mMainImageView.setImageResource(defaultImageRID);
				}
			}
		} else {
			// With no detail the placeholder is still set, but the photo stays hidden from the
			// first line when it is the generic one.
			if (defaultImageRID != R.drawable.default_download) {
				holder.mMainImageView.setVisibility(View.VISIBLE);
			}
			holder.mMainImageView.setImageResource(defaultImageRID);
			if (holder.mPriceTextView != null) {
				holder.mPriceTextView.setVisibility(View.GONE);
				holder.mPriceUnitTextView.setVisibility(View.GONE);
			}
		}
		return detail;
	}

	private View getDefaultItem(int type, int item, View view) {
		DefaultViewHolder holder = null;
		// A recycled WaitingPageForList does not carry a default holder, so a fresh default row is
		// inflated instead.
		if (view == null || view instanceof WaitingPageForList) {
			holder = new DefaultViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_default_list, null);
			holder.mTitleTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_title);
			holder.mMainImageView = (ImageView) ViewHolder.get(view,
					R.id.item_default_image);
			holder.mOrderImageView = (ImageView) ViewHolder.get(view,
					R.id.item_default_order_icon);
			holder.mNoWaitImageView = (ImageView) ViewHolder.get(view,
					R.id.item_default_deal_icon);
			holder.mInnerHouse = (ImageView) ViewHolder.get(view,
					R.id.item_default_inner_house_icon);
			holder.mBus = (ImageView) ViewHolder.get(view,
					R.id.item_default_bus_icon);
			holder.mBottomLL = (LinearLayout) ViewHolder.get(view,
					R.id.item_default_ll);
			holder.mPromotionLL = (LinearLayout) ViewHolder.get(view,
					R.id.item_default_inform_ll);
			holder.mRatingBar = (RatingBar) ViewHolder.get(view,
					R.id.item_default_ratingbar);
			holder.mPriceTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_price);
			holder.mPriceUnitTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_price_unit);
			holder.mAddrTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_address);
			holder.mDistanceTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_distance);
			holder.mGrouponTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_inform_coupon);
			holder.mPromotionTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_inform_promotion);
			holder.mDividerLineImageView = (ImageView) ViewHolder.get(view,
					R.id.item_default_divide_line);
			holder.mPricePrefixTextView = (TextView) ViewHolder.get(view,
					R.id.item_default_price_prefix);
			view.setTag(holder);
		} else {
			holder = (DefaultViewHolder) view.getTag();
		}

		if (mPoiList != null) {
			Poi.Detail detail = defaultItemCommon(type, item, holder);

			List<Poster> posters = null;
			String grouponStr = null;
			String promotionStr = null;
			if (detail != null) {

				// The rating bar starts visible on every row with a detail, and the cases below
				// then hide it or make it invisible.
				holder.mRatingBar.setVisibility(View.VISIBLE);
				// A missing rating becomes "0.0" so that parseFloat below succeeds. The bar is
				// also hidden when the row has only the generic placeholder and no photo URL.
				if (TextUtils.isEmpty(detail.getAvgRating())
						|| detail.getAvgRating().equals("null")) {
					detail.setAvgRating("0.0");
					String imgUrl = detail.getPhoto_url();
					if (defaultImageRID == R.drawable.default_download
							&& TextUtils.isEmpty(imgUrl)) {
						holder.mRatingBar.setVisibility(View.GONE);
					}
				}

				// The bottom strip is shown when a price is visible, and below again when there is
				// a groupon, promotion or poster.
				if (holder.mPriceTextView.getVisibility() == View.VISIBLE) {
					holder.mBottomLL.setVisibility(View.VISIBLE);
				}

				// The prefix appears only for "house" rows that show a price; every other case
				// hides it, so a recycled row drops an old prefix.
				if (mPoiList.get(item).getCategory() != null) {
					String pricePrefixStr = getPricePrefix(mPoiList.get(item)
							.getCategory());
					if (!TextUtils.isEmpty(pricePrefixStr)
							&& holder.mPriceTextView.getVisibility() == View.VISIBLE) {
						holder.mPricePrefixTextView.setVisibility(View.VISIBLE);
						holder.mPricePrefixTextView.setText(pricePrefixStr);
					} else {
						holder.mPricePrefixTextView.setVisibility(View.GONE);
					}
				} else {
					holder.mPricePrefixTextView.setVisibility(View.GONE);
				}

				// House rows never show the rating bar. With a visible price it is removed;
				// otherwise it is kept INVISIBLE so that it still takes up its space.
				if (mPoiList.get(item).getCategory() != null
						&& mPoiList.get(item).getCategory().equals("house")) {
					if (holder.mPriceTextView.getVisibility() == View.VISIBLE) {
						holder.mRatingBar.setVisibility(View.GONE);
					} else {
						holder.mRatingBar.setVisibility(View.INVISIBLE);
					}
				}

				// The rating is non-empty by this point but must be numeric text, or parseFloat
				// throws.
				holder.mRatingBar.setRating(Float.parseFloat(detail
						.getAvgRating()));

				// This visibility is recomputed below from online seats as well, so the later
				// check decides the final state.
				if (detail.getCanOrdering() == 1) {
					holder.mOrderImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mOrderImageView.setVisibility(View.GONE);
				}

				// 查看电影列表 添加在线选座的标签逻辑
				List<HotDetailMovies> movies = detail.getMovies();
				// Any one movie with online_seat equal to 1 is enough, and the loop stops at the
				// first one.
				boolean hasOnlineSeat = false;
				if (movies != null && movies.size() > 0) {
					for (HotDetailMovies temp : movies) {
						if (temp.getOnline_seat() == 1) {
							hasOnlineSeat = true;
							break;
						}
					}
				}

				if (hasOnlineSeat || detail.getCanOrdering() == 1) {
					holder.mOrderImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mOrderImageView.setVisibility(View.GONE);
				}

				// The no-wait and bus icons follow the has_nowait flag being 1 and bus info being
				// present.
				if (detail.getHas_nowait() == 1) {
					holder.mNoWaitImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mNoWaitImageView.setVisibility(View.GONE);
				}

				if (detail.getBus_info() != null) {
					holder.mBus.setVisibility(View.VISIBLE);
				} else {
					holder.mBus.setVisibility(View.GONE);
				}

				if (detail.getPromotion() != null) {
					posters = detail.getPromotion().getPosters();
				}

				grouponStr = mPoiList.get(item).getGroupon();
				promotionStr = mPoiList.get(item).getPromotion();

				// The promotion strip and divider are hidden only when groupon, promotion and
				// posters are all empty. Otherwise the bottom strip is forced visible too, even
				// when no price is shown.
				if (TextUtils.isEmpty(grouponStr)
						&& TextUtils.isEmpty(promotionStr)
						&& (posters == null || posters.size() <= 0)) {
					holder.mPromotionLL.setVisibility(View.GONE);
					holder.mDividerLineImageView.setVisibility(View.GONE);
				} else {
					holder.mPromotionLL.setVisibility(View.VISIBLE);
					holder.mBottomLL.setVisibility(View.VISIBLE);
					holder.mDividerLineImageView.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(grouponStr)) {
					holder.mGrouponTextView.setVisibility(View.VISIBLE);
					holder.mGrouponTextView.setText(grouponStr);
				} else {
					holder.mGrouponTextView.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(promotionStr)) {
					holder.mPromotionTextView.setVisibility(View.VISIBLE);
					holder.mPromotionTextView.setText(promotionStr);
				} else if (posters != null && posters.size() > 0) {
					holder.mPromotionTextView.setVisibility(View.VISIBLE);
					holder.mPromotionTextView.setText(mContext.getResources()
							.getString(R.string.poster));
				} else {
					holder.mPromotionTextView.setVisibility(View.GONE);
				}

				// The inner-house icon shows when ext carries either a bid or a buildid; a missing
				// ext hides it.
				Ext ext = mPoiList.get(item).getExt();
				if (ext != null) {
					String bId = ext.getBid();
					String buildId = ext.getBuildid();
					if (TextUtils.isEmpty(bId) && TextUtils.isEmpty(buildId)) {
						holder.mInnerHouse.setVisibility(View.GONE);
					} else {
						holder.mInnerHouse.setVisibility(View.VISIBLE);
					}
				} else {
					holder.mInnerHouse.setVisibility(View.GONE);
				}

			} else {
				holder.mBus.setVisibility(View.GONE);
				holder.mOrderImageView.setVisibility(View.GONE);
				holder.mNoWaitImageView.setVisibility(View.GONE);
				holder.mInnerHouse.setVisibility(View.GONE);
				// INVISIBLE keeps the strip's space beside a visible photo, while GONE removes it
				// when there is no photo.
				if (holder.mMainImageView.getVisibility() == View.VISIBLE) {
					holder.mBottomLL.setVisibility(View.INVISIBLE);
				} else {
					holder.mBottomLL.setVisibility(View.GONE);
				}
				holder.mGrouponTextView.setVisibility(View.GONE);
				holder.mPromotionTextView.setVisibility(View.GONE);
				holder.mPromotionLL.setVisibility(View.GONE);
				holder.mDividerLineImageView.setVisibility(View.GONE);
			}

		}
		return view;
	}

	private View getFoodItem(int type, int item, View view) {

		FoodViewHolder holder = null;
		// A recycled WaitingPageForList does not carry a food holder, so a fresh food row is
		// inflated instead.
		if (view == null || view instanceof WaitingPageForList) {
			holder = new FoodViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_food_list, null);
			holder.mTitleTextView = (TextView) ViewHolder.get(view,
					R.id.item_food_title);
			holder.mMainImageView = (ImageView) ViewHolder.get(view,
					R.id.item_food_image);
			holder.mOrderImageView = (ImageView) ViewHolder.get(view,
					R.id.item_food_order_icon);
			holder.mNoWaitImageView = (ImageView) ViewHolder.get(view,
					R.id.item_food_deal_icon);
			holder.mRatingBar = (RatingBar) ViewHolder.get(view,
					R.id.item_food_ratingbar);
			holder.mPriceTextView = (TextView) ViewHolder.get(view,
					R.id.item_food_price);
			holder.mPriceUnitTextView = (TextView) ViewHolder.get(view,
					R.id.item_food_price_unit);
			holder.mTypeTextView = (TextView) ViewHolder.get(view,
					R.id.item_food_type);
			holder.mAddrTextView = (TextView) ViewHolder.get(view,
					R.id.item_food_address);
			holder.mDistanceTextView = (TextView) ViewHolder.get(view,
					R.id.item_food_distance);
			holder.mGrouponTextView = (TextView) ViewHolder.get(view,
					R.id.item_food_inform_groupon);
			holder.mPromotionTextView = (TextView) ViewHolder.get(view,
					R.id.item_food_inform_promotion);
			holder.mBottomLL = (LinearLayout) ViewHolder.get(view,
					R.id.item_food_inform_ll);
			view.setTag(holder);
		} else {
			holder = (FoodViewHolder) view.getTag();
		}

		if (mPoiList != null) {
			Poi.Detail detail = defaultItemCommon(type, item, holder);

			List<Poster> posters = null;
			String grouponStr = null;
			String promotionStr = null;
			if (detail != null) {

				// The category type text is set only when present.
				if (mPoiList.get(item).getCategoryType() != null) {
					holder.mTypeTextView.setText(mPoiList.get(item)
							.getCategoryType());
				}

				// A missing rating becomes "0.0" so that parseFloat succeeds; any other value must
				// be numeric text.
				if (TextUtils.isEmpty(detail.getAvgRating())
						|| detail.getAvgRating().equals("null")) {
					detail.setAvgRating("0.0");
				}
				holder.mRatingBar.setRating(Float.parseFloat(detail
						.getAvgRating()));

				// Food rows show the order icon from a non-empty ordering URL, not from
				// getCanOrdering as default rows do.
				if (!TextUtils.isEmpty(detail.getOrdering_murl())) {
					holder.mOrderImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mOrderImageView.setVisibility(View.GONE);
				}

				if (detail.getHas_nowait() == 1) {
					holder.mNoWaitImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mNoWaitImageView.setVisibility(View.GONE);
				}

				if (detail.getPromotion() != null) {
					// Posters count only for the bottom strip and the poster label below; a
					// promotion string still takes precedence.
					posters = detail.getPromotion().getPosters();
				}

				grouponStr = mPoiList.get(item).getGroupon();
				promotionStr = mPoiList.get(item).getPromotion();

				if (TextUtils.isEmpty(grouponStr)
						&& TextUtils.isEmpty(promotionStr)
						&& (posters == null || posters.size() <= 0)) {
					holder.mBottomLL.setVisibility(View.GONE);
				} else {
					holder.mBottomLL.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(grouponStr)) {
					holder.mGrouponTextView.setVisibility(View.VISIBLE);
					holder.mGrouponTextView.setText(grouponStr);
				} else {
					holder.mGrouponTextView.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(promotionStr)) {
					holder.mPromotionTextView.setVisibility(View.VISIBLE);
					holder.mPromotionTextView.setText(promotionStr);
				} else if (posters != null && posters.size() > 0) {
					holder.mPromotionTextView.setVisibility(View.VISIBLE);
					holder.mPromotionTextView.setText(mContext.getResources()
							.getString(R.string.poster));
				} else {
					holder.mPromotionTextView.setVisibility(View.GONE);
				}
			} else {

				// The rating is reset to zero so that a recycled row does not keep the previous
				// item's stars.
				holder.mRatingBar.setRating(0);
				holder.mOrderImageView.setVisibility(View.GONE);
				holder.mNoWaitImageView.setVisibility(View.GONE);
				holder.mBottomLL.setVisibility(View.GONE);
				holder.mGrouponTextView.setVisibility(View.GONE);
				holder.mPromotionTextView.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Any category other than "house", including null, gets the per-person unit.
	 */
	public String getPriceTextUnit(String category) {
		if (category != null && category.equals("house")) {
			return mContext.getString(R.string.house_avg_price_unit);
		}
		return mContext.getString(R.string.per_person);
	}

	/**
	 * Returns null for every category but "house"; getDefaultItem treats that as no prefix.
	 */
	public String getPricePrefix(String category) {
		if (category != null && category.equals("house")) {
			return mContext.getString(R.string.house_avg_price);
		}
		return null;
	}

	/**
	 * Fields read by defaultItemCommon. A subclass that does not bind the price views leaves them
	 * null, which that method checks before using them.
	 */
	class BaseViewHolder {
		TextView mTitleTextView, mAddrTextView, mDistanceTextView,
				mPriceTextView, mPriceUnitTextView;
		ImageView mMainImageView;
	}

	/**
	 * Binds no price views, so mPriceTextView and mPriceUnitTextView stay null for scene rows.
	 */
	class SceneViewHolder extends BaseViewHolder {
		TextView mRatingTextView;
		TextView mRatingUnitTextView;

		ImageView mGuideImageView;
		ImageView mTicketImageView;
		TextView mCouponTextView;
		ImageView mDividerLineImageView;
	}

	/**
	 * Views for food rows; the type text shows the item's category type next to the rating bar.
	 */
	class FoodViewHolder extends BaseViewHolder {
		TextView mTypeTextView;
		RatingBar mRatingBar;
		ImageView mOrderImageView;
		ImageView mNoWaitImageView;
		TextView mGrouponTextView;
		TextView mPromotionTextView;
		LinearLayout mBottomLL;
	}

	/**
	 * Views for hotel rows; mRating is text rather than a RatingBar, and mStars shows the star
	 * text from the detail.
	 */
	class HotelViewHolder extends BaseViewHolder {

		ImageView mWifiImageView;
		ImageView mParkImageView;
		ImageView mHourImageView;
		ImageView mBookImageView;
		TextView mStars;
		TextView mRating;
		TextView mGrouponTextView;
		LinearLayout mBottomLL;
		TextView mPromotionTextView;
	}

	/**
	 * Views for default rows, including the optional price prefix used only by house items.
	 */
	class DefaultViewHolder extends BaseViewHolder {
		RatingBar mRatingBar;
		ImageView mOrderImageView;
		ImageView mNoWaitImageView;
		ImageView mInnerHouse;
		ImageView mBus;
		LinearLayout mBottomLL;
		LinearLayout mPromotionLL;
		TextView mGrouponTextView;
		TextView mPromotionTextView;
		ImageView mDividerLineImageView;
		TextView mPricePrefixTextView;
	}

	/**
	 * Holder for life rows. It does not extend BaseViewHolder, so these rows never go through
	 * defaultItemCommon and keep their own distance and badge logic.
	 */
	public class LifeItemView {
		public ImageView coupon;
		public ImageView sign;
		public ImageView atm;
		public ImageView business;
		public TextView title;
		public TextView arrd;
		public TextView distance;
		public TextView hospitalLevel;
		public LinearLayout mLayoutGoThere;
		public RelativeLayout mLayoutGoOrder;
		public RelativeLayout mLayoutGoTel;
		public LinearLayout mLayoutGas;
		public TextView priceGas92;
		public TextView priceGas95;
		public TextView priceGas0;
	}

}
