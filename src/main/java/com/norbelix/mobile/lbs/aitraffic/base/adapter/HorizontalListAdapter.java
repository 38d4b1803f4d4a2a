/*
 * RecyclerView adapter for a horizontal strip of image items whose data, layout, view ids and
 * highlight drawable all come from an IData. onBindViewHolder loads each image, hides the trailing
 * padding items and wires taps to click, which records the selection, tells the listener and
 * repaints the holders through setBackground. The selection is a position kept in mSelectId,
 * starting at -1, and the highlight is drawn on each holder's mask view. Taps have no effect until
 * a listener is set, since click returns at once without it.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.view.FadeInImageListener;
import com.norbelix.mobile.lbs.utils.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListAdapter.ViewHolder> {
    private IData mIData;

    /**
     * -1 means nothing is selected yet; the first bind of a visible item turns it into 0.
     */
    public int mSelectId = -1;

    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * Every holder created, in creation order. click and setBackground reach a holder through
     * the position it is bound to.
     */
    private List<ViewHolder> viewHolders = new ArrayList<>();

    public HorizontalListAdapter(Context context, IData IData) {
        mInflater = LayoutInflater.from(context);
        mIData = IData;
        // If the shared loader is null, loadImage does nothing.
        mImageLoader = HttpManager.getInstance().getImageLoader();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(mIData.getLayoutId(), parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(mIData.getImageViewId());
        viewHolder.mMask = (FrameLayout) view.findViewById(mIData.getMaskViewId());

        // Kept so click and setBackground can find holders by position; the list only grows.
        viewHolders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String url = mIData.getItemUrl(position);
        // The last getEmptyPaddingCount positions are blank fillers: with 8 items and a padding
        // count of 2, positions 6 and 7 are made invisible and get no image, highlight or click
        // listener.
        if (position >= mIData.getListData().size() - mIData.getEmptyPaddingCount()) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            loadImage(url, holder.mImg);
            // While mSelectId is -1, the item being bound is highlighted and the selection becomes
            // 0; after that only the item at mSelectId gets the clicked background.
            if (position == mSelectId || mSelectId == -1) {
                if (mSelectId == -1) {
                    mSelectId = 0;
                }
                holder.mMask.setBackgroundResource(mIData.getClickedBackgroundResource());
            } else {
                holder.mMask.setBackgroundColor(0xffffffff);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, so the tap reports the position this
                    // holder had when it was last bound.
                    click(position);
                }
            });
        }



    }

    public Object getItemData(int position) {
        return mIData.getListData().get(position);
    }

    @Override
    public int getItemCount() {
        if (mIData == null) return  0;
        if (mIData.getListData() == null) return 0;
        return mIData.getListData().size();
    }

    /**
     * Counts only real items: 8 items with a padding count of 2 gives 6.
     */
    public int getUnBlankListSize() {
        if (mIData == null) return  0;
        if (mIData.getListData() == null) return 0;
        return mIData.getListData().size() - mIData.getEmptyPaddingCount();
    }

    public static interface OnItemClickLitener {
        void onItemClick(View view, int position, Object itemData);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener (OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private FrameLayout mMask;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public void loadImage(String url, ImageView imageview) {
          if (mImageLoader == null) {
              return;
          }
          if (android.text.TextUtils.isEmpty(url)) {
              return;
          }
          if(imageview != null) {
              imageview.setTag(url);
          }
              // Width and height limits of 0 ask Volley's ImageLoader for the image without
              // resizing; the tag set above carries the url alongside the view.
              mImageLoader.get(url, new FadeInImageListener(imageview,
                      AppGlobal.getBaseApplication(), ImageView.ScaleType.FIT_XY, false, url), 0,
                      0);
    }

    public interface IData {
        List<? extends Object> getListData();
        int getLayoutId();
        String getItemUrl(int position);
        int getMaskViewId();
        int getImageViewId();
        int getClickedBackgroundResource();
        /*需要填白的Item数*/
        int getEmptyPaddingCount();
    }

    /**
     * Without a listener the tap is ignored and the selection does not move.
     */
    public void click(int position) {
        if (mOnItemClickLitener == null) {
            return;
        }
        mSelectId = position;
        View view = null;
        // Finds the holder currently bound to position, the last match winning; if none is bound
        // there, the listener receives a null view.
        for (ViewHolder holder : viewHolders) {
            if (holder.getAdapterPosition() == position) {
                view = holder.itemView;
            }
        }
        mOnItemClickLitener.onItemClick(view, position, getItemData(position));
        // Runs after the listener, repainting every tracked holder for the new mSelectId.
        setBackground();
    }

    public void setBackground() {
        // A clicked resource of 0 skips repainting entirely, so the earlier highlight stays as it
        // was.
        if (mIData.getClickedBackgroundResource() == 0) return;
        for (ViewHolder holder : viewHolders) {
            // Highlights only the holder currently bound to the selected position.
            if (holder.getAdapterPosition() == mSelectId) {
                holder.mMask.setBackgroundResource(mIData.getClickedBackgroundResource());
            } else {
                holder.mMask.setBackgroundColor(0xffffffff);
            }
        }
    }

}
