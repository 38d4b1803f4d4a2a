/*
 * Shows the community introduction as two parallel vertical columns. Each parsed item adds a grey
 * title TextView to the titles container and a dark content TextView to the content container.
 * Both views use 14dp text and the same top margin, so a label and its value sit on the same
 * level. All rendering happens in the update of a single view extra, which refills both columns
 * from serviceInfos.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityInfoItemView extends AbstactListViewItem{

    private CommunityInfoParser.ServiceInfos serviceInfos;

    public CommunityInfoItemView(CommunityInfoParser.ServiceInfos serviceInfos,Context context){
        super(context);
        this.serviceInfos = serviceInfos;
        // setViewParams runs after serviceInfos is assigned.
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_module_community_info;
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
                LinearLayout titles = (LinearLayout) layout.findViewById(R.id.titles_contaier);
                LinearLayout content = (LinearLayout) layout.findViewById(R.id.content_contaier);
                // Rows added by an earlier update are removed before the current entries are
                // appended.
                titles.removeAllViews();
                content.removeAllViews();
                // When serviceInfos is null, both columns stay empty.
                if(serviceInfos != null && serviceInfos.extras != null){
                    for(CommunityInfoParser.CommunityInfoItem item : serviceInfos.extras){
                        // The title and content are added in the same iteration, so index i in one
                        // column always matches index i in the other.
                        titles.addView(getTitleTextView(item.title));
                        content.addView(getItemTextView(item.content));
                    }
                }
            }
        };

        // The extra targets the container view, and update casts that view to LinearLayout, so the
        // layout root with this id must be a LinearLayout.
        title.setResId(R.id.container_community_info_container)
                .setVisible(true);

        viewExtras.add(title);

    }

    private TextView getTitleTextView(String title) {
        TextView titleTV = new TextView(context);
        titleTV.setText(title);
        titleTV.setTextColor(context.getResources().getColor(R.color.grey_text));
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This is the same top margin the content views use, which keeps each label level with its
        // value.
        params.topMargin = DisplayUtils.toPixel(10);
        titleTV.setLayoutParams(params);
        return titleTV;
    }

    private TextView getItemTextView(String content) {
        TextView contentTV = new TextView(context);
        contentTV.setText(content);
        contentTV.setTextColor(ContextCompat.getColor(context,R.color.fontblackcolor));
        contentTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.toPixel(10);
        contentTV.setLayoutParams(params);
        return contentTV;
    }
}
