/*
 * Drives a RecyclerView of video rows followed by one footer row that shows either a loading
 * spinner or a no-more message. setDatas fills the list, and each bound data row gets its own
 * VideoItemPlayController whose click is passed on to the registered VideoStartPlayListener with
 * the row position. The footer holder is kept once created so setJiazaiVisibility can later switch
 * it between loading and no-more. Change notification after setDatas is left to the caller.
 */
package com.norbelix.mobile.lbs.base.adapter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.bean.VideoInfoBean;
import com.norbelix.mobile.lbs.control.VideoItemPlayController;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.qdas.QHStatSDKHelper;
import com.norbelix.mobile.lbs.qmapsdk.R;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放页面里面adapter
 * 其中有item 有底
 */
public class VideoPlayAdapter extends RecyclerView.Adapter<VideoPlayAdapter.InnerHolder> implements View.OnClickListener{

    String Tag = "VideoPlayAdapter";
    private RecyclerView m_recyclerView;
    public interface VideoStartPlayListener {
        void startPlay(int position, String url);
    }

    List<VideoInfoBean> m_datas;
    VideoStartPlayListener startPlayListener;
    BaseFragment mHostFragment;
    RotateAnimation rotateAnimation;
    /**
     * Rows below the data count are NORMAL_VIEW; the single extra last row is FOOT_VIEW.
     */
    private static final int NORMAL_VIEW = 0;
    private final static int FOOT_VIEW = 1;
    /**
     * Last state given to setJiazaiVisibility; stays true until a footer holder exists to receive
     * a change.
     */
    boolean couldGetMore = true;
    /**
     * Read at bind time, so setAutoPlay affects only rows bound after it is called.
     */
    boolean mAutoPlay = false;
    /**
     * Saved when the footer is created; null until then.
     */
    InnerHolder footHolder;

    public VideoPlayAdapter(BaseFragment host) {

        m_datas = new ArrayList<>();
        mHostFragment = host;
    }

    @NonNull
    @Override
    public InnerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {

        InnerHolder holder = null;

        if (itemType == NORMAL_VIEW) {
            View view = View.inflate(mHostFragment.getContext(), R.layout.item_video_play, null);
            holder = new InnerHolder(view, NORMAL_VIEW);
        } else if (itemType == FOOT_VIEW) {

            View view = View.inflate(mHostFragment.getContext(), R.layout.video_foot_view, null);
            holder = new InnerHolder(view, FOOT_VIEW);
            footHolder = holder;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull InnerHolder holder, int position) {

        if (position < m_datas.size()) {

            IOUtils.log(Tag, "onBindViewHolder " + m_datas.size() + "," + position);
            // Each bind creates a new controller for the holder, so a recycled holder drops the
            // controller of the video it showed before.
            holder.bindData(m_datas.get(position), mAutoPlay);

            // The listener captures the position of this bind, so startPlay receives the index the
            // row had when it was last bound.
            holder.controller.setVideoClickListener(new VideoItemPlayController.VideoClickListener() {
                @Override
                public void videoClick(String url) {
                    QHStatSDKHelper.onEvent(mHostFragment.getActivity(),mHostFragment.getPageTag(),"play_click");
                    if (null != startPlayListener) {
                        startPlayListener.startPlay(position, url);
                    }
                }

                @Override
                public void quanpingClick() {
                }
            });
        } else {
            holder.bindData();
        }

    }

    @Override
    public int getItemCount() {
        if (null != m_datas) {
            // One extra slot for the footer: five videos give a count of six, and an empty list
            // still gives one footer row.
            return m_datas.size() + 1;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        m_recyclerView.getChildAdapterPosition(v);
    }

    @Override
    public int getItemViewType(int position) {
        // With three videos the count is 4, so position 3 is the footer and 0 to 2 are video rows.
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        } else {
            return NORMAL_VIEW;
        }
    }

    /**
     * Rebuilds the list starting at switchIndex and wrapping around, skipping entries already
     * added. With A, B, C, D and switchIndex 2 the result is C, D, A, B; an out-of-range index
     * starts from 0. An empty list leaves the adapter empty and the modulo is never reached.
     */
    public void setDatas(List<VideoInfoBean> data, int switchIndex) {
        m_datas.clear();
        int all = data.size();
        if (switchIndex < 0 || switchIndex >= all) {
            switchIndex = 0;
        }

        for (int i = 0; i < all; i++) {
            VideoInfoBean item = data.get((switchIndex + i)%all);
            // contains relies on equals, which VideoInfoBean does not override, so only repeats of
            // the same object are dropped.
            if (!m_datas.contains(item)) {
                m_datas.add(item);
            }
        }

        IOUtils.log(Tag, "setDatas,item nums:" + m_datas.size());
    }

    public void setAutoPlay(boolean b){
        mAutoPlay = b;
    }

    public class InnerHolder extends RecyclerView.ViewHolder {

        VideoItemPlayController controller;
        ImageView iv_image_loading;
        TextView tv_no_more;
        RelativeLayout rl_load_more;

        public InnerHolder(@NonNull View itemView, int viewType) {
            super(itemView);
        }

        public void bindData(VideoInfoBean bean, boolean autoPlay) {
            controller = new VideoItemPlayController();
            controller.attachHostFragment(mHostFragment);
            controller.setVideoInfoBean(bean);
            controller.setAutoplay(autoPlay);
            controller.attachMainView((RelativeLayout) itemView.findViewById(R.id.rl_video_item));
        }

        public void bindData() {
            iv_image_loading = (ImageView) itemView.findViewById(R.id.iv_image_loading);
            //旋转中心相对于自己
            rotateAnimation = new RotateAnimation(0, 360, 1, 0.4f, 1, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000);
            iv_image_loading.setAnimation(rotateAnimation);
            iv_image_loading.startAnimation(rotateAnimation);
            tv_no_more = (TextView) itemView.findViewById(R.id.tv_no_more);
            rl_load_more = (RelativeLayout) itemView.findViewById(R.id.rl_load_more);

        }

        public void hideJiazai() {
            if (null != iv_image_loading && null != rl_load_more && null != tv_no_more) {
                iv_image_loading.clearAnimation();
                // The visibility switch is posted to the looper of the calling thread, so it runs
                // after the current message rather than at once.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        rl_load_more.setVisibility(View.GONE);
                        tv_no_more.setVisibility(View.VISIBLE);
                    }
                });

            }
        }

        public void showJiazai() {
            if (null != iv_image_loading && null != rl_load_more && null != tv_no_more) {
                iv_image_loading.setAnimation(rotateAnimation);
                iv_image_loading.startAnimation(rotateAnimation);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        rl_load_more.setVisibility(View.VISIBLE);
                        tv_no_more.setVisibility(View.GONE);
                    }
                });

            }
        }




    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        m_recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        m_recyclerView = null;
    }

    public void setStartPlayListener(VideoStartPlayListener listener) {
        startPlayListener = listener;
    }

    /**
     * Before the footer holder exists this does nothing, not even store the flag; true shows the
     * spinner, false shows the no-more text.
     */
    public void setJiazaiVisibility(boolean couldgetmore) {
        if (null != footHolder) {
            couldGetMore = couldgetmore;
            if (couldGetMore) {
                footHolder.showJiazai();
            } else {
                footHolder.hideJiazai();
            }

        }

    }

    public boolean getJiazaiVisibility() {
        return couldGetMore;
    }
}
