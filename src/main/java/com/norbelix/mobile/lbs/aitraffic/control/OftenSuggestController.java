/*
 * Shows the user's frequent places in a ListView. Each row has a name, an address, the distance
 * from the current location and an optional go-here button. Callers push data through setData and
 * register the two click listeners. onBeginLayout creates the adapter once over the controller's
 * item list and attaches it. Each row forwards its taps to whichever listener is set at the moment
 * of the tap.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.BaseListAdapter;
import com.norbelix.mobile.lbs.aitraffic.manager.HistoryManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.LocationManager;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class OftenSuggestController  extends ViewController<ListView>{
	/**
	 * Created lazily in onBeginLayout; while it is still null, setData refills the list but sends
	 * no refresh.
	 */
	private OftenSuggestAdapter adapter = null;
	/**
	 * Handed to the adapter through setItems; setData clears and refills this same list object
	 * rather than replacing it.
	 */
	private List<HistoryManager.OftenItem> oftenItems  = new ArrayList<HistoryManager.OftenItem>();
	@Override
	protected void onBeginLayout() {
		if (adapter == null) {
			adapter = new OftenSuggestAdapter();
			adapter.setItems(oftenItems);
		}
		// Runs on every layout pass, so the single adapter is re-attached to mainView each time.
		mainView.setAdapter(adapter);
	}

	@Override
	protected void onEndLayout() {

	}

	/**
	 * Binds one OftenItem per row and reuses inflated rows through a ViewHolder stored as the
	 * view's tag.
	 */
	public class OftenSuggestAdapter  extends BaseListAdapter<HistoryManager.OftenItem> {

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final HistoryManager.OftenItem item = getItem(position);
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent; the findViewById lookups happen only here, so
				// recycled rows skip them.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_ex_two_lines, null);
				holder.iv_search = (ImageView) convertView.findViewById(R.id.iv_search);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.main_title = (TextView) convertView.findViewById(R.id.main_title);
				holder.sub_title = (TextView)  convertView.findViewById(R.id.sub_title);
				holder.ll_goto = convertView.findViewById(R.id.ll_goto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Item y is taken as latitude and x as longitude, measured against the latest device
			// location; an empty result hides the distance text below.
			String dist = MapUtil.calDist(new LatLng(item.y,item.x),new LatLng(LocationManager.getInstance().getLatestLocation().getLatitude(),LocationManager.getInstance().getLatestLocation().getLongitude()));
			if (!TextUtils.isEmpty(dist)) {
				holder.tv_distance.setVisibility(View.VISIBLE);
				holder.tv_distance.setText(dist);
			} else {
				holder.tv_distance.setVisibility(View.GONE);
			}
			holder.iv_search.setImageResource(R.drawable.ic_often);
			holder.main_title.setText(item.name);
			holder.sub_title.setText(item.address);

			// Visibility is decided at bind time, so setting the here-listener after rows are
			// shown affects them only when they bind again.
			holder.ll_goto.setVisibility(onHereClick == null ? View.GONE:View.VISIBLE);
			// Listeners are replaced on every bind so a recycled row acts on its current item, not
			// the one it first showed; the null checks run at tap time.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClick != null) {
						onItemClick.onClick(item);
					}
				}
			});
			holder.ll_goto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onHereClick != null) {
						onHereClick.onHereClickListener(item);
					}
				}
			});
			return convertView;
		}

		/**
		 * Cached child views of one row; ll_goto is the clickable go-here area.
		 */
		public  class ViewHolder {
			public ImageView iv_search;
			public TextView tv_distance;
			public TextView main_title;
			public TextView sub_title;
			View ll_goto;
		}
	}

	private OnItemClickListener onItemClick;

	public interface OnItemClickListener{
		public void onClick(HistoryManager.OftenItem item);
	}

	private OnHereClickListener onHereClick = null;

	public interface OnHereClickListener{
		public void onHereClickListener(HistoryManager.OftenItem item);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClick){
		this.onItemClick = onItemClick;
	}

	public void setOnHereClickListener(OnHereClickListener onHereClick){
		this.onHereClick = onHereClick;
	}

	/**
	 * Replaces the contents in place, so list must not be null because addAll throws
	 * NullPointerException on it.
	 */
	public void setData(List<HistoryManager.OftenItem> list){
		oftenItems.clear();
		oftenItems.addAll(list);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
