/*
 * Shows community services as tabs. There is one tab for each category found in the map, in a
 * fixed order. The first tab starts selected and its entries fill the content container. A tab
 * click deselects every sibling, selects the clicked tab, and refills the content with that
 * category's headline and detail lines. The map comes from CommunityServiceParser with String keys
 * and ArrayList values, and it is read through unchecked casts.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityServiceItemView extends AbstactListViewItem{

    /**
     * Keys are category names and values are lists of CommunityServiceParser.ServiceInfos.
     */
    private HashMap serviceInfos;
    protected int index;
    /**
     * This list is rebuilt on every update, so it always matches the current map.
     */
    private ArrayList<String> constuctTitleArray;

    public CommunityServiceItemView(HashMap serviceInfos,Context context){
        super(context);
        this.serviceInfos = serviceInfos;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_module_community_service;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<>();
        addServiceInfos(viewExtras);
        return viewExtras;
    }

    private void addServiceInfos(List<ViewExtra> viewExtras) {
        ViewExtra title = new ViewExtra(){
            @Override
            public void update(View view) {
                LinearLayout layout = (LinearLayout) view;
                LinearLayout titles = (LinearLayout) layout.findViewById(R.id.titles_container);
                LinearLayout content = (LinearLayout) layout.findViewById(R.id.content_container);
                // Only the tabs are cleared here; updateContent clears the content container
                // itself.
                titles.removeAllViews();

                constuctTitleArray = constuctTitleArray();
                for (int i = 0;i < constuctTitleArray.size() ;i++){
                    View child = getServiceItemTitleView(constuctTitleArray.get(i),i);
                    titles.addView(child);
                    // Tab 0 starts selected to match the content loaded for index 0 below.
                    if(i == 0)
                        child.setSelected(true);
                    // The tag carries the category key that the click listener reads back.
                    child.setTag(constuctTitleArray.get(i));
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The parent is the titles container; its own parent holds
                            // content_container, which is found through that parent.
                            ViewGroup parent = (ViewGroup) view.getParent();
                            for(int i = 0;i < parent.getChildCount();i++){
                                parent.getChildAt(i).setSelected(false);
                            }
                            view.setSelected(true);
                            String key = (String) view.getTag();
                            ViewGroup serviceInfoContaier = (ViewGroup) ((ViewGroup)parent.getParent()).findViewById(R.id.content_container);
                            updateContent(serviceInfoContaier,key);
                        }
                    });
                }
                // The list is non-empty here, because CommunityService adds the module only when
                // the map has a category, and the parser's category names are exactly the four
                // keys checked in constuctTitleArray.
                String key = constuctTitleArray.get(0);
                updateContent(content,key);

            }
        };

        title.setResId(R.id.container_community_services)
                .setVisible(true);

        viewExtras.add(title);

    }

    private void updateContent(ViewGroup content,String key) {
        // Clearing first lets a tab switch replace the content instead of appending to it.
        content.removeAllViews();
        // The key always comes from constuctTitleArray, which lists only keys with a non-null
        // value, so the list exists.
        ArrayList<CommunityServiceParser.ServiceInfos> arrayList = (ArrayList<CommunityServiceParser.ServiceInfos>) serviceInfos.get(key);
        for(CommunityServiceParser.ServiceInfos serviceInfo : arrayList){
            content.addView(getTitleTextView(serviceInfo.headLine));
            for(String extra : serviceInfo.extras){
                content.addView(getItemTextView(extra));
            }
        }
    }

    private ArrayList<String> constuctTitleArray() {
        ArrayList<String> keys = new ArrayList<String>();
        // This fixes the tab order, and the strings must match the headTitle values the parser
        // uses as map keys.
        String[] keysJson = new String[]{"物业","街道办","派出所","学校"};
        for(int i = 0 ;i < keysJson.length ;i++){
            String key = keysJson[i];
            if(serviceInfos.get(key) != null){
                keys.add(key);
            }
        }
        return keys;
    }

    private View getServiceItemTitleView(String title,int i){
        // The view is inflated without a root, so the layout params set below decide its size.
        View titleView = LayoutInflater.from(context).inflate(R.layout.community_service_title,null);
        // Each tab gets its computed width and a fixed height of 50.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getTitleItemWidth(i), DisplayUtils.toPixel(50));
        TextView t = (TextView) titleView.findViewById(R.id.title);
        t.setText(title);
        titleView.setLayoutParams(params);
        return titleView;
    }

    // splits the screen width into four tabs, spreading the remainder over the first ones
    private int getTitleItemWidth(int position){
        // For example, a width of 1081 gives 270 per tab with a remainder of 1, so tab 0 gets 271
        // and the four tabs add up to 1081.
        int width = DisplayUtils.screenWidth() / 4;
        if(DisplayUtils.screenWidth() % 4 != 0 && position < DisplayUtils.screenWidth() % 4){
            width += 1;
        }
        return width;
    }

    private TextView getTitleTextView(String title) {
        TextView titleTV = new TextView(context);
        titleTV.setText(title);
        titleTV.setTextColor(context.getResources().getColor(R.color.fontblackcolor));
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.toPixel(15);
        titleTV.setLayoutParams(params);
        // Bold text sets each headline apart from the detail lines under it.
        titleTV.setTypeface(null, Typeface.BOLD);
        return titleTV;
    }

    private TextView getItemTextView(String content) {
        TextView contentTV = new TextView(context);
        contentTV.setText(content);
        // Detail lines use a different colour and a smaller top margin than the headline.
        contentTV.setTextColor(context.getResources().getColor(R.color.fontblackcolor1));
        contentTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.toPixel(10);
        contentTV.setLayoutParams(params);
        return contentTV;
    }
}
