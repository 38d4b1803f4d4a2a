/*
 * Shows a channel splash ad with a skip button and a seconds countdown, then hands control to the
 * hosting LaunchActivity's main page. onCreateView inflates the layout and posts showAdRunnable on
 * a Handler; that runnable sets the display time from the config, starts the one-second
 * countdownRunnable chain, and asks a Volley ImageLoader for the logo and ad image. The countdown
 * reaching zero, the skip button and a click on a linked ad each call jumpToMainPage; skip and ad
 * click cancel the countdown first, and onDestroyView removes both posted runnables. setConfig
 * must be called before showAdRunnable runs for the config to take effect.
 */
package com.syvodor.aitraffic.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syvodor.aitraffic.R;
import com.syvodor.aitraffic.activity.LaunchActivity;
import com.syvodor.base.bean.SplashConfig;
import com.syvodor.qdas.QHStatAgentHelper;
import com.norbelix.mobile.lbs.utils.HttpManager;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.NetworkUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

/**
 * 展示渠道的广告页页
 */
public class SplashFragment extends Fragment {

	public static final String Tag = "SplashFragment";
	/**
	 * Selects the HttpManager image loader used for both the logo and the ad image.
	 */
	public static final String VOLLEY_CACHE_TAG = "splash";
	// 图片广告
	private View adView;
	// 广告配置
	private SplashConfig.AdBean.SubBean adConfig;
	private FragmentActivity activity;
	/**
	 * Created in onCreateView and null before it, which is why cancelCountdown and onDestroyView
	 * check it.
	 */
	private Handler handler;

	/**
	 * A null config still gives a working 3 second countdown and skip button, but no images and no
	 * clickable ad.
	 */
	public void setConfig(SplashConfig.AdBean.SubBean config) {
		this.adConfig = config;
		IOUtils.log(Tag, "set splash bean:" + config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 展示时长
	private int countdownSeconds = 3;
	private ImageView channelLogoView;
	// 跳过按钮
	private TextView skipView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept for later callbacks; jumpToMainPage casts it to LaunchActivity, so the fragment
		// must be hosted by one.
		activity = getActivity();

		QHStatAgentHelper.onEvent(activity, String.format("%s_%s", getPageTag(), "page_show"));
		IOUtils.log(Tag, "splash fragment *SHOW*");
		adView = inflater.inflate(R.layout.fragment_splash_ad, container, false);
		// 渠道图片
		channelLogoView = (ImageView) adView.findViewById(R.id.channel_logo);
		// 跳转到主页面
		skipView = (TextView) adView.findViewById(R.id.splash_skip);
		// 默认不显示
		skipView.setVisibility(View.INVISIBLE);
		handler = new Handler();
		// A zero delay still runs after onCreateView returns. It shares the countdown Handler, so
		// onDestroyView can remove this post.
		handler.postDelayed(showAdRunnable, 0);
		return adView;
	}

	private void onAdClick() {

		QHStatAgentHelper.onEvent(activity, String.format("%s_%s", getPageTag(), "ad_click"));

		// The click event above is still counted when there is no config or no network connection.
		if (!(adConfig != null && NetworkUtils.isNetworkConnected(activity))) {
			return;
		}

		// An ad with a link opens it over the main page. One without does nothing.
		if (!TextUtils.isEmpty(adConfig.getUrl())) {
			// Cancelled before the jump so the countdown cannot call jumpToMainPage again
			// afterwards.
			cancelCountdown();
			jumpToMainPage();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adConfig.getUrl())));
		}
	}

	private Runnable showAdRunnable = new Runnable() {
		@Override
		public void run() {

			if (adConfig != null) {
				// A time of zero or less falls back to 3 seconds; e.g. time 5 shows "跳过(5s)" and
				// jumps after five ticks.
				countdownSeconds = (adConfig.getTime() > 0) ? adConfig.getTime() : 3;
			}

			skipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳过展示页，直接到主页
					cancelCountdown();

					QHStatAgentHelper.onEvent(activity, String.format("%s_%s", getPageTag(), "ad_skip"));
					SplashConfig.saveSplashSkipStamp(activity);
					jumpToMainPage();
				}
			});
			skipView.setText("跳过(" + countdownSeconds + "s)");
			skipView.setVisibility(View.VISIBLE);
			// The countdown starts before the checks below, so even with no config or a finishing
			// activity the page still moves on when it expires.
			handler.postDelayed(countdownRunnable, 1000);

			if (activity != null && activity.isFinishing()) {
				IOUtils.log(Tag, "activity is *NULL*");
				return;
			}
			if (adConfig == null) {
				IOUtils.log(Tag, "splash data *NULL*");
				return;
			}
			try {
				ImageLoader imageLoader = HttpManager.getInstance().getImageLoader(VOLLEY_CACHE_TAG);

				IOUtils.log(Tag, "getLogo:" + adConfig.getLogo());
				if (!StringUtils.isEmpty(adConfig.getLogo())) {
					// Width and height 0 ask Volley for the full-size bitmap; Volley may call
					// onResponse at once with a null bitmap while the request is in flight, hence
					// the null check.
					imageLoader.get(adConfig.getLogo(), new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							IOUtils.log(Tag, "getLogo error:" + error.getMessage());

						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

							try {
								Bitmap bitmap = response.getBitmap();
								if (bitmap != null) {
									channelLogoView.setImageBitmap(bitmap);
									channelLogoView.setVisibility(View.VISIBLE);
								}
								IOUtils.log(Tag, "channel logo updated:" + bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, 0, 0);
				}

				IOUtils.log(Tag, "getImage:" + adConfig.getImg());
				if (!StringUtils.isEmpty(adConfig.getImg())) {
					imageLoader.get(adConfig.getImg(), new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							IOUtils.log(Tag, "getImage error:" + error.getMessage());
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							try {
								Bitmap bitmap = response.getBitmap();
								if (bitmap != null) {
									// The ad becomes clickable only once its image is shown, so
									// taps on a blank splash do nothing.
									adView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											onAdClick();
										}
									});

									// The image fills the root view as its background and fades in
									// over 200 ms.
									adView.setBackground(new BitmapDrawable(adView.getResources(), bitmap));
									// 透明度动画
									AlphaAnimation animation = new AlphaAnimation(0f, 1f);
									animation.setDuration(200);
									adView.startAnimation(animation);

								}
								IOUtils.log(Tag, "channel ad-image updated:" + bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, 0, 0);
				}
			} catch (Exception e) {
				IOUtils.log(Tag, "show splash error:" + e.getMessage());
			}

		}
	};

	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// With 3 seconds the ticks give 2, then 1, then 0, which jumps; not reposting at zero
			// ends the chain.
			countdownSeconds--;
			if (countdownSeconds == 0) {
				// 跳到主页
				jumpToMainPage();
			} else {
				skipView.setText("跳过(" + countdownSeconds + "s)");
				handler.postDelayed(countdownRunnable, 1000);
			}
		}
	};

	@Override
	public void onDestroyView() {
		// 关闭倒计时渲染
		cancelCountdown();
		if (handler != null) {
			// Drops showAdRunnable if the view is destroyed before it has run.
			handler.removeCallbacks(showAdRunnable);
		}
		super.onDestroyView();
	}

	private void cancelCountdown() {
		// 关闭倒计时渲染
		if ((handler != null) && (countdownRunnable != null)) {
			handler.removeCallbacks(countdownRunnable);
		}
	}

	// 跳到程序主页
	private void jumpToMainPage() {
		if (activity != null) {
			((LaunchActivity) activity).startMainPage();
		}
	}

	/**
	 * Prefix for every statistics event, e.g. "splash_page_show" or "splash_ad_skip".
	 */
	public String getPageTag() {
		return "splash";
	}
}
