/*
 * A popup with the details of one road event: an icon, a type name, hints, a time range and a
 * source. The setters write straight into views bound in onCreate, so they must run after the
 * dialog has been created (for example after show()), or the fields are still null. The close icon
 * and a touch outside both dismiss it.
 */
package com.norbelix.mobile.lbs.aitraffic.base.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;

public class RoadEventDialog extends MainBaseDialog {
    protected Activity mContext;

    /**
     * Like every setter here, this only updates the view. Nothing is stored, so values set before
     * onCreate cannot be applied later.
     */
    public void setRoadTypeImg(Bitmap bitmap) {
        iv_road_type.setImageBitmap(bitmap);
    }

    public void setTypeName(String name) {
        tv_type_name.setText(name);
    }

    public void setEventHint(String hint) {
        tv_event_hint.setText(hint);
    }

    public void setNoticeContent(String noticeHint) {
        tv_notice_hint.setText(noticeHint);
    }

    public void setStartTime(String startTime) {
        tv_start_time.setText(startTime);
    }

    public void setEndTime(String endTime) {
        tv_end_time.setText(endTime);
    }

    public void setSource(String source) {
        tv_source.setText(source);
    }

    private ImageView iv_road_type, iv_close;
    private TextView tv_type_name, tv_event_hint, tv_notice_hint, tv_start_time, tv_end_time, tv_source;

    public RoadEventDialog(Activity mainActivity) {
        super(mainActivity, R.style.popupMenuLineEvent);
        mContext = mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_road_event_dialog);
        iv_road_type = (ImageView) findViewById(R.id.iv_road_type);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_type_name = (TextView) findViewById(R.id.tv_type_name);
        tv_event_hint = (TextView) findViewById(R.id.tv_event_hint);
        tv_notice_hint = (TextView) findViewById(R.id.tv_notice_hint);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_source = (TextView) findViewById(R.id.tv_source);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // This is set after the views are wired, so a touch outside the popup cancels it as well
        // as the close icon.
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected int getDialogType() {
        return 0;
    }
}
