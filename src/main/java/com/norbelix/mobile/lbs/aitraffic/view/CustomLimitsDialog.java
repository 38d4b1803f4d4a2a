/*
 * Centered dialog that lists key/value rows from LimitsNumberParam entries and closes with a
 * confirm button. The list is read once in onCreate, so setData must be called before the dialog
 * is first shown. Later calls do not rebuild the rows. Pressing confirm dismisses the dialog and
 * then calls the OnCallback passed to the constructor.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.utils.LimitsNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomLimitsDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

    private Context context;
    private OnCallback callback;
    /**
     * Starts empty, so a dialog shown without setData has no rows.
     */
    private List<LimitsNumberUtils.LimitsNumberParam> mValues = new ArrayList<>();

    // 确定按钮
    private TextView confirmBtn;

    /**
     * 自定义dialog
     * @param context
     */
    public CustomLimitsDialog(Context context, OnCallback callback) {
        super(context, R.style.mystyle);
        this.context = context;
        this.callback = callback;
    }

    public void setData(List<LimitsNumberUtils.LimitsNumberParam> values) {
        this.mValues = values;
    }

    /**
     * 自定义dialog 的样式
     */
    protected void setStyle() {
        // 获取当前Activity所在的窗体
        Window window = getWindow();
        // 设置Dialog内容的对齐方式
        window.setGravity(Gravity.CENTER);
        // 去掉Dialog上下左右的空白
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置dialog背景
        window.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);
        window.setWindowAnimations(R.style.dialogZoomAnim);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_limits_dialog);
        setStyle();
        this.confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        this.confirmBtn.setOnClickListener(this);
        // Rows are added after setContentView because initView looks up ll_popup inside that
        // content.
        initView();
    }

    private void initView() {
        LinearLayout ll_popup = findViewById(R.id.ll_popup);
        // A 1-pixel separator follows each row, including the last one. Three entries therefore
        // add six views to ll_popup.
        for(int i = 0; i < mValues.size(); i ++) {
            addItemView(ll_popup, i, mValues.get(i));
            addSeparate(ll_popup);
        }
    }

    private void addItemView(LinearLayout ll_popup, int index, LimitsNumberUtils.LimitsNumberParam value) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_item_view, null);
        TextView textView1 = view.findViewById(R.id.text1);
        TextView textView2 = view.findViewById(R.id.text2);
        textView1.setText(value.key);
        textView2.setText(value.val);
        // Only the first entry gets the orange text color on both its key and value.
        if(index == 0) {
            textView1.setTextColor(context.getResources().getColor(R.color.orange_text));
            textView2.setTextColor(context.getResources().getColor(R.color.orange_text));
        }
        ll_popup.addView(view);
    }

    private void addSeparate(LinearLayout ll_popup) {
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(0xFFD1D1D1);
        ll_popup.addView(line);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            // The dialog is dismissed before the callback runs. The callback is invoked without a
            // null check, so the constructor must receive one.
            this.dismiss();
            callback.onClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public interface OnCallback{
        void onClick();
    }
}
