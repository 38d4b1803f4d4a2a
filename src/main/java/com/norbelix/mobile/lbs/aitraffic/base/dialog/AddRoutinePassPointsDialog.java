/*
 * A full-screen dialog for editing a route's start, end and up to three pass points, all held by
 * the NaviManager singleton. Tapping start, end, the add button or a pass-point row opens
 * SearchResultFragment in mode 5, 4 or 6 and dismisses the dialog. For a row tap, the static
 * tempPoiInfo remembers which point is being replaced, so modifyPassPointItem can update that row.
 * The swap icon reverses start and end in NaviManager and mirrors the change in the rows. OK, the
 * back icon and the back or search keys plan a route when both ends are set, then close the
 * dialog.
 */
package com.norbelix.mobile.lbs.aitraffic.base.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.control.FullScreenDialog;
import com.norbelix.mobile.lbs.aitraffic.fragment.SearchResultFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.DisplayUtils;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.qihoo.wallet.plugin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AddRoutinePassPointsDialog extends FullScreenDialog implements View.OnClickListener {

	private ImageView routineBack;
	private ImageButton btnAddPassPoint;
	private TextView tv_start, tv_end, tv_ok;
	private LinearLayout ll_itemContainer;
	private ImageView huhuan;
	private OnBackListener onBackListener;
	/**
	 * conditions maps each row's itemId to its row. passPoints keeps rows in insertion order; a
	 * deleted row leaves both, and resetPassPointViewItem clears them.
	 */
	private HashMap<Integer, LinearLayout> conditions = new HashMap<Integer, LinearLayout>();
	private ArrayList<LinearLayout> passPoints = new ArrayList<LinearLayout>();
	private BaseFragment mFragment;
	private String fromTag;
	private SearchResult.PoiInfo start_poi;
	private SearchResult.PoiInfo end_poi;
	private Activity mContext;
	/**
	 * Serves as the key for conditions. It only ever grows, even across resetPassPointViewItem, so
	 * two rows in one dialog never share a key.
	 */
	private int itemId = 0;
	public final static int TYPE_SEARCH_NORMAL = 0;

	private void onQidianClicked() {
		SearchResultFragment.jump(mFragment, fromTag, 5);
	}

	private void onZhongdianClicked() {
		SearchResultFragment.jump(mFragment, fromTag, 4);
	}

	private void onAddPassPointsClicked() {
		SearchResultFragment.jump(mFragment, fromTag, 6);
	}

	private void onAddPassPointsClicked(String name) {
		SearchResultFragment.jump(mFragment, fromTag, 6, name);
	}

	/**
	 * The refresh methods read the swapped values back from NaviManager, so reverseStartEnd must
	 * run before them.
	 */
	private void onHuhuanClicked() {
		NaviManager.getInstance().reverseStartEnd();
		refreshEndPoiTv();
		refreshStartPoiTv();
		changePassPointItem();
	}

	/**
	 * Reloads start_poi from NaviManager; when there is no start, the label is blanked but its
	 * colour is left as it was.
	 */
	private void refreshStartPoiTv() {
		start_poi = NaviManager.getInstance().getOrigin();
		if (start_poi != null) {
			tv_start.setText(start_poi.name);
			tv_start.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tv_start.setText("");
		}
	}

	private void refreshEndPoiTv() {
		end_poi = NaviManager.getInstance().getDestination();
		if (end_poi != null) {
			tv_end.setText(end_poi.name);
			tv_end.setTextColor(Color.parseColor("#ffffff"));
		} else {
			tv_end.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.routine_back) {
			dealPassPoints();
		} else if (v.getId() == R.id.ibtn_add_pass_point) {
			// With three stored pass points, only a toast is shown. Otherwise tempPoiInfo is
			// cleared, so a later modifyPassPointItem call matches no row.
			if (NaviManager.getInstance().getPassPointsList().size() == 3) {
				ToastUtils.show(mContext.getApplicationContext(), "最多设置3个途经点~");
			} else {
				onAddPassPointsClicked();
				tempPoiInfo = null;
				this.dismiss();
			}
		} else if (v.getId() == R.id.tv_qidian) {
			onQidianClicked();
			this.dismiss();
		} else if (v.getId() == R.id.tv_zhongdian) {
			onZhongdianClicked();
			this.dismiss();
		} else if (v.getId() == R.id.iv_huhuan) {
			onHuhuanClicked();
		} else if (v.getId() == R.id.tv_add_pass_points_ok) {
			dealPassPoints();
		}
	}

	/**
	 * Checks the dialog's own start_poi and end_poi, which setStartPoi and setEndPoi can change
	 * without touching NaviManager. The dialog closes whether or not a route is planned.
	 */
	private void dealPassPoints() {
		if (end_poi != null && start_poi != null) {
			NaviManager.getInstance().planRoute();
		} else {
			ToastUtils.show(mContext, "请输入起终点");
		}
		this.dismiss();
	}

	public AddRoutinePassPointsDialog(BaseFragment fragment, String fromTag) {
		super(fragment.getActivity());
		mContext = fragment.getActivity();
		mFragment = fragment;
		// Start and end are read only once here; each label keeps the layout's default text when
		// its point is null.
		start_poi = NaviManager.getInstance().getOrigin();
		end_poi = NaviManager.getInstance().getDestination();
		this.fromTag = fromTag;
		setContentView(R.layout.dialog_add_pass_points);
		ll_itemContainer = (LinearLayout) findViewById(R.id.ll_add_pass_points_view);
		routineBack = (ImageView) findViewById(R.id.routine_back);
		routineBack.setOnClickListener(this);
		btnAddPassPoint = (ImageButton) findViewById(R.id.ibtn_add_pass_point);
		btnAddPassPoint.setOnClickListener(this);
		tv_start = (TextView) findViewById(R.id.tv_qidian);
		if (start_poi != null) {
			tv_start.setText(start_poi.name);
		}
		tv_start.setOnClickListener(this);
		tv_end = (TextView) findViewById(R.id.tv_zhongdian);
		if (end_poi != null) {
			tv_end.setText(end_poi.name);
		}
		tv_end.setOnClickListener(this);
		tv_ok = (TextView) findViewById(R.id.tv_add_pass_points_ok);
		tv_ok.setOnClickListener(this);
		huhuan = (ImageView) findViewById(R.id.iv_huhuan);
		huhuan.setOnClickListener(this);
		// Drops any children the layout defines before rows are built from NaviManager.
		if (ll_itemContainer.getChildCount() > 0) {
			ll_itemContainer.removeAllViews();
		}
		resetPassPointViewItem();
		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back and search keys are consumed and go through the same path as the OK button;
				// all other keys fall through.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
					onBackClicked();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Rebuilds the rows from NaviManager's pass-point list. The container and both collections are
	 * cleared together, and only when rows are present, so they stay in step.
	 */
	public void resetPassPointViewItem() {
		if (ll_itemContainer != null && ll_itemContainer.getChildCount() > 0) {
			ll_itemContainer.removeAllViews();
			passPoints.clear();
			conditions.clear();
		}
		for (int i = 0; i < NaviManager.getInstance().getPassPointsPoiInfoList().size(); i++) {
			addPassPointViewItem(NaviManager.getInstance().getPassPointsPoiInfoList().get(i));
		}
		setAddBtnVisible();
	}

	public void addPassPointViewItem(final SearchResult.PoiInfo poiInfo) {
		try {
			// Allows at most three rows; when three are already shown, the point is not added and
			// only a toast appears.
			if (ll_itemContainer != null && ll_itemContainer.getChildCount() >= 3) {
				ToastUtils.show(mContext, "支持添加三个途经点哦~");
				return;
			}
			final LinearLayout ll_passPoints = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.add_pass_points_item, null);
			// The tag is the PoiInfo this row stands for. Edits, swaps and deletes all read it
			// from here rather than from the captured poiInfo.
			ll_passPoints.setTag(poiInfo);
			LinearLayout.LayoutParams mLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mLayoutParams1.setMargins(0, 0, 0, DisplayUtils.toPixel(5));
			ll_passPoints.setLayoutParams(mLayoutParams1);
			TextView tv = (TextView) ll_passPoints.findViewById(R.id.tv_pass_points);
			tv.setText(poiInfo.name);
			tv.setBackgroundColor(mContext.getResources().getColor(R.color.pass_points_tv_color));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the row's current point in the static tempPoiInfo, so
					// modifyPassPointItem can find this row by identity after the search.
					tempPoiInfo = (SearchResult.PoiInfo) ll_passPoints.getTag();
					IOUtils.log("BaseFragment", "poiInfoFlag = " + tempPoiInfo.name);
					onAddPassPointsClicked(tempPoiInfo.name);
					dismiss();
				}
			});
			ImageButton ibtn = (ImageButton) ll_passPoints.findViewById(R.id.ibn_del_points);
			// The delete button carries the row's key in conditions, because the row's position in
			// passPoints shifts as other rows are removed.
			ibtn.setTag(itemId);
			ibtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ll_itemContainer.removeView(ll_passPoints);
					int id = (Integer) v.getTag();
					conditions.remove(id);
					passPoints.remove(ll_passPoints);
					// NaviManager removes the point by name, not by the PoiInfo object. The row's
					// tag names the point it shows now, after any swap or edit.
					NaviManager.getInstance().delPassPointsName(((SearchResult.PoiInfo) ll_passPoints.getTag()).name);
					setAddBtnVisible();
				}
			});
			// A row is registered only after it is fully built. An exception above, such as a null
			// poiInfo, leaves both collections, the container and itemId unchanged.
			conditions.put(itemId, ll_passPoints);
			passPoints.add(ll_passPoints);
			ll_itemContainer.addView(ll_passPoints);
			itemId++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the row whose tag is the same object as tempPoiInfo (reference equality, not equals),
	 * sets its text and tag to new_poiInfo, and clears tempPoiInfo so at most one row changes. A
	 * null tempPoiInfo matches no row, since every stored tag is non-null. NaviManager itself is
	 * not updated here.
	 */
	public void modifyPassPointItem(SearchResult.PoiInfo new_poiInfo) {
		Iterator<Map.Entry<Integer, LinearLayout>> iter = conditions.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			LinearLayout view = (LinearLayout) entry.getValue();
			if (view.getTag() == tempPoiInfo) {
				TextView tv = (TextView) view.findViewById(R.id.tv_pass_points);
				tv.setText(new_poiInfo.name);
				view.setTag(new_poiInfo);
				tempPoiInfo = null;
			}
		}
	}

	/**
	 * Mirrors a start/end reversal by swapping the displayed names and the tags of the first and
	 * last rows, so each row names and edits the point NaviManager now holds in its place. With
	 * three rows the middle one is unchanged, and zero or one row does nothing.
	 */
	public void changePassPointItem() {
		// Two rows swap positions 0 and 1; three rows swap positions 0 and 2, so rows A, B, C read
		// C, B, A.
		if (passPoints.size() == 2) {
			LinearLayout itemContent0 = passPoints.get(0);
			LinearLayout itemContent1 = passPoints.get(1);
			TextView tv_pass_points0 = (TextView) itemContent0.findViewById(R.id.tv_pass_points);
			TextView tv_pass_points1 = (TextView) itemContent1.findViewById(R.id.tv_pass_points);
			String tempName = tv_pass_points0.getText().toString();
			tv_pass_points0.setText(tv_pass_points1.getText().toString());
			tv_pass_points1.setText(tempName);
			Object tempTag = itemContent0.getTag();
			itemContent0.setTag(itemContent1.getTag());
			itemContent1.setTag(tempTag);
		} else if (passPoints.size() == 3) {
			LinearLayout itemContent0 = passPoints.get(0);
			LinearLayout itemContent1 = passPoints.get(2);
			TextView tv_pass_points0 = (TextView) itemContent0.findViewById(R.id.tv_pass_points);
			TextView tv_pass_points1 = (TextView) itemContent1.findViewById(R.id.tv_pass_points);
			String tempName = tv_pass_points0.getText().toString();
			tv_pass_points0.setText(tv_pass_points1.getText().toString());
			tv_pass_points1.setText(tempName);
			Object tempTag = itemContent0.getTag();
			itemContent0.setTag(itemContent1.getTag());
			itemContent1.setTag(tempTag);
		}
	}

	private void onBackClicked() {
		dealPassPoints();
		this.dismiss();
	}

	/**
	 * Hides the add button only when NaviManager holds exactly three points; the count is read
	 * again on every call.
	 */
	private void setAddBtnVisible() {
		if (NaviManager.getInstance().getPassPointsPoiInfoList().size() == 3) {
			btnAddPassPoint.setVisibility(View.GONE);
		} else {
			btnAddPassPoint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates only this dialog's field and label, not NaviManager; end must be non-null.
	 */
	public void setEndPoi(SearchResult.PoiInfo end) {
		end_poi = end;
		tv_end.setText(end.name);
	}

	/**
	 * Like setEndPoi, this changes only the dialog's copy that dealPassPoints checks, and a null
	 * argument throws.
	 */
	public void setStartPoi(SearchResult.PoiInfo start_poi) {
		this.start_poi = start_poi;
		tv_start.setText(start_poi.name);
	}

	public OnBackListener getOnBackListener() {
		return onBackListener;
	}

	public void setOnBackListener(OnBackListener onBackListener) {
		this.onBackListener = onBackListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public interface OnBackListener {

		public void onBack();
	}

	/**
	 * Static, so it is shared by all instances and outlives a dismissed dialog; null means no row
	 * edit is pending.
	 */
	public static SearchResult.PoiInfo tempPoiInfo;
}
