/*
 * Turns the current car route into an expandable step list inside a ListView. setSegment gets the
 * route segments, origin and destination from NaviManager, falling back to saved
 * continue-navigation info. setSegmentForCar then makes two passes. The first merges low-priority
 * segments into per-step DetailSegment entries. The second groups those entries by road into
 * CarDetailParam rows with nested CarShrinkParam children, framed by a start row and an end row.
 * CarDetailAdapter draws the rows; tapping a row with an id forwards id-1 to
 * CarFenduanFragment.jump while isDetailClicked is true, and tapping a group row toggles its child
 * list.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.BaseListAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.ContinueNaviBean;
import com.norbelix.mobile.lbs.aitraffic.fragment.CarFenduanFragment;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.aitraffic.utils.BitmapUtils;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class CarDetailShrinkViewController extends ViewController{
    public static final String TAG = "CarDetailInfoViewController";
    private ListView listView01;
    /**
     * Gates onDetailInfoClicked. It starts true, so taps navigate until setDetailClicked(false) is
     * called.
     */
    private boolean isDetailClicked = true;



    /**
     * Filled by setSegment before setSegmentForCar reads it, so setSegmentForCar must not be
     * called on its own while this is still null.
     */
    private ArrayList<QHRouteSegment> arrSegments;
    /**
     * Holds the step entries built by the first pass and consumed by the grouping pass; it is
     * recreated on every call.
     */
    private ArrayList<DetailSegment> arrDetailSegments;

    public void setSegmentForCar(SearchResult.PoiInfo start, SearchResult.PoiInfo end) {
        arrDetailSegments = new ArrayList<DetailSegment>();
        // The running values trail one step behind: currRoad, turn_instr and lastResId describe
        // how the current road was entered. Each entry therefore shows the previous segment's turn
        // and icon together with the road and distance since then, and the first entry uses these
        // defaults.
        String currRoad="普通道路";
        int currDist=0;
        int lastDist=0;
        String descript;
        int resId=R.drawable.detail_icon_1;
        int lastResId=R.drawable.detail_icon_1;
        String dis_instr;
        String turn_instr="直行进入普通道路";
        String startRoadOrigin;
        for(int i=0;i<arrSegments.size();i++){

            QHRouteSegment seg = arrSegments.get(i);
            currDist = seg.getDistance();
            // Folds every segment with priority above 1 into the next one. With priorities 2,2,1
            // and distances 100,200,300, one entry of 600 is made from the third segment's guide
            // type, turn and next road. If the trailing segments are all above 1, the loop stops
            // at the end holding the last one.
            while(seg.getPriority()>1 && i<arrSegments.size()){//合并道路优先级>1的路段
                i++;
                if(i<arrSegments.size()){
                    seg = arrSegments.get(i);
                    currDist += seg.getDistance();
                }
            }
            startRoadOrigin = seg.getNextRoadName();
            String startRoad;
            // An empty next-road name becomes the default label, which the grouping pass keeps
            // inside the current group instead of starting a new one.
            if(TextUtils.isEmpty(startRoadOrigin)) {
                startRoad = "普通道路";
            }else{
                startRoad = startRoadOrigin;
            }
            DetailSegment detailSegment = new DetailSegment();
            detailSegment.currDist = currDist;
            detailSegment.guideType = seg.getGuideType();
            detailSegment.currRoad = currRoad;
            dis_instr = MapUtil.getSegmentInstr(currDist);
            String nextTurnInstr = GuideResource.getTurnInstr4Car(seg.getTurnType())+
                    GuideResource.getRoadNameInstr4Car(seg.getGuideType(),seg.getNextRoadName());

            descript = String.format("%s, 沿%s行驶%s", turn_instr,currRoad,dis_instr);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(descript);
            // For waypoints, only the turn-instruction prefix is colored. descript starts with
            // turn_instr, so indexOf finds it at 0.
            if (seg.getGuideType() == QHNavi.kGuideWaypoint) {
                ForegroundColorSpan foregroundColorSpan;
                    foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#3F8CFF"));

                int startIndex = descript.indexOf(turn_instr);
                int endIndex = startIndex+turn_instr.length();
                spannableString.setSpan(foregroundColorSpan, startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            detailSegment.descript = descript;
            detailSegment.spannableString = spannableString;
            // The icon for this segment's turn is stored on the next entry through lastResId,
            // keeping the same one-step lag as the text.
            resId = GuideResource.getTurnIconRes(seg.getGuideType(),seg.getTurnType(),seg.getRoundaboutOutlet());
            detailSegment.resId = lastResId;
            arrDetailSegments.add(detailSegment);
            currRoad = startRoad;
            turn_instr = nextTurnInstr;
            lastResId = resId;
        }

        // Ids run in sequence over the start row, every child row and the end row; group rows keep
        // the default id 0, which the adapter uses to toggle expansion instead of jumping. For
        // groups with 2 and 1 children: start 1, children 2, 3, 4, end 5.
        int id = 1;
        List<CarDetailParam> list = new ArrayList<CarDetailParam>();
        CarDetailParam detail =  new CarDetailParam();
        detail.id = id++;
        detail.isFilter = false;
        detail.resId = R.drawable.qidian;
        detail.main_title = "从"+start.name+"出发";
        list.add(detail);
        int groupDist = 0;
        List<CarShrinkParam> carshrinks = new ArrayList<CarShrinkParam>();
        String groupRoad = "";
        boolean isFilter= true;
        for(int i=0;i<arrDetailSegments.size();i++) {
            DetailSegment seg = arrDetailSegments.get(i);
            SpannableStringBuilder main_title = seg.spannableString;
            String roadName = seg.currRoad;
            lastDist = seg.currDist;
            int lastGuideType = seg.guideType;
            //记录每组图标
            if(i==0){
                lastResId = seg.resId;
                groupRoad = roadName;
            }

            // A group closes only when the road changes to a named road. For roads A, A, default,
            // B this gives group A with three children, then group B.
            if (!groupRoad.equals(roadName) && !roadName.equals("普通道路")) {
                CarDetailParam param = new CarDetailParam();
                param.isFilter = isFilter;
                param.main_title = groupRoad;
                param.sub_title="行驶"+MapUtil.getSegmentInstr(groupDist);
                param.shrinkList = carshrinks;
                param.resId = lastResId;
                param.icon_text = "";
                list.add(param);
                carshrinks = new ArrayList<CarShrinkParam>();
                groupRoad = roadName;
                lastResId = seg.resId;
                groupDist = 0;
                isFilter=true;
            }
            // Guide type 22 swaps the group icon and disables its tint. It runs after the flush,
            // so it marks the group this entry now belongs to until the next flush.
            if(lastGuideType == 22){
                lastResId = R.drawable.tujin;
                isFilter=false;
            }
            // The distance is added after the flush check so it counts toward the group the entry
            // joins: A 100, A 200, B 50 gives A 300 and B 50.
            groupDist += lastDist;

            CarShrinkParam carShrink = new CarShrinkParam();
            carShrink.id = id++;
            carShrink.resId = seg.resId;
            carShrink.main_title = main_title;
            carshrinks.add(carShrink);
            //记录最后一个
            if(i == arrDetailSegments.size()-1){
                CarDetailParam param = new CarDetailParam();
                param.isFilter= isFilter;
                param.main_title = groupRoad;
                param.sub_title="行驶"+MapUtil.getSegmentInstr(groupDist);
                param.shrinkList = carshrinks;
                param.resId = lastResId;
                param.icon_text = "";
                list.add(param);
                carshrinks = new ArrayList<CarShrinkParam>();
                lastResId = seg.resId;
                groupDist = 0;
                groupRoad = roadName;
                isFilter=true;
            }

        }
        // The end row gets no sub_title, so the adapter hides its right-hand area, as for the
        // start row.
        CarDetailParam detail2 =  new CarDetailParam();
        detail2.id = id++;
        detail2.isFilter = false;
        detail2.resId = R.drawable.zhongdian;
        detail2.main_title = "到达终点 "+end.name;
        list.add(detail2);

        CarDetailAdapter adapter = new CarDetailAdapter();
        adapter.setItems(list);
        this.listView01.setAdapter(adapter);
    }

    /**
     * A top-level row. shrinkList is null for the start and end rows, and id stays 0 for group
     * rows.
     */
    public static class CarDetailParam{
        public boolean isFilter;
        public int    resId; //icon
        public String icon_text;
        public String  main_title; //进出信息
        public String sub_title; //附属信息
        public List<CarShrinkParam> shrinkList;
        public int    	id;
    }

    /**
     * A child row inside a group; its id goes to onDetailInfoClicked when tapped.
     */
    public static class CarShrinkParam{
        public int    resId; //icon
        public SpannableStringBuilder    main_title; //进出信息
        public int    id;
    }

    /**
     * An intermediate step from the first pass. resId is the icon of the previous turn, not of
     * this segment's own turn.
     */
    public static class DetailSegment{
        public int resId;
        public int currDist;
        public String descript;
        public String  currRoad;
        public int guideType;
        public SpannableStringBuilder spannableString;
    }

    public class CarDetailAdapter extends BaseListAdapter<CarDetailParam>{

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final CarDetailParam param = getItem(position);
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the view tag instead of looking up the
            // child views again.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.routine_detail_two_lines, null);
                holder = new ViewHolder();
                holder.iv_icon1 = (ImageView) convertView.findViewById(R.id.iv_icon1);
                holder.iv_icon2 = (ImageView) convertView.findViewById(R.id.iv_icon2);
                holder.icon_text = (TextView) convertView.findViewById(R.id.icon_text);
                holder.main_title = (TextView) convertView.findViewById(R.id.main_title);
                holder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
                holder.ll_right = convertView.findViewById(R.id.ll_right);
                holder.rl_main = (ViewGroup) convertView.findViewById(R.id.rl_main);
                holder.ll_expand = (ViewGroup) convertView.findViewById(R.id.ll_expand);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tint is cleared explicitly because a recycled view would otherwise keep the
            // filter of the row it last showed.
            if(param.isFilter){
                holder.iv_icon1.setColorFilter(BitmapUtils.getColorFilter());
            }else{
                holder.iv_icon1.clearColorFilter();
            }
            holder.iv_icon1.setImageResource(param.resId);
            holder.icon_text.setText(param.icon_text);
            //筛选内容
            holder.main_title.setText(param.main_title);
            holder.sub_title.setText(param.sub_title);
            // The start and end rows have a null sub_title and so hide both the subtitle and the
            // right-hand area.
            if(TextUtils.isEmpty(param.sub_title)){
                holder.sub_title.setVisibility(View.GONE);
                holder.ll_right.setVisibility(View.GONE);
            }else {
                holder.sub_title.setVisibility(View.VISIBLE);
                holder.ll_right.setVisibility(View.VISIBLE);
            }

            // Children are removed first because a recycled row still holds the previous row's
            // child views.
            holder.ll_expand.removeAllViews();
            if(param.shrinkList != null){
			for (int i=0;i<param.shrinkList.size();i++){
				final CarShrinkParam  subParam = param.shrinkList.get(i);
				ViewGroup view = (ViewGroup) LayoutInflater.from(listView01.getContext())
						.inflate(R.layout.routine_detail_item_group, null);
				ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_middle);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_middle);
				View divider = view.findViewById(R.id.divider);
				// Child icons are always tinted, unlike group icons, which follow isFilter.
				iv_icon.setColorFilter(BitmapUtils.getColorFilter());
				iv_icon.setImageResource(subParam.resId);
				tv_content.setText(subParam.main_title);
				// Only the last child shows its divider.
				if(i==param.shrinkList.size()-1){
					divider.setVisibility(View.VISIBLE);
				}else{
					divider.setVisibility(View.GONE);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDetailInfoClicked(subParam.id);
					}
				});
				holder.ll_expand.addView(view);
			}
            }


            holder.rl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Start and end rows (non-zero id) navigate. Group rows (id 0) show or hide
                	// their children and swap the arrow background.
                	if(param.id!=0){
                		onDetailInfoClicked(param.id);
                	}else{
                		if(holder.ll_expand.getVisibility()==View.VISIBLE){
                			holder.ll_expand.setVisibility(View.GONE);
                			holder.iv_icon2.setBackgroundResource(R.drawable.ic_open2);
                		}else{
                			holder.ll_expand.setVisibility(View.VISIBLE);
                			holder.iv_icon2.setBackgroundResource(R.drawable.ic_close2);
                		}
                	}
                }
            });
            return convertView;
        }

        public class ViewHolder{
            ImageView iv_icon1;
            ImageView iv_icon2;
            TextView icon_text;
            TextView main_title;
            TextView  sub_title;
            View  ll_right;
            ViewGroup rl_main;
            ViewGroup ll_expand;
        }
    }
    /**
     * Returns without touching the list when there is no route, or when neither NaviManager nor
     * the saved info supplies both endpoints.
     */
    void setSegment() {
        arrSegments = NaviManager.getInstance().getRouteLines();
        if(arrSegments == null){
           return;
        }
        SearchResult.PoiInfo startPoi = NaviManager.getInstance().getOrigin();
        SearchResult.PoiInfo endPoi = NaviManager.getInstance().getDestination();
        if(startPoi == null || endPoi == null){
            ContinueNaviBean bean = MapUtil.readContinueNaviInfoFromSdCard();
            if(bean!=null){
                startPoi = bean.startPoi;
                endPoi = bean.endPoi;
            }
        }

        if(startPoi == null || endPoi == null){
            return ;
        }

        setSegmentForCar(startPoi,endPoi);
    }

    public void setDetailClicked(boolean isDetailClicked) {
        this.isDetailClicked = isDetailClicked;
    }

    /**
     * Passes index-1, so the start row (id 1) maps to 0 and the first child (id 2) to 1.
     */
    private void onDetailInfoClicked(int index) {
        if(!isDetailClicked){
            return;
        }
        CarFenduanFragment.jump(mHostFragment, index-1);
    }

    @Override
    protected void onBeginLayout() {
        // The controller's main view must be a ListView; setSegment runs right away.
        listView01 = (ListView) mainView;
        setSegment();
    }

    @Override
    protected void onEndLayout() {

    }
}
