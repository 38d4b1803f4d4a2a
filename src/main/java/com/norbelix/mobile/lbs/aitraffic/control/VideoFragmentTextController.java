/*
 * Shows its layout only while VideoDatasManager holds at least one video. Visibility is checked at
 * layout and again each time a video request ends. A click opens the first video in
 * VideoPlayFragment at the map's current scale. It registers as a request observer on attach and
 * unregisters on detach, so visibility only refreshes while it is attached.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.view.View;
import android.widget.LinearLayout;

import com.norbelix.mobile.lbs.aitraffic.manager.QLockScreenTrafficManager;
import com.norbelix.mobile.lbs.bean.VideoInfoBean;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.fragment.VideoPlayFragment;
import com.norbelix.mobile.lbs.manager.BaseMapManger;
import com.norbelix.mobile.lbs.manager.VideoDatasManager;

import java.util.List;

/**
 * 视频入口的控制器,有视频时显示,点击播放第一个视频
 */
public class VideoFragmentTextController extends ViewController<LinearLayout> implements VideoDatasManager.OnVideoRequestListner
{

	public VideoFragmentTextController()
	{
		super();
	}

	@Override
	protected void onBeginLayout()
	{
		
		List<VideoInfoBean> videoList=VideoDatasManager.getInstance().getVideoList();
		// Sets visibility once at layout; later changes arrive through onRequestEnd.
		if(videoList.size()>0){
			show();
		}else{
			hide();
		}

		if(mainView!=null){
			mainView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A statistics failure is swallowed so that it never blocks playback.
					try {
						QLockScreenTrafficManager.getInstance().getStatAgent().onEvent(mHostFragment.getPageTag(),
								"video_click");
					} catch (Exception e1) {
					}
					// Rereads the list at click time because it may have changed since layout.
					// Only index 0 is used, and a null entry does nothing.
					List<VideoInfoBean> videoList = VideoDatasManager.getInstance().getVideoList();
					if(videoList.size()>0){
						VideoInfoBean infoBean=videoList.get(0);
						if(infoBean!=null){
							VideoPlayFragment.jump(mHostFragment,infoBean.getKey(),infoBean.getLon(),infoBean.getLat(), BaseMapManger.getInstance().getMap().getMapScale());
						}
					}
				}
			});
		}
	}

	@Override
	protected void onEndLayout()
	{

	}

	@Override
	protected void onAttachObj()
	{
		super.onAttachObj();

		VideoDatasManager.getInstance().registerObserver(
				VideoDatasManager.OnVideoRequestListner.class.getName(), this);
	}

	@Override
	protected void onDetachObj()
	{
		super.onDetachObj();

		VideoDatasManager.getInstance().unregisterObserver(
				VideoDatasManager.OnVideoRequestListner.class.getName(), this);
	}

	@Override
	public void onRequestBegin(VideoDatasManager.RequestMode requestMode)
	{

	}
	@Override
	public void onRequestEnd(VideoDatasManager.RequestMode requestMode, int result)
	{
		// Runs for any mode and result code, so visibility always follows the current list, even
		// after a failed request.
		List<VideoInfoBean> videoList=VideoDatasManager.getInstance().getVideoList();
		if(videoList.size()>0){
			show();
		}else{
			hide();
		}
	}

	@Override
	public void onRequestDiscard()
	{

	}
}
