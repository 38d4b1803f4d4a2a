/*
 * Shows a dialog listing map-region download tasks, with each row's state (play, pause, stop,
 * wait), progress fraction and free-space flag kept in lists that run parallel to the adapter's
 * items. Outside code feeds it: addItem, addItems and removeItem change the rows, onProcessed
 * pushes progress and onFreeCapacity pushes space flags. The adding and removing methods recompute
 * an aggregate mainState through checkMainState, and updateBottomText then reports to the
 * OnTaskListener and dismisses the dialog once it is empty. User actions (the row icon, the bottom
 * button, a long-press delete) are checked against the network setting and free space, then
 * reported through the listener. The adapter is only built in onCreate, so the wrapper methods do
 * nothing before the dialog is first created.
 */
package com.syvodor.aitraffic.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.datafactory.QHDataFactory;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.fragment.SettingDownloadFragment;
import com.syvodor.aitraffic.util.NetworkListener;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.BaseListAdapter;
import com.norbelix.mobile.lbs.aitraffic.manager.SettingManager;
import com.norbelix.mobile.lbs.aitraffic.utils.FileUtils;
import com.norbelix.mobile.lbs.aitraffic.view.CustomDialog;
import com.norbelix.mobile.lbs.datafactory.RegionData;
import com.qihoo.wallet.plugin.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载任务对话框
 */
public class CustomDownloadDialog extends Dialog implements View.OnClickListener{
	/**
	 * Receives user-driven remove, start and pause requests and bar updates; it may be null, and
	 * every call on it is guarded.
	 */
	private OnTaskListener taskListener;

	/**
	 * The activity is kept as the context for the toasts and the delete-confirmation dialog.
	 */
	public CustomDownloadDialog(Activity activity, OnTaskListener listener) {
		super(activity, R.style.mystyle);
		context = activity;
		taskListener = listener;
	}

	private Context context;
	private TextView tvShowText;
	private ListView listView;
	private TextView tvBottom;
	
	/**
	 * Runs when the dialog is first created, so adapter is null until then, and hasItem answers
	 * false for any ID before that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initTotalPercent();
	}
	
	/**
	 * The adapter adopts the regions list by reference, so it starts empty with empty parallel
	 * lists.
	 */
	private void initViews(){
		setContentView(R.layout.item_downloadwindows);
		View view = findViewById(R.id.iv_setting);
		view.setOnClickListener(this);

		tvShowText = (TextView) findViewById(R.id.tv_showText);

		tvBottom = (TextView) findViewById(R.id.tv_bottom);
		tvBottom.setOnClickListener(this);
		
		adapter = new RegionDownloadAdapter();
		adapter.setItems(regions);
		
		listView = (ListView) findViewById(R.id.detail_listView01);
		listView.setAdapter(adapter);
		
	}
	
	/**
	 * Also re-derives the bottom button label from the current aggregate state.
	 */
	public void setNetText(String text){
		if(tvShowText != null){
			tvShowText.setText(text);
		}
		setBottonText(mainState);
	}
	
	/**
	 * Returns the aggregate state, which stays TASK_STOP until some row change recomputes it.
	 */
	public int getTask(){
		return mainState;
	}
	
	public interface OnTaskListener {
		public void onRemove(RegionData item); //删除一个任务
		public void onPlay(RegionData item, int state); //开始或者暂停任务
		public void onPlayAll(int state); //开始或者暂停任务
		public void onBarEnabled(boolean enabled);
		public void onBarNetText(int state);
	}
	
	/**
	 * Becomes the adapter's own items list, so rows the adapter adds or removes show up here too.
	 */
	private List<RegionData> regions = new ArrayList<RegionData>();
	
	private String totalPercent;
	/**
	 * Resets the text that getTotalPercent returns until a recompute replaces it.
	 */
	private void initTotalPercent(){
		totalPercent = "0%";
	}
	
	public String getTotalPercent(){
		return totalPercent;
	}
	
	public interface OnPercentListener {
		public void onPercent(String text);
	}
		
	public void calTotalPercent(OnPercentListener listener){
		if(adapter != null) {
			adapter.calTotalPercent(listener);
		}
	}
	
	public void onProcessed(int regionID, float percent, OnPercentListener listener){
		if(adapter != null){
			adapter.onProcessed(regionID, percent, listener);
		}
	}
	
	
	public void onFreeCapacity(boolean isFree){
		if(adapter != null) {
			adapter.onFreeCapacity(isFree);
		}
	}
	
	public void onFreeCapacity(int regionID, boolean isFree){
		if(adapter != null) {
			adapter.onFreeCapacity(regionID, isFree);
		}
	}
	
	public void clear(){
		if(adapter != null) {
			adapter.clear();
		}
	}
	
	/**
	 * Does nothing if called before onCreate has built the adapter.
	 */
	public void addItems(LinkedList<SettingDownloadFragment.RegionParam> list, boolean isStrated, boolean removeFirst){
		if(adapter != null) {
			adapter.addItems(list, isStrated,removeFirst);
		}
	}
	
	public void addItem(RegionData item, boolean isStrated){
		if(adapter != null) {
			adapter.addItem(item, isStrated);
		}
	}
	
	public void removeItem(int regionID){
		if(adapter != null) {
			adapter.removeItem(regionID);
		}
	}
	
	public boolean hasItem(int regionID){
		if(adapter != null) {
			return adapter.hasItem(regionID);
		}
		return false;
	}
	
	public void checkBottonText(){
		if(adapter != null) {
			adapter.updateBottomText();
		}
	}
	
	//返回值：0 无网络，1 可以下载，2 移动网络且设置为仅WIFI下载
	public int checkNetwork(){
		// Reads the download-type setting; 0 counts as wifi-only when the network code is 2.
		final int downloadType = SettingManager.getInstance().getInt("downloadtype", 0);
		
		// Network code 1 always allows download; code 2 allows it only when downloadType is not 0;
		// any other code counts as no network, for example 0 returns 0.
		switch(NetworkListener.Instance().getNetwork()){
		case 2:
			if(downloadType == 0){
				return 2;
			} else {
				return 1;
			}
		case 1:
			return 1;
		default:
			return 0;
		}
	}
	
	/**
	 * Turns checkNetwork's code into a toast and a yes/no answer for click handlers.
	 */
	public boolean checkNetworkState(){
		switch(checkNetwork()){
		case 0:
			ToastUtils.show(context, "当前没有网络，请打开网络设置");
			return false;
		case 2:
			ToastUtils.show(context, "当前为仅连接WIFI后下载，请在设置中更改");
			return false;
		default:
			return true;
		}
	}
	
	/**
	 * Closes the dialog once the last row is gone; adapter must already exist.
	 */
	public void checkDismiss(){
		if(adapter.getCount() == 0 ){
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		final int viewID = v.getId();
		if(viewID == R.id.iv_setting){
			this.dismiss();
		} else if(viewID == R.id.tv_bottom){
			// Checks run in order (network, free space, empty list), and the first one that fails
			// shows its toast and stops.
			if(!checkNetworkState()){
				return;
			}
			if(!adapter.getFreeCapacity()){
				ToastUtils.show(context, "空间不足");
				return;
			}
			if(adapter.getCount() == 0){
				ToastUtils.show(context, "没有可以下载的任务");
				return ;
			}
			
			// Toggles everything: a PLAY or WAIT aggregate becomes PAUSE for all rows; STOP or
			// PAUSE becomes WAIT for all rows.
			final int state = (mainState == TASK_PLAY || mainState == TASK_WAIT) ? TASK_PAUSE : TASK_WAIT;
			updateItems(state, false);
	
		}
	}

	/**
	 * Per-row and aggregate states; setItemData picks the row icon from them.
	 */
	public static final int TASK_PLAY = 1; //播放图标
	public static final int TASK_PAUSE = 2; //暂停图标
	public static final int TASK_STOP = 3; //停止图标
	public static final int TASK_WAIT = 4; //等待图标
	private RegionDownloadAdapter adapter;
	private int mainState = TASK_STOP;
	
	/**
	 * PLAY or WAIT offers "pause all", STOP or PAUSE offers "start all"; any other value leaves
	 * the label unchanged.
	 */
	public void setBottonText(int state){
		switch(state){
		case TASK_PLAY:
		case TASK_WAIT:
			if(tvBottom != null){
				tvBottom.setText("全部暂停");
			}
			break;
		case TASK_STOP:
		case TASK_PAUSE:
			if(tvBottom != null){
				tvBottom.setText("全部开始");
			}
			break;
		}

	}
	
	public void updateItems(int newState, boolean isNeedCheckFreeCapacity){
		if(adapter != null) {
			adapter.updateItems(newState, isNeedCheckFreeCapacity);
		}
	}
	
	
	//把需要的数据存起来
	public class RegionDownloadAdapter extends BaseListAdapter<RegionData>{
		
		/**
		 * Index i in each of these lists belongs to items.get(i); every change must add or remove
		 * in all four lists together, or the lookups by position would point at other rows.
		 */
		public List<Integer> lDownState = new ArrayList<Integer>();
		public List<Float> lPercent = new ArrayList<Float>();
		public List<Boolean> lFreeState = new ArrayList<Boolean>();
		
		/**
		 * Global space flag; while false, updateItems does nothing and every row shows the space
		 * warning.
		 */
		public boolean isFree = true;
		
		public boolean getFreeCapacity(){
			return isFree;
		}
		
		/**
		 * Returns the first row with the ID, or -1 if none.
		 */
		public int findIndex(int regionID) {
			int result = -1;
			for(int i = 0; i < items.size(); i++) {
				if(items.get(i).regionID == regionID) {
					result = i;
					break;
				}
			}
			return result;
		}
		
		/**
		 * Downloaded fraction, e.g. range 30 of size 120 gives 0.25; a size of 0 gives 0 instead
		 * of dividing by zero.
		 */
		protected float calPercent(RegionData item){
			return (item.mapDataSize != 0) ? (float)item.mapDataRange / item.mapDataSize  : 0;
		}
		
		/**
		 * Size-weighted progress: sizes 100 and 300 at fractions 0.5 and 1.0 give 350/400, stored
		 * as "87%" after int truncation.
		 */
		protected void calTotalPercent(){
			float totalSize = 0;
			float realSize = 0;
			RegionData item;
			for(int i = 0; i < items.size(); i++) {
				item = items.get(i);
				totalSize += item.mapDataSize;
				realSize += lPercent.get(i) * item.mapDataSize;
			}
			
			// An empty list or all-zero sizes makes totalSize 1, so the result is "0%".
			totalSize = (totalSize == 0) ? 1 : totalSize;
			
			totalPercent = (int)Math.abs(realSize/totalSize * 100) + "%";
		}
		
		@Override
		public void clear() {
			items.clear();
			lDownState.clear();
			lPercent.clear();
			lFreeState.clear();
		}
		
		@Override
		public void setItems(List<RegionData> data){
			// Adopts the caller's list by reference and rebuilds the parallel lists with STOP, the
			// computed fraction and free=true for each row.
			items = data;
			lDownState.clear();
			lPercent.clear();
			lFreeState.clear();
			
			RegionData item;
			float percent;
			for(int i = 0; i < items.size(); i++) {
				item = items.get(i);
				percent = calPercent(item);
				lDownState.add(TASK_STOP);
				lPercent.add(percent);
				lFreeState.add(true);
			}
		}
		
		//判断是不是已经有这个任务了
		public boolean hasItem(int regionID){
			boolean hasItem = false;
			
			for(int i = 0; i < items.size(); i++) {
				if(items.get(i).regionID == regionID){
					hasItem = true;
					break;
				}
			}
			return hasItem;
		}
		
		/**
		 * Enables the listener's bar only if rows exist, passes it mainState, dismisses the dialog
		 * when empty and redraws rows only while showing.
		 */
		public void updateBottomText(){
			if(taskListener != null) {
				if(adapter.getCount() == 0 ){
					taskListener.onBarEnabled(false);
				} else {
					taskListener.onBarEnabled(true);
				}
			}
			
			if(taskListener != null) {
				taskListener.onBarNetText(mainState);
			}
			checkDismiss();
			
			if(isShowing()){
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Changes nothing, and tells the listener nothing, while the global space flag is false.
		 */
		public void updateItems(int newState, boolean isNeedCheckFreeCapacity){
			if(!getFreeCapacity()){
				return ;
			}
			
			if(isNeedCheckFreeCapacity) {
				RegionData region;
				// In this branch only matching rows change: STOP moves PLAY and WAIT rows to STOP,
				// WAIT moves STOP rows to WAIT, each reported through onPlay; other target states
				// touch no row.
				switch(newState){
				case CustomDownloadDialog.TASK_STOP:
					for(int i = 0; i < items.size(); i++) {
						final int oldState = lDownState.get(i);
						if(oldState == TASK_PLAY || oldState == TASK_WAIT){
							lDownState.set(i, newState);
							region = items.get(i);
							if(taskListener != null){
								taskListener.onPlay(region, newState);
							}
						}
					}
					break;
				case CustomDownloadDialog.TASK_WAIT:
					for(int i = 0; i < items.size(); i++) {
						final int oldState = lDownState.get(i);
						if(oldState == TASK_STOP){
							lDownState.set(i, newState);
							region = items.get(i);
							if(taskListener != null){
								taskListener.onPlay(region, newState);
							}
						}
					}
				default:
					break;
				}
				
			} else {
				// Sets every row to the new state and reports it once through onPlayAll.
				for(int i = 0; i < items.size(); i++) {
					lDownState.set(i, newState);
				}
				
				if(taskListener != null){
					taskListener.onPlayAll(newState);
				}
			}
			
			mainState = checkMainState();
			
			updateBottomText();
			
		}
		
		/**
		 * With removeFirst the element at index 0 is skipped, so a list of 3 adds 2 rows.
		 */
		public void addItems(LinkedList<SettingDownloadFragment.RegionParam> list, boolean isStrated,boolean removeFirst){
			RegionData item;
			for(int i = 0; i < list.size(); i++) {
				item = list.get(i).region;
				
				if(i==0&&removeFirst){
					continue;
				}
				
				// For started tasks a paused status maps to PAUSE, the other listed statuses to
				// WAIT and anything else to STOP; for tasks not started, paused maps to PAUSE and
				// everything else to STOP.
				if(isStrated){
					switch(item.mapTaskStatus) {
					case QHDataFactory.kDataTask_Pend:
					case QHDataFactory.kDataTask_Waiting:
					case QHDataFactory.kDataTask_Downloading:
					case QHDataFactory.kDataTask_Stoped:
					case QHDataFactory.kDataTask_Erased:
					case QHDataFactory.kDataTask_Discard:
					case QHDataFactory.kDataTask_Done:
						lDownState.add(TASK_WAIT);
						break;
					case QHDataFactory.kDataTask_Paused:
						lDownState.add(TASK_PAUSE);
						break;
					default:
						lDownState.add(TASK_STOP);
						break;
					}
				} else {
					if(item.mapTaskStatus != QHDataFactory.kDataTask_Paused){
						lDownState.add(TASK_STOP);
					} else {
						lDownState.add(TASK_PAUSE);
					}
					
				}
				
				
				// These appends must stay in step with the items.add below so the indexes match.
				lFreeState.add(true);
				lPercent.add(calPercent(item));
				items.add(item);
				
			}
			
			mainState = checkMainState();
			
			updateBottomText();
		}
		
		/**
		 * Uses the same status mapping as addItems, for one region.
		 */
		public void addItem(RegionData item, boolean isStrated){
			

			if(isStrated){
				switch(item.mapTaskStatus) {
				case QHDataFactory.kDataTask_Pend:
				case QHDataFactory.kDataTask_Waiting:
				case QHDataFactory.kDataTask_Downloading:
				case QHDataFactory.kDataTask_Stoped:
				case QHDataFactory.kDataTask_Erased:
				case QHDataFactory.kDataTask_Discard:
				case QHDataFactory.kDataTask_Done:
					lDownState.add(TASK_WAIT);
					break;
				case QHDataFactory.kDataTask_Paused:
					lDownState.add(TASK_PAUSE);
					break;
				default:
					lDownState.add(TASK_STOP);
					break;
				}
			} else {
				if(item.mapTaskStatus != QHDataFactory.kDataTask_Paused){
					lDownState.add(TASK_STOP);
				} else {
					lDownState.add(TASK_PAUSE);
				}
			}
			
			
			lFreeState.add(true);
			lPercent.add(calPercent(item));
			items.add(item);
			
			mainState = checkMainState();
			
			updateBottomText();
		}
		
		//总状态状态判断
		public int checkMainState(){
			// Aggregate rule: any PLAY or WAIT row makes PLAY; otherwise any PAUSE makes PAUSE;
			// otherwise (including no rows) STOP. For example [PAUSE, STOP] gives PAUSE, so WAIT
			// is never returned.
			int playCount = 0;
			int pauseCount = 0;
			int state;
			for(int i = 0; i < lDownState.size(); i++) {
				state = lDownState.get(i);
				if(state == TASK_PLAY || state == TASK_WAIT){
					playCount++;
				} else if(state == TASK_PAUSE){
					pauseCount++;
				} 
			}
			
			state = TASK_PLAY;
			if(playCount > 0){ //有播放的，整体就是播放
				state = TASK_PLAY;
			} else {
				if(pauseCount > 0){
					state = TASK_PAUSE;
				} else {
					state = TASK_STOP;
				}
				// The total percent is refreshed here only when no row is active.
				calTotalPercent();
			}
			
			return state;
			
		}
		
		@Override
		public void removeItem(int regionID){
			// An unknown ID removes nothing, but the state is still recomputed and the bar
			// refreshed.
			int index = findIndex(regionID);
			if(index != -1) {
				lFreeState.remove(index);
				lDownState.remove(index);
				lPercent.remove(index);
				items.remove(index);
			}
			
			mainState = checkMainState();
			
			updateBottomText();
			
		}
		
		/**
		 * Updates the fraction of every row with the ID and computes the weighted total in the
		 * same pass.
		 */
		public void onProcessed(int regionID, float percent, OnPercentListener listener){
			RegionData item;

			float totalSize = 0;
			float realSize = 0;
			
			int index = 0;
			for(int i = 0; i < items.size(); i++) {
				item = items.get(i);
				if(item.regionID == regionID){
					lPercent.set(i, percent);
					index = i;
					// While the aggregate is active, a progress report promotes the row to PLAY
					// and clears its space warning.
					if(mainState == TASK_PLAY || mainState == TASK_WAIT) { //这里是整体的控制
						lDownState.set(i, TASK_PLAY);
						lFreeState.set(i, true);
					}
				}
				
				totalSize += item.mapDataSize;
				realSize += lPercent.get(i) * item.mapDataSize;
			}
			
			totalSize = (totalSize == 0) ? 1 : totalSize;
			
			totalPercent = (int)Math.abs(realSize/totalSize * 100) + "%";
			
			// The listener receives the new total text on each progress report, whether or not the
			// dialog is showing.
			if(listener != null){
				listener.onPercent(totalPercent);
			}
			
			// Redraws only the last matched row rather than the whole list.
			if(isShowing()){
				updateItemView(listView, index);
			}
			
			
		}

		/**
		 * Recomputes the total on demand and hands the text to the listener if one is given.
		 */
		public void calTotalPercent(OnPercentListener listener){
			calTotalPercent();
			
			if(listener != null){
				listener.onPercent(totalPercent);
			}
		}
		
		
		//这个就是整体的
		public void onFreeCapacity(boolean isFree){
			// While showing, a changed flag redraws all rows at once; otherwise the flag is just
			// stored and takes effect at the next bind.
			if(isShowing()) {
				if(this.isFree != isFree){
					this.isFree = isFree;
					notifyDataSetChanged();
					return;
					
				}
			}
			this.isFree = isFree;
		}
		
		public void onFreeCapacity(int regionID, boolean isFree){
			// Unknown IDs are ignored; a known row is redrawn alone and only while showing.
			int index = findIndex(regionID);
			if(index != -1) {
				lFreeState.set(index, isFree);
				
				if(isShowing()){
					updateItemView(listView, index);
				}	
		
			}
		}

		/**
		 * Reuses row views through ViewHolder tags. A confirmed long press only reports onRemove,
		 * so the row stays until removeItem is called. Returning false leaves the long press
		 * unconsumed.
		 */
		@SuppressLint("DefaultLocale") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_download_item, null);
				holder = new ViewHolder();
				holder.cityText = (TextView) convertView.findViewById(R.id.tv_city);
				holder.percentText = (TextView) convertView.findViewById(R.id.tv_percent);
				holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			setItemData(holder, position);

			convertView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
				final CustomDialog dialog = new CustomDialog(context, "确定要删除下载任务吗？", new CustomDialog.OnCallback() {
					@Override
					public void onClick(boolean isConfirm) {
						if(isConfirm) {
							// position is the one captured when this row view was last bound.
							final RegionData region = getItem(position);
							
							if(taskListener != null){
								taskListener.onRemove(region);
							}
							
							checkDismiss();
						}
					}
				});
				dialog.show();				
					return false;
				}});			
			return convertView;
		}
		
		/**
		 * Holds a row's child views so rebinding skips findViewById.
		 */
		public class ViewHolder {
			TextView cityText;
			TextView percentText;
			TextView valueText;
			ImageView iconView;
		}
		
		/**
		 * Maps the adapter position to a visible child, e.g. position 7 with first visible 5 is
		 * child 2; rows that are off screen are skipped and get drawn when getView binds them.
		 */
		public void updateItemView(ListView listView, int position) {
			final int start = listView.getFirstVisiblePosition();
			final int index = position - start;
			if(index >= 0) {
				final View childView = listView.getChildAt(index);
				if(childView == null) {
					return;
				}
				final ViewHolder viewHolder = (ViewHolder) childView.getTag();
				if(viewHolder == null) {
					return;
				}
				setItemData(viewHolder, position);
			}
		}
		
		public void setItemData(final ViewHolder viewHolder, final int position){
			final RegionData region = getItem(position);
			if(region == null){
				return;
			}
			// valueReal truncates, so a fraction of 0.999 shows 99%, and only a full 1.0 row in
			// PLAY reads as downloaded.
			final float percent = lPercent.get(position);
			final String totalSize = FileUtils.getDataSize(region.mapDataSize);
			final String realSize = FileUtils.getDataSize(region.mapDataSize * percent);
			final int valueReal = (int)Math.abs(100 * percent);
			
			switch(lDownState.get(position)){
			case TASK_PLAY:
				if(valueReal < 100){
					viewHolder.percentText.setText("正在下载 - " + valueReal + "%");
				} else {
					viewHolder.percentText.setText("已下载 - " + valueReal + "%");
				}
				
				viewHolder.iconView.setBackgroundResource(R.drawable.ic_pause);
				break;
			case TASK_PAUSE:
				viewHolder.percentText.setText("已暂停 - " + valueReal + "%");
				viewHolder.iconView.setBackgroundResource(R.drawable.ic_download);
				break;
			case TASK_STOP:
				viewHolder.percentText.setText("已停止 - " + valueReal + "%");
				viewHolder.iconView.setBackgroundResource(R.drawable.ic_download);
				break;
			case TASK_WAIT:
				viewHolder.percentText.setText("正在排队 - " + valueReal + "%");
				viewHolder.iconView.setBackgroundResource(R.drawable.ic_pause);
				break;
			}
			
			//读取完文本可能会是空间不足
			if(!isFree || !lFreeState.get(position)){
				// Either the global or the row's space flag replaces the state label with red
				// text; the else branch restores gray because recycled views may still carry red.
				viewHolder.percentText.setText("空间不足");
				viewHolder.percentText.setTextColor(Color.parseColor("#ff0000"));
			} else {
				viewHolder.percentText.setTextColor(Color.parseColor("#999999"));
			}
			
			viewHolder.cityText.setText(region.regionName);
			viewHolder.valueText.setText(realSize + "/" + totalSize);
			// Applies the same network and space checks as the bottom button before toggling this
			// row.
			viewHolder.iconView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!checkNetworkState()) {
						return;
					}
					
					if(!getFreeCapacity()){
						ToastUtils.show(context, "空间不足");
						return;
					}

					// PAUSE and STOP rows are stored as WAIT but reported to the listener as
					// TASK_PLAY; WAIT and PLAY rows become PAUSE.
					int state = TASK_PLAY;
					switch(lDownState.get(position)){
					case TASK_PAUSE:
						lDownState.set(position, TASK_WAIT);
						break;
					case TASK_STOP:
						lDownState.set(position, TASK_WAIT);
						break;
					case TASK_WAIT:
						state = TASK_PAUSE;
						lDownState.set(position, state);
						break;
					case TASK_PLAY:
						state = TASK_PAUSE;
						lDownState.set(position, state);
						break;
					}
					
					if(taskListener != null){
						taskListener.onPlay(region, state);
					}
					
					// Refreshes the aggregate and the bar text, but only this row is redrawn and
					// the dialog is not dismissed here.
					mainState = checkMainState();
					
					if(taskListener != null){
						taskListener.onBarNetText(mainState);
					}
					
					updateItemView(listView, position);
				}
			});
		}
	}
}
