/*
 * Title bar variant with a large header: a background image, a title and a subtitle, plus, on full
 * pages, a separately inflated title block with a logo. The constructor reads the page mode from
 * the bundle flag qihoo_account_is_full_page and, when it is set, inflates the full-title
 * ViewStub. After that, isFullPage sends title and subtitle updates to the full-page views instead
 * of the compact ones. Values come from caller-supplied bundle keys, with resource or string
 * defaults when a key is absent. In compact mode, subtitle updates also resize the title area
 * through applyCompactLayout or applyFullLayout.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.loader.QucImageLoader;
import com.qihoo360.accounts.ui.tools.DensityUtil;

public class SpecialTitleBar extends TitleBar {

    private Context context;

    private ImageView backgroundImage;

    private TextView titleView, subTitleView, fullTitleView, fullSubTitleView;

    private ImageView logoView;

    private View blankView;

    private LinearLayout titleLayout;

    /**
     * True only after the full-title stub was found and inflated; it guards access to the
     * full-page views.
     */
    private boolean isFullPage;

    public SpecialTitleBar(ViewFragment viewFragment, View rootView, Bundle bundle) {
        super(viewFragment, rootView, bundle);
        this.context = rootView.getContext();

        backgroundImage = (ImageView) rootView.findViewById(R.id.qihoo_accounts_special_title_bg);

        titleLayout = (LinearLayout) rootView.findViewById(R.id.special_title_layout);

        titleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_special_title);

        subTitleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_special_sub_title);

        blankView = rootView.findViewById(R.id.blank_raw);

        if (bundle.getBoolean("qihoo_account_is_full_page")) {
            ViewStub viewStub = (ViewStub) rootView
                    .findViewById(R.id.qihoo_accounts_special_full_title_view_stub);
            // A missing stub, such as one already inflated and replaced, leaves isFullPage false
            // and the full-page views null, so the bar acts as compact.
            if (viewStub == null) {
                return;
            }
            viewStub.inflate();
            isFullPage = true;

            logoView = (ImageView) rootView.findViewById(R.id.qihoo_accounts_title_logo);

            fullTitleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_full_title);

            fullSubTitleView = (TextView) rootView.findViewById(R.id.qihoo_accounts_full_sub_title);
        }
    }

    public void updateSpecialTitle(Bundle bundle, String titleKey, int defaultTitleResId) {
        if (bundle == null) {
            return;
        }
        String title = bundle.getString(titleKey);
        // Only an absent key falls back to the resource default; an empty string is shown as is.
        if (title == null) {
            title = ResourceReadUtils.getString(context, defaultTitleResId);
        }
        // Full-page mode moves the title to the full-title view and blanks the compact title. Both
        // modes clear the base TitleBar text so only the special title shows.
        if(isFullPage && fullTitleView != null) {
            titleView.setText("");
            fullTitleView.setText(title);
            updateTitle("");
        } else {
            titleView.setText(title);
            updateTitle("");
        }
    }

    /**
     * Reads back whichever view updateSpecialTitle writes to in the current mode.
     */
    public String getSpecialTitle() {
        if (isFullPage && fullTitleView != null) {
            return fullTitleView.getText().toString();
        }
        return titleView.getText().toString();
    }

    public void updateSpecialSubTitle(Bundle bundle, String subTitle) {
        if (bundle == null) {
            return;
        }
        String text = bundle.getString(subTitle);
        // Full page: empty or absent text leaves the full subtitle's text and visibility
        // untouched. Compact: empty text hides the subtitle and uses the 75dp layout; otherwise
        // the subtitle is shown with the 85dp layout.
        if (isFullPage && fullSubTitleView != null) {
            if(!TextUtils.isEmpty(text)) {
                fullSubTitleView.setVisibility(View.VISIBLE);
                fullSubTitleView.setText(text);
            }
        } else {
            if (TextUtils.isEmpty(text)) {
                applyCompactLayout();
            } else {
                applyFullLayout();
                subTitleView.setText(text);
            }
        }
        
    }

    public void updateSpecialSubTitle(Bundle bundle, String subTitle, int defaultSubTitleResId) {
        if (bundle == null) {
            return;
        }
        String text = bundle.getString(subTitle);
        // An absent key uses the resource default. In full-page mode an empty result leaves the
        // subtitle as it was, while compact mode always shows the subtitle, even when empty.
        if (text == null) {
            text = ResourceReadUtils.getString(context, defaultSubTitleResId);
        }
        if(isFullPage && fullTitleView != null) {
            if(!"".equals(text)) {
                fullSubTitleView.setText(text);
                fullSubTitleView.setVisibility(View.VISIBLE);
            }
        } else {
            applyFullLayout();
            subTitleView.setText(text);
        }
    }

    public void updateSpecialSubTitle(Bundle bundle, String subTitle, String value) {
        if (bundle == null) {
            return;
        }
        String text = bundle.getString(subTitle);
        // An absent key uses the given value. Unlike the other overloads, full-page mode shows the
        // subtitle whatever the text is.
        if (text == null) {
            text = value;
        }
        if (isFullPage && fullTitleView != null) {
            fullSubTitleView.setText(text);
            fullSubTitleView.setVisibility(View.VISIBLE);
        } else {
            applyFullLayout();
            subTitleView.setText(text);
        }
    }

    public void updateBackground(Bundle bundle, String background) {
        if (bundle == null) {
            return;
        }
        // The bundle entry holds encoded image bytes; a missing or empty array keeps the current
        // background.
        byte[] bytes = bundle.getByteArray(background);
        if (bytes == null || bytes.length == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Drawable drawable = new BitmapDrawable(bitmap);
        if (drawable != null) {
            backgroundImage.setImageDrawable(drawable);
        }
    }

    public void updateBackgroundByQuc(Bundle bundle, String background) {
        if (bundle == null) {
            return;
        }
        String url = bundle.getString(background);
        // A null or empty URL keeps the current background; otherwise QucImageLoader loads it into
        // the background view with its memory cache on.
        if (!TextUtils.isEmpty(url)) {
            new QucImageLoader.Builder(context)
                    .setImageView(backgroundImage)
                    .setUrl(url)
                    .hasMemeoryCache(true)
                    .create()
                    .loadImage();
        }
    }

    public void updateLogo(Bundle bundle) {
        // The logo lives only in the full-page block, so compact pages skip this method.
        if (bundle == null || !isFullPage) {
            return;
        }
        Drawable drawable = ResourceReadUtils.getDrawable(context,
			R.drawable.icon_logo_default);
        String url = bundle.getString("qihoo_account_full_page_title_logo");
        // A positive resource id from the bundle replaces the packaged default logo; if loading it
        // throws, the packaged logo is kept.
        int defaultLogo = bundle.getInt("qihoo_account_full_page_title_logo_default", 0);
        if (defaultLogo > 0) {
            try {
                drawable = ContextCompat.getDrawable(context, defaultLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null url (key absent) shows the default logo, an empty url hides the logo, and any other
        // url is loaded over the default logo.
        boolean isNull = url == null;
        boolean isEmpty ="".equals(url);
        if (isNull) {
            logoView.setImageDrawable(drawable);
            logoView.setVisibility(View.VISIBLE);
        } else if (isEmpty) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            // The default is set first, so the view already has an image when the loader is given
            // the URL.
            logoView.setImageDrawable(drawable);
            new QucImageLoader.Builder(context)
                    .setImageView(logoView)
                    .setUrl(url)
                    .hasMemeoryCache(true)
                    .create()
                    .loadImage();
        }
    }

    private void applyCompactLayout() {
        {
            blankView.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.GONE);
            // The 75dp height is written into the existing layout params; the blank spacer is
            // shown in place of the hidden subtitle.
            titleLayout.getLayoutParams().height = DensityUtil.dip2px(context, 75);
        }
    }

    private void applyFullLayout() {
        {
            blankView.setVisibility(View.GONE);
            subTitleView.setVisibility(View.VISIBLE);
            // 85dp, 10dp taller than the compact layout, leaves room for the visible subtitle
            // while the spacer is removed.
            titleLayout.getLayoutParams().height = DensityUtil.dip2px(context, 85);
        }
    }

}
