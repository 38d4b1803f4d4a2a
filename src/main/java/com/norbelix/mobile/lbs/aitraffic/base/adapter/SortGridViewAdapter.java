/*
 * Feeds a grid of category tiles, each showing a title and an image, from the sort-header list of
 * a SortBean. The list is set at construction or replaced through setSortBean, which triggers a
 * redraw. getView reuses recycled item views through a ViewHolder kept in the view's tag. Each
 * tile loads its image from a remote URL through the shared Volley ImageLoader with a fade-in
 * listener. When there is no URL or no loader, it instead looks up a drawable resource by name in
 * the app's own package.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.bean.SortBean;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.LogUtils;
import com.norbelix.mobile.lbs.aitraffic.view.FadeInImageListener;
import com.norbelix.mobile.lbs.utils.HttpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类九宫格适配器
 *
 */
public class SortGridViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list, but the constructor and setSortBean replace it with whatever
     * getSort_header returns, which may be null; getCount treats null and empty alike as zero
     * items.
     */
    private List<SortBean.SortHeadType> mSortHead = new ArrayList<SortBean.SortHeadType>();
    private int mTotalNum = 0;
    private ImageLoader mImageLoader;

    public SortGridViewAdapter(Context context, SortBean list) {
        this.mContext = context;
        if (list != null) {
            this.mSortHead = list.getSort_header();
        }
        mImageLoader = HttpManager.getInstance().getImageLoader();
    }

    /**
     * A null bean is ignored, which keeps the current items and skips the redraw; otherwise the
     * list reference is swapped and notifyDataSetChanged makes the grid call getCount and getView
     * again.
     */
    public void setSortBean(SortBean list) {
        if (list != null) {
            this.mSortHead = list.getSort_header();

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (mSortHead == null) {
            return 0;
        }
        if (mSortHead.size() == 0) {
            return 0;
        }

        mTotalNum = mSortHead.size();

        return mTotalNum;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the SortHeadType at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the grid offers no recycled view; recycled views carry their
        // ViewHolder in the tag, so the two findViewById lookups run once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_sort_gridview_item, null);
            holder = new ViewHolder();
            holder.mMainImageView = (ImageView) convertView
                    .findViewById(R.id.item_sort_griditem_image);
            holder.mTitleTextView = (TextView) convertView
                    .findViewById(R.id.item_sort_griditem_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions past the end of the list get a blank title and no image, so a recycled view
        // shows nothing from its earlier use.
        if (position >= mSortHead.size()) {
            holder.mTitleTextView.setText("");
            holder.mMainImageView.setImageDrawable(null);
        } else {
            if (mSortHead != null && mSortHead != null && mSortHead.size() > position) {
                String img_url = mSortHead.get(position).getImg_url();
                holder.mTitleTextView.setText(mSortHead.get(position).getTitle());
                // The image view's tag records the URL it is meant to show, and the same URL is
                // handed to FadeInImageListener.
                holder.mMainImageView.setTag(img_url);

                // 有网络图片地址时加载网络图片，否则按名称加载本地资源图片
                if (mImageLoader != null && !TextUtils.isEmpty(img_url)) {
                    // Volley's ImageLoader with a maxWidth and maxHeight of 0 decodes without a
                    // size limit; the listener gets the application context and FIT_XY scaling.
                    mImageLoader.get(img_url, new FadeInImageListener(holder.mMainImageView,
                            AppGlobal.getBaseApplication(), ImageView.ScaleType.FIT_XY, true, img_url), 0, 0);
                } else {
                    // Cleared first so a recycled view keeps no earlier image when no local
                    // drawable is found.
                    holder.mMainImageView.setImageDrawable(null);
                    String img_name = mSortHead.get(position).getImg_name();
                    if (!TextUtils.isEmpty(img_name)) {
                        LogUtils.d("SortGridViewAdapter  getImg_name() :"
                                + mSortHead.get(position).getImg_name());
                        try {
                            String packageName = AppGlobal.getBaseApplication().getPackageName();
                            // getIdentifier looks for a drawable named img_name in the app's own
                            // package and returns 0 when none exists, which the resId > 0 check
                            // skips; a name with no matching drawable therefore leaves the image
                            // empty.
                            int resId = AppGlobal.getBaseApplication().getResources()
                                    .getIdentifier(img_name, "drawable", packageName);
                            LogUtils.d("SortGridViewAdapter  resId :" + resId);
                            if (resId > 0) {
                                holder.mMainImageView.setImageResource(resId);
                            }

                        } catch (Exception ex) {
                            LogUtils.e(ex.getMessage());
                        }
                    }
                }
            }
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView mMainImageView;
        TextView mTitleTextView;
    }

}
