/*
 * Draws a vertical bar of route traffic segments, each a band whose height is its share of the
 * route length and whose colour comes from its traffic status. setData supplies the segments and
 * total length, and setCursorPos supplies a pixel position. During onDraw the part below the
 * cursor is greyed, and a congested segment near it is recorded in mTmcCache.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;

import java.util.List;

public class TmcBarView extends View {

	QHNaviTrafficStatus[] mTmcBarItems;

	List<QHNaviTrafficStatus> mTmcListItems;

	private int mRouteTotalLenght;

	QHNaviTrafficStatus qStatus;
	int qIndex = 0;

	float mCursorPos;
	private int tmcbarheight;
	static final int DISTANCE_MAX = 50000;
	static final int DISTANCE_MID = 5000;

	/**
	 * Overwritten in onDraw by each qualifying congested segment, so after a pass it holds the
	 * last one met in top-to-bottom order.
	 */
	final TmcTag mTmcCache = new TmcTag();

	public TmcBarView(Context context) {
		super(context);

	}

	public TmcBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs中取出自定义的属性tmcbarheight
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tmcbar);
			if (a != null) {
				// Height from the tmcbarheight attribute, -1 when absent; it stays 0 when the
				// other constructors are used.
				tmcbarheight = a.getDimensionPixelSize(R.styleable.tmcbar_tmcbarheight, -1);
			}
			a.recycle();
		}
	}

	public TmcBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public int getTmcBarHeight() {
		return tmcbarheight;
	}

	/**
	 * Only stores the values; the bar changes on the next draw. index picks the segment whose tag
	 * length is taken from s.
	 */
	public void setData(List<QHNaviTrafficStatus> listItems, int totalLenght, QHNaviTrafficStatus s, int index) {
		this.mTmcListItems = listItems;
		this.mRouteTotalLenght = totalLenght;
		this.qStatus = s;
		this.qIndex = index;
	}

	public void setCursorPos(float pos) {
		this.mCursorPos = pos;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();
		if (mTmcListItems != null) {
			int barSize = mTmcListItems.size();

			float sum = 0;
			// Pixels per unit of length. Example: h = 500 and a total length of 10000 give 0.05,
			// so a 2000 segment is 100 px high.
			float scale = h * 1.0f / (mRouteTotalLenght * 1.0f);
			int lenght = 0;
			// Walked from the end, so the last item is drawn at the top and the first at the
			// bottom.
			for (int i = barSize - 1; i >= 0; --i) {
				QHNaviTrafficStatus item = mTmcListItems.get(i);

				lenght += item.getLength();
				float dh = Math.round(item.getLength() * scale);

				if (item.getTrafficStatus() >= 2) {
					// Cursor converted back to route length, minus the length accumulated through
					// this segment. Example: a cursor at 300 px with scale 0.05 is 6000; with 4000
					// accumulated, distance is 2000.
					int distance = (int) (mCursorPos / scale - lenght);
					int tmcLenght = item.getLength();
					if(qStatus!=null && i==qIndex){
						tmcLenght = qStatus.getLength();
					}
					// Only segments whose top is at or above the cursor and within DISTANCE_MAX of
					// it can become the tag.
					if (sum <= mCursorPos && distance < DISTANCE_MAX) {
						if (!updateTmcTag(item.getTrafficStatus(), tmcLenght, sum, dh)) {
							if (distance <= DISTANCE_MID) {
								updateTmcTag(item.getTrafficStatus(), tmcLenght, sum, dh);
							}
						}
					}
				}
				sum += dh;
				canvas.drawRect(0, sum - dh, w, sum, getPaintInColor(getColor(item.getTrafficStatus())));
			}

			// Rounding can leave the bands short of the full height; the gap at the bottom takes
			// the first item's colour.
			if (sum < h) {
				if (mTmcListItems != null && mTmcListItems.size() > 0) {
					canvas.drawRect(0, sum, w, h, getPaintInColor(getColor(mTmcListItems.get(0).getTrafficStatus())));
				}
			}

			if (h > mCursorPos) {
				// Greys everything from 30 px below the cursor down to the bottom, over the bands
				// already drawn.
				canvas.drawRect(0, mCursorPos + 30, w, h, getPaintInColor(getColor(8)));
			}
		}
	}

	public Paint getPaintInColor(int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		return p;
	}

	/**
	 * Flag 8 gives grey; any other unmatched flag falls back to dodger blue.
	 */
	public int getColor(int flags) {
		final int RED1 = Color.rgb(0xf0, 0x37, 0x37);// 240, 55, 55

		final int RED2 = Color.rgb(0xa2, 0x0a, 0x1f);// 162, 10, 31

		final int YELLOW = Color.rgb(0xf2, 0xe5, 0x19);// 242, 229, 25

		final int GREEN = Color.rgb(0x00, 0xdc, 0x62);// 0, 220, 98

		final int COLOR_SKYBLUE = Color.rgb(0x09, 0xb1, 0xff);// 9, 177, 255

		final int COLOR_DODERBULLEY = Color.parseColor("#1E90FF");

		final int COLOR_GRAY = Color.rgb(0xA7, 0xA7, 0xA7);
		if (flags == QHNaviTrafficStatus.kTrafficStatusVerySlow) {
			return RED1;
		} else if (flags == QHNaviTrafficStatus.kTrafficStatusBlocked) {
			return RED2;
		} else if (flags == QHNaviTrafficStatus.kTrafficStatusUnknown) {
			return COLOR_SKYBLUE;
		} else if (flags == QHNaviTrafficStatus.kTrafficStatusUnBlocked) {
			return GREEN;
		} else if (QHNaviTrafficStatus.kTrafficStatusSlow == flags) {
			return YELLOW;
		}else if(flags==8){
			return COLOR_GRAY;
		} else {
			return COLOR_DODERBULLEY;
		}
	}

	/**
	 * Fills mTmcCache and returns true only for very slow, blocked or slow; other statuses leave
	 * it untouched and return false.
	 */
	private boolean updateTmcTag(int status, int length, float transY, float viewHeight) {

		if (status == QHNaviTrafficStatus.kTrafficStatusVerySlow || status == QHNaviTrafficStatus.kTrafficStatusBlocked) {
			mTmcCache.status = status;
			mTmcCache.length = length;
			mTmcCache.transY = transY;
			mTmcCache.viewHeight = viewHeight;
			mTmcCache.color = Color.parseColor("#ffffff");
			mTmcCache.resId = R.drawable.tmc_block_tip;

			return true;
		} else if (QHNaviTrafficStatus.kTrafficStatusSlow == status) {
			mTmcCache.resId = R.drawable.tmc_slow_tip;
			mTmcCache.status = status;
			mTmcCache.length = length;
			mTmcCache.transY = transY;
			mTmcCache.viewHeight = viewHeight;
			mTmcCache.color = Color.parseColor("#ae5a0f");
			return true;
		} else {
			return false;
		}
	}

	public static final class TmcTag {
		public int color;
		public int resId;
		public float transY;
		public float viewHeight;
		public int status;
		public int length;
	}
}
