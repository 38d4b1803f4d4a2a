/*
 * Helper that lets a description be collapsed and expanded. Given a text view, a line limit and an
 * arrow group, initStretch estimates whether the text runs past that many lines. If it does not,
 * the arrow is hidden; if it does, the text is collapsed with an ending ellipsis. Clicking the
 * arrow then toggles between the full text with a collapse label and the truncated text with a
 * full-text label. The text must already be set on the view when initStretch runs, because the
 * estimate reads it only once.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.utils.DisplayUtils;

/**
 * 详情描述展开、收起的控件
 * 
 */
public class StretchTextView {

    /**
     * Status codes: -1 means no toggle is needed, 0 means expanded and 1 means collapsed. The
     * click listener ignores -1.
     */
    private int DEFAULT_STATUS = -1;

    private int STRETCH_STATUS = 0;

    private int SHRINK_STATUS = 1;

    private TextView textView;

    private View arrowGroup;

    private TextView arrowText;

    private ImageView arrowImage;

    private int arrowUpId = R.drawable.arrow_more_up;

    private int arrowDownId = R.drawable.arrow_more_down;

    private int lines = 3;

    private int status = DEFAULT_STATUS;

    public StretchTextView(TextView des, int lines, View arrowGroup) {
        textView = des;
        this.lines = lines;
        this.arrowGroup = arrowGroup;
        // The arrow group must contain tv_arrow and iv_arrow children.
        arrowText = (TextView) this.arrowGroup.findViewById(R.id.tv_arrow);
        arrowImage = (ImageView) this.arrowGroup.findViewById(R.id.iv_arrow);
    }

    /**
     * 初始化代伸展开
     *
     */
    public void initStretch() {
        initStretchStatus();
        arrowGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == STRETCH_STATUS) {
                    setStretch(SHRINK_STATUS);
                } else if (status == SHRINK_STATUS) {
                    setStretch(STRETCH_STATUS);
                }
            }
        });
    }

    /**
     * 初始化伸展状况
     *
     */
    private void initStretchStatus() {
        if (isMoreLines()) {
            setStretch(SHRINK_STATUS);
        } else {
            setStretch(DEFAULT_STATUS);
        }
    }

    /**
     * 获取view的宽度
     */
    private int getMeasuredWidth(View view) {
        int width;
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(wSpec, hSpec);
        width = view.getMeasuredWidth();
        return width;
    }

    /**
     * 判断文字是否超过一定的行数
     */
    private boolean isMoreLines() {
        int width = DisplayUtils.screenWidth();
        // Estimates overflow by comparing the width of the text on one line with the screen width
        // minus padding, times the line limit. Example: 1000 px of text, a 360 px screen, 20 px of
        // total padding and 3 lines gives 1000 - 340*3 = -20, so the text does not count as more
        // lines.
        float diff = textView.getPaint().measureText(textView.getText().toString())
                - (width - textView.getPaddingLeft() - textView.getPaddingRight()) * lines;
        if (diff > 0)
            return true;
        return false;
    }

    /**
     * 设置伸展效果
     *
     * @param stretchId STRETCH_STATUS , SHRINK_STATUS or DEFAULT_STATUS
     */
    private void setStretch(int stretchId) {
        if (stretchId == DEFAULT_STATUS) {
            arrowGroup.setVisibility(View.GONE);
        } else if (stretchId == STRETCH_STATUS) {
            arrowGroup.setVisibility(View.VISIBLE);
            arrowText.setText("收起");
            arrowImage.setImageResource(arrowUpId);

            // Integer.MAX_VALUE removes the line cap and a null ellipsize shows the text
            // untruncated.
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        } else if (stretchId == SHRINK_STATUS) {
            arrowGroup.setVisibility(View.VISIBLE);
            arrowText.setText("全文");
            arrowImage.setImageResource(arrowDownId);
            textView.setMaxLines(lines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Stored last so the click listener sees the state just applied.
        status = stretchId;
    }

}
