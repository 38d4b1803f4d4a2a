/*
 * Renders one card offer as a list item with three text views: bank source, offer detail and
 * validity period. Each is a ViewExtra bound to its view id. Its visibility is decided when
 * getViewExtras builds it, from whether the text is empty, and update writes that same text
 * through setText.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public class CardViewItem extends AbstactListViewItem {
    /**
     * Joined with the validity times by getDisplayTime: BEFORE prefixes a lone end time, and TO
     * separates a start time from an end time.
     */
    public static String BEFORE = "截止到 ";
    public static String TO = " 至 ";

    private DefaultListBean.Poi.Detail.CardOffer cardOffer;

    private ViewExtra bankExtra;

    private ViewExtra detailExtra;

    private ViewExtra timeExtra;

    public CardViewItem(DefaultListBean.Poi.Detail.CardOffer cardOffer, Context context) {
        super(context);
        this.cardOffer = cardOffer;
        setViewParams();
    }

    public String getDataSite() {
        return cardOffer.getDatasite();
    }

    public String getDetail() {
        return cardOffer.getDetail();
    }

    /**
     * Chooses a form by which times are non-empty. Both give start + TO + end, a start alone gives
     * just the start, and an end alone gives BEFORE + end. With neither, or with no offer, it
     * returns null and addTimeExtra hides the view. Example: start S and end E yield S 至 E.
     */
    public String getDisplayTime() {
        if (cardOffer != null) {
            if (!TextUtils.isEmpty(cardOffer.starttime)
                    && !TextUtils.isEmpty(cardOffer.endtime)) {
                return cardOffer.starttime + TO + cardOffer.endtime;
            } else if (!TextUtils.isEmpty(cardOffer.starttime)) {
                return cardOffer.starttime;
            } else if (!TextUtils.isEmpty(cardOffer.endtime)) {
                return BEFORE + cardOffer.endtime;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_card_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        // Extras are appended in bank, detail, time order, and each add method also stores its
        // extra in the matching field.
        List<ViewExtra> list = new ArrayList<>();
        addBankExtra(list);
        addDetailExtra(list);
        addTimeExtra(list);
        return list;
    }

    private void addBankExtra(List<ViewExtra> list) {
        bankExtra = new ViewExtra() {
            @Override
            public void update(View mainView) {
                setText(CardViewItem.this.getDataSite(), mainView);

            }
        };
        bankExtra.setResId(R.id.card_type)
                .setVisible(!TextUtils.isEmpty(getDataSite()));

        list.add(bankExtra);
    }

    private void addDetailExtra(List<ViewExtra> list) {
        detailExtra = new ViewExtra() {
            @Override
            public void update(View mainView) {
                setText(CardViewItem.this.getDetail(), mainView);
            }
        };
        detailExtra.setResId(R.id.card_detail).setVisible(!TextUtils.isEmpty(getDetail()));

        list.add(detailExtra);
    }

    private void addTimeExtra(List<ViewExtra> list) {
        timeExtra = new ViewExtra() {
            @Override
            public void update(View mainView) {
                setText(CardViewItem.this.getDisplayTime(), mainView);
            }
        };
        timeExtra.setResId(R.id.card_time)
                .setVisible(!TextUtils.isEmpty(getDisplayTime()));
        list.add(timeExtra);
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public boolean uniqueInContext() {
        return true;
    }
}
