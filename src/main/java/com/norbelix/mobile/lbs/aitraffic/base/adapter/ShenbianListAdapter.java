/*
 * Shows one row per category of a SortBean: a title cell a quarter of the screen wide, tinted and
 * given an icon from the category, next to a table of sub-category cells laid three to a row. Each
 * cell carries its category and item as view tags, and a tap goes through the inner handler to the
 * listener set by setShenBianItemOnClickListener. getView reuses a ViewHolder but rebuilds the
 * table on every bind.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.SortBean;
import com.norbelix.mobile.lbs.aitraffic.bean.SortBean.DetailType;
import com.norbelix.mobile.lbs.aitraffic.bean.SortBean.SortCatesType;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.List;

public class ShenbianListAdapter extends BaseAdapter {
	     private SortBean mSortBean;
         private Context mContext;
         
         private ShenBianItemOnClickListener shenBianItemOnClickListener;
         public static class ItemInfo {
              public String name;
              public int radius;
         }
         
         /**
          * Receives the category and the sub-category item of a tapped cell.
          */
         public interface ShenBianItemOnClickListener {
             public void onItemClicked(SortCatesType cateItem, DetailType item);
         }
         
         public interface ShenBianListItemHandler extends ShenBianItemOnClickListener {
             public SortCatesType getCateItem(int position);
         }
         
         /**
          * Maps list positions to categories of the current bean and forwards clicks only while an
          * outside listener is set, so taps made before one is set are dropped.
          */
         private ShenBianListItemHandler shenBianListItemHandler = new ShenBianListItemHandler() {
			
			@Override
			public void onItemClicked(SortCatesType cateItem, DetailType item) {
				if (shenBianItemOnClickListener != null) {
					shenBianItemOnClickListener.onItemClicked(cateItem, item);
				}	
			}
			
			@Override
			public SortCatesType getCateItem(int position) {
				return mSortBean.getSort_cates().get(position);
			}
		}; 

         /**
          * Shared by every cell: it reads the two tags written in onHandleSingleSort and passes
          * them to the handler.
          */
         private View.OnClickListener childItemClickHandler = new View.OnClickListener() {
        	 
			@Override
			public void onClick(View ItemView) {
				if (shenBianListItemHandler != null) {
					SortCatesType cateItem = (SortCatesType) ItemView.getTag(R.id.cate_item);
					DetailType item = (DetailType) ItemView.getTag(R.id.sub_cate_item);
					shenBianListItemHandler.onItemClicked(cateItem, item);
				}
			}
		};
         
         
          public ShenbianListAdapter(Context context, SortBean mSortBean) {
               this.mContext = context;
               this.mSortBean = mSortBean;
          }
          
          /**
           * Replaces the bean and triggers a rebind of every row.
           */
          public void setSortBean(final SortBean mSortBean) {
              this.mSortBean = mSortBean;
              notifyDataSetChanged();
          }
          
          @Override
          public int getCount() {
              // A null category list gives an empty list view.
              return mSortBean.getSort_cates() != null ? mSortBean.getSort_cates().size(): 0;
          }
          
          /**
           * Rows are not looked up through getItem; onHandleSingleSort reaches categories by
           * position through the handler.
           */
          @Override
          public Object getItem(int position) {
          	return null;
          }
          
          @Override
          public long getItemId(int position) {
               return 0;
          }
          
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Finds the three views once per inflated row and keeps them in the tag for later
                // binds.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.zhoubian_list_item, null);

                    holder = new ViewHolder();

                    //外层的容器view
                    holder.title_container = (RelativeLayout) convertView.findViewById(R.id.title_container);
                    //每一类的标题
                    holder.tv_title  = (TextView) convertView.findViewById(R.id.title);
                    //table的构造器
                    holder.table_shenbian_container = (TableLayout)convertView.findViewById(R.id.table_shenbian_container);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Runs on every bind, whether the row view is new or recycled.
                onHandleSingleSort(holder, shenBianListItemHandler, inflater, position);
                
                return convertView;
          } 
         
         public class ViewHolder {
             public RelativeLayout title_container;
             public TextView tv_title;
             public TableLayout table_shenbian_container;
         }
         
         
         /**
          * Lint's NewApi check is suppressed for the relative compound-drawable call. The method
          * sizes the title cell, fills the title from the category and rebuilds the table of its
          * details.
          */
         @SuppressLint("NewApi")
         void  onHandleSingleSort(ViewHolder holder, ShenBianListItemHandler handler, LayoutInflater inflater, int position) {

              //标题容器宽度为屏幕宽度的四分之一
              RelativeLayout title_container = holder.title_container;
              // The cast requires the title container's parent to be a LinearLayout.
              LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title_container.getLayoutParams();
              layoutParams.width = DisplayUtils.screenWidth() / 4;
              title_container.setLayoutParams(layoutParams);
              
              SortCatesType cateItem = handler.getCateItem(position);
              String title = cateItem.getType();
              String color = cateItem.getColor();
              int drawableResId = MapUtil.getLocalResId(cateItem.getImg_name());

              TextView tv_title = holder.tv_title; 
              tv_title.setText(title);
              // Color.parseColor throws IllegalArgumentException for a color string it cannot
              // parse.
              tv_title.setTextColor(Color.parseColor(color));
              // Places the category icon above the title text.
              tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableResId, 0, 0);

              //构造table
              TableLayout table_shenbian_container = holder.table_shenbian_container;
              // Removes old rows, because a recycled view still holds the previous category's
              // table.
              table_shenbian_container.removeAllViews();
              List<DetailType> datas = cateItem.getDetail();
              int datasLength = datas.size();
              int columnCount = 3;
              // Rounds up to whole rows: 7 items give 3 rows and 6 give 2. With 0 items, -1 / 3
              // truncates to 0, so one blank row is still built.
              int rowCount = (datasLength - 1) / columnCount + 1;
              for(int rowIndex = 0; rowIndex < rowCount; rowIndex ++) {
            	 TableRow row = (TableRow) inflater.inflate(R.layout.shenbian_single_item, null);
            	 for(int columnIndex = 0; columnIndex < columnCount; columnIndex ++) {
            		int itemIndex = rowIndex * columnCount + columnIndex;
            		// Cells sit at even child indices of the row layout, and the odd indices are
            		// skipped. Example: row 1, column 2 gives item 5 at child 4.
            		int columnDisplayIndex = columnIndex * 2;
            		View childView = row.getChildAt(columnDisplayIndex);
            		if (childView instanceof TextView) {
            			TextView curTextView = (TextView) childView;
        				// Cells past the end of the data get a white background and no text, tags
        				// or listener.
        				if (itemIndex < datasLength) {	
    	            		final DetailType item = datas.get(itemIndex);
    	            		curTextView.setText(item.getTitle());
    	            		curTextView.setTag(R.id.cate_item, cateItem);
    	            		curTextView.setTag(R.id.sub_cate_item, datas.get(itemIndex));
    	            		curTextView.setTextColor(mContext.getResources().getColor(R.color.card_text_333));
    	            		curTextView.setOnClickListener(childItemClickHandler);
        				} else {
        					curTextView.setBackgroundColor(Color.WHITE);
        				}
            		}
            	 }
            	 
            	 row.setBackgroundColor(mContext.getResources().getColor(R.color.divide_color));
            	 table_shenbian_container.addView(row, new TableLayout.LayoutParams());
            	 
            	 // Adds a one-pixel separator between rows but none after the last row.
            	 if (rowIndex != rowCount - 1) {
            		 View rowBottomSplitView = new View(mContext);
                	 rowBottomSplitView.setBackgroundColor(mContext.getResources().getColor(R.color.divide_color));
                	 table_shenbian_container.addView(rowBottomSplitView, new TableLayout.LayoutParams(0, 1));
            	 }
              }
         } 

		public ShenBianItemOnClickListener getShenBianItemOnClickListener() {
			return shenBianItemOnClickListener;
		}

		public void setShenBianItemOnClickListener(
				ShenBianItemOnClickListener shenBianItemOnClickListener) {
			this.shenBianItemOnClickListener = shenBianItemOnClickListener;
		} 
}
