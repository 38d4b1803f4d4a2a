/*
 * Full-screen dialog that shows three introduction pages in a ViewPager with a circle page
 * indicator. onCreate sizes the window and inflates the layout. It then builds the pages from
 * three parallel arrays through buildPages and createPage, hands them to an IntroductionAdapter,
 * and wires the indicator and the close button. The close button dismisses the dialog and invokes
 * the cancel callback when one was given; each page's text button only dismisses.
 */
package com.syvodor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvodor.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.dialog.MainBaseDialog;

import java.util.ArrayList;
import java.util.List;

public class IntroductionGuideDialog extends MainBaseDialog {


    protected Context mContext;
    private ImageView closeButton;
    private View pageView;
    IntroductionAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * centerImages, belowImages and messages are parallel arrays: index i of each makes up page i,
     * and buildPages reads indexes 0 to 2 only.
     */
    int[] centerImages = {R.drawable.introduction_center_music, R.drawable.introduction_center_drive, R.drawable.introduction_center_traffic};
    int[] belowImages = {R.drawable.introduction_music, R.drawable.introduction_drive, R.drawable.introduction_trafficinfo};
    String[] messages = {"一键切换路况导航与音乐新闻模式", "开车时可自动在锁屏上显示路况信息", "快速查看周边、到家、到公司的情况"};
    private OnOkCallback okCallback;
    private OnCancelBack cancelCallback;

    /**
     * cancelCallback may be null; the close button checks it before calling.
     */
    public IntroductionGuideDialog(Context context, OnOkCallback okCallback, OnCancelBack cancelCallback) {
        super(context, R.style.shortcutDialog);
        mContext = context;
        this.okCallback = okCallback;
        this.cancelCallback = cancelCallback;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Padding is cleared and width and height are set to MATCH_PARENT so the dialog content
        // fills the screen instead of taking the theme's default size.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setContentView(R.layout.view_dialog_introduction_guide);

        pagerAdapter = new IntroductionAdapter();

        // Pages are built before the pager is looked up, since they need only mContext and the
        // adapter holds them until setAdapter.
        pagerAdapter.setData(buildPages());

        viewPager = (ViewPager) findViewById(R.id.pager);

        viewPager.setAdapter(pagerAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // Indicator sizes are given in dp and converted with the display density, e.g. a radius of
        // 5 on a density-2 screen becomes 10 pixels.
        final float density = mContext.getResources().getDisplayMetrics().density;

        // A transparent background and stroke leave only the page and fill colors of the dots
        // visible.
        indicator.setBackgroundColor(mContext.getResources().getColor(com.example.qpushsdk.R.color.transparent));
        indicator.setRadius(5 * density);
        indicator.setPageColor(Color.parseColor("#DACBFF"));
        indicator.setFillColor(Color.parseColor("#6222FF"));
        indicator.setStrokeColor(mContext.getResources().getColor(com.example.qpushsdk.R.color.transparent));
        indicator.setStrokeWidth(1 * density);


        closeButton = (ImageView) findViewById(R.id.iv_notice_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelCallback != null) {
                    cancelCallback.onCancelClick();
                }
            }
        });
        // Touches outside the window cancel the dialog as well.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Builds one page per array index, in order, so the pager shows them in array order.
     */
    @NonNull
    private List<View> buildPages() {
        List<View> views = new ArrayList<>();
        View view = createPage(centerImages[0], belowImages[0], messages[0]);
        views.add(view);
        view = createPage(centerImages[1], belowImages[1], messages[1]);
        views.add(view);
        view = createPage(centerImages[2], belowImages[2], messages[2]);
        views.add(view);
        return views;
    }


    /**
     * Inflates a fresh page with no parent, since the adapter attaches it later. Sets the center
     * image as background, the lower image as content and the message text; the page's enter
     * button just dismisses the dialog. Also overwrites the pageView field, which ends up holding
     * the last page built.
     */
    @NonNull
    private View createPage(int centerImage, int belowImage, String message) {

        pageView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_introduction_page, null);
        ImageView imageView = (ImageView) pageView.findViewById(R.id.iv_introduction_guide_page);
        imageView.setBackground(mContext.getResources().getDrawable(centerImage));

        ImageView belowView = (ImageView) pageView.findViewById(R.id.iv_below);
        belowView.setImageDrawable(mContext.getResources().getDrawable(belowImage));

        TextView tvMessage = (TextView) pageView.findViewById(R.id.tv_message);
        tvMessage.setText(message);

        TextView tvEnterMap = (TextView) pageView.findViewById(R.id.tv_enter_map);
        tvEnterMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return pageView;
    }


    @Override
    protected int getDialogType() {
        return 2;
    }


    /**
     * Callback types the caller supplies at construction.
     */
    public interface OnOkCallback {
        public void onClick();
    }


    public interface OnCancelBack {
        public void onCancelClick();
    }

}
