/*
 * Runs the navigation bottom bar. onBeginLayout sends clicks on the left, middle and right areas
 * and on the close and cancel buttons to one onClick, and subclasses build and drive the middle
 * part through the abstract hooks. A left click swaps the state panel for a quit panel and starts
 * a countdown on the cancel button, which the inner Handler updates once a second. The countdown
 * ending, the cancel button or setNaviBottom swaps the panels back. A right click creates a
 * NaviPolicyController, and screen, resume and theme changes are then forwarded to it.
 */
package com.norbelix.mobile.lbs.aitraffic.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.manager.NaviManager;
import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.manager.ViewControllerManager;
import com.qihoo.wallet.plugin.utils.ToastUtils;

/**
 * @description：底部栏视图控制器
 */
public abstract class BottomBarController extends ViewController<LinearLayout> implements
		View.OnClickListener {
	public View                              bottomBar;
	public View                              rightview;
	public View 							 bottom_bar_middle_container;
	private ImageView                        rightVoiceBtn;
	protected boolean                        visible;
	protected View                           divider_close;
	protected View                           divider3;
	protected View                           divider2;
	/**
	 * Middle state: onLeaveMyLocation sets it to 1 and both continueToNavigate forms set it to 0;
	 * any other value comes only through setStateButton.
	 */
	protected int                            middleStateButton;
	/**
	 * Time of the last accepted click on any button, not only the middle part. onBeginLayout sets
	 * it to -1 so the first click passes the 200 ms check in onClick.
	 */
	protected long                           lastMiddlePartClickTime;
	public TextView 							 left_tv;
	private String                           descMiddle;
	Activity                                 mActivity;
	private int                              mLastDist             = -1;
	/**
	 * Stays null until the first right click, so onScreenChanged, onResume and onLightChanged
	 * forward nothing before then.
	 */
	private NaviPolicyController             naviPolicyController;
	public boolean getIconVisible() {
		return visible;
	}
	public void setIconVisible(boolean visible) {
		this.visible = visible;
	}
	@Override
	protected void onEndLayout() {
	}
	private CancelTimmerController mCancelTimmerController;
	// 每秒刷新取消按钮上的倒计时，倒计时结束后恢复底部栏
	private class CancelTimmerController extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == CANCEL_TIMER){
				// Without the cancel button no text is shown and no further tick is scheduled, so
				// the countdown stops.
				if(btn_close_dialog != null)
				{
					// The text shows the value before the decrement. After initCancelTimmer sets
					// 5, ticks one second apart show 5, 4, 3, 2, 1 and 0. On the tick that shows 0
					// the counter drops to -1, so the else branch restores the bar about six
					// seconds after the left click.
					btn_close_dialog.setText(String.format("取消 (%s%s)",counter--, "秒"));
					if(counter>=0){
						Message msg2 = mCancelTimmerController.obtainMessage(CANCEL_TIMER);
						mCancelTimmerController.sendMessageDelayed(msg2, DELAY_CANCEL_TIME);
					}else{
						setNaviBottom();
						resetCancelTimmer();
					}
				}
			}
		}
		
	}
	/**
	 * Message code for countdown ticks, which are sent DELAY_CANCEL_TIME milliseconds apart.
	 */
	private final int CANCEL_TIMER = 3;
	private final int DELAY_CANCEL_TIME = 1000;
	private int counter = 5;
	public TextView btn_close_dialog;
	@Override
	protected void onBeginLayout() {
		// 初始化(bottombar)
		bottomBar = this.mainView.findViewById(R.id.bottombar);
		// 1) 左边控件初始化
		this.mainView.findViewById(R.id.bottom_bar_left).setOnClickListener(this);
		mActivity = mHostFragment.getActivity();
		left_tv = (TextView) this.mainView.findViewById(R.id.tv_bottom_bar_left);
		// 3) 右边控件初始化
		rightview = this.mainView.findViewById(R.id.ll_bottom_bar_right);
		rightview.setVisibility(View.VISIBLE);
		rightview.setOnClickListener(this);
		// The right-button hook runs only in simulated navigation.
		if(NaviManager.getInstance().isSimulate()) {
			initRightBtn(rightview);
		}

		// 2) 中间控件初始化
		bottom_bar_middle_container = this.mainView.findViewById(R.id.bottom_bar_middle_container);
		bottom_bar_middle_container.setOnClickListener(this);
		// Subclasses get the whole main view as the container for their middle part.
		initMiddle(this.mainView);
		divider2 = this.mainView.findViewById(R.id.bottombardivider2);
		divider3 = this.mainView.findViewById(R.id.bottombardivider3);
		divider_close = this.mainView.findViewById(R.id.divider_close);
		navi_close = (TextView)this.mainView.findViewById(R.id.navi_close);
		btn_close_dialog = (TextView)this.mainView.findViewById(R.id.btn_close_dialog);
	    if(btn_close_dialog!=null)
	    {
	    	// The label starts at 6 seconds, one more than counter, because the first tick shows 5
	    	// one second later.
	    	btn_close_dialog.setText(String.format("取消 (%s%s)", 6, "秒"));
	    	btn_close_dialog.setOnClickListener(this);
	    } 
		// The bar starts in the normal state, with the state panel shown and the quit panel
		// hidden.
		ll_navi_state = (LinearLayout)this.mainView.findViewById(R.id.ll_navi_state);
		if (ll_navi_state != null) {
			ll_navi_state.setVisibility(View.VISIBLE);
		}
		ll_navi_quit = (LinearLayout)this.mainView.findViewById(R.id.ll_navi_quit);
		if (ll_navi_quit != null) {
			ll_navi_quit.setVisibility(View.GONE);
		}
		if (navi_close != null) {
			navi_close.setOnClickListener(this);
		}
		lastMiddlePartClickTime = -1;
		// Applies the current theme. It reaches the policy controller only if an earlier right
		// click created one.
		onLightChanged(mThemeDark);
		// Reuses an existing handler but drops its pending ticks, so laying out again does not
		// continue a running countdown.
		if(mCancelTimmerController == null)
			mCancelTimmerController = new CancelTimmerController();
		mCancelTimmerController.removeCallbacksAndMessages(null);
	}
	/**
	 * 初始化右边按钮
	 * @param rightview
	 */
	protected void initRightBtn(View rightview) {

	}
	/**
	 * 获取退出按钮
	 * @return
	 */
	public TextView getNaviClose() {
		return navi_close;
	}
	/**
	 * 初始化中央部分
	 * @param ll_container
	 */
	protected abstract void initMiddle(LinearLayout ll_container);
	
	/**
	 * 初始化原有中央部分
	 * @param ll_container
	 */
	protected abstract void reinitMiddle(LinearLayout ll_container);
	/**
	 * 离开我的位置时更改中央部分
	 */
	protected abstract void onLeaveMyLocationForChild();
	
	/**
	 * 点击中央部分，在子类各自定义
	 */
	protected abstract void onClickMiddle();
	private LinearLayout ll_navi_state;
	public TextView navi_close;
	public void setNaviBottom()
	{
		// After releaseRefs sets mainView to null, this call does nothing.
		if(mainView != null)
		{
			delBottomCancel();
		}
	}
	private LinearLayout ll_navi_quit;
	
	public void delBottomCancel()
	{
		// Acts only while the quit panel is visible, so calling it in the normal state has no
		// effect.
		if(ll_navi_quit!=null && ll_navi_quit.getVisibility()==View.VISIBLE)
		{
			if(getNaviClose()!=null)
			{
				getNaviClose().clearAnimation();
			}
			 ll_navi_state.setVisibility(View.VISIBLE);
			 ll_navi_quit.setVisibility(View.GONE);
		}
	}
	public void removeCancelTimmer()
	{
		if(mCancelTimmerController!=null)
		{
			mCancelTimmerController.removeCallbacksAndMessages(null);
			// With the handler set to null, resetCancelTimmer does nothing until initCancelTimmer
			// creates a new one.
			mCancelTimmerController = null;
		}
	}
	public void resetCancelTimmer()
	{
		if(mCancelTimmerController == null)
		{
			return;
		}
		// Stops pending ticks and restores the 6-second label with counter 5, the same starting
		// values as onBeginLayout. Counter is left as it is when there is no cancel button.
		mCancelTimmerController.removeCallbacksAndMessages(null);
		if(btn_close_dialog!=null)
	    {
	    	btn_close_dialog.setText(String.format("取消 (%s%s)", 6, "秒"));
	    	counter = 5;
	    } 
	}
	public void initCancelTimmer()
	{
		if(mCancelTimmerController == null){
			mCancelTimmerController = new CancelTimmerController();
		}
		// Earlier ticks are removed first, so repeated left clicks never run two countdowns at
		// once. The first new tick arrives one second later.
		mCancelTimmerController.removeMessages(CANCEL_TIMER);
		Message msg = mCancelTimmerController.obtainMessage(CANCEL_TIMER);
		mCancelTimmerController.sendMessageDelayed(msg, DELAY_CANCEL_TIME);
		counter = 5;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		long now = SystemClock.elapsedRealtime();
		// One debounce covers all buttons. A click at 10,000 ms followed by any click at 10,150 ms
		// is dropped, because 150 < 200.
		if (now - lastMiddlePartClickTime < 200) {
			return;
		}
		lastMiddlePartClickTime = now;
		if (id == R.id.navi_close)
		{
			onCloseClick();
			// The countdown is dropped after leaving the host.
			removeCancelTimmer();
		}else if(id == R.id.btn_close_dialog){
			setNaviBottom();
			resetCancelTimmer();
		}
		else if(id == R.id.bottom_bar_left){
			onLeftBtnClick();
			initCancelTimmer();
		}else if(id == R.id.ll_bottom_bar_right){
			// Any exception from the right-button handler is printed and swallowed, so the click
			// does not crash.
			try {
				onRightBtnClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(id == R.id.bottom_bar_middle_container)
		{
			onClickMiddle();
			sendDelay10sOrderToContinueNavigate();
		}
		
	}
	private void onCloseClick() {
		Host.goback(mHostFragment);
	}

	private void sendDelay10sOrderToContinueNavigate() {
	}
	public void onScreenChanged(Activity context) {
		if (naviPolicyController != null) {
			naviPolicyController.onScreenChanged(context);
		}
	}
	/**
	 * 供外面触发点击中央部分使用
	 */
	public void simulateMiddle(){
		onClickMiddle();
	}
	private NaviPolicyController.onNaviPolicyOnConfirmLister naviPolicyOnConfirmLister;
	public void setNaviPolicyOnConfirmLister(
			NaviPolicyController.onNaviPolicyOnConfirmLister naviPolicyOnConfirmLister) {
		this.naviPolicyOnConfirmLister = naviPolicyOnConfirmLister;
	}
	/**
	 * 点击右边按钮时调用
	 */
	protected  void onRightBtnClick(){
		// Each click builds and registers a new controller on the right view. The confirm listener
		// reaches it only if setNaviPolicyOnConfirmLister was called before the click.
		naviPolicyController = new NaviPolicyController();
		ViewControllerManager.getInstance().putViewController(naviPolicyController);
		naviPolicyController.attachMainView(rightview);
		naviPolicyController.setNaviPolicyOnConfirmLister(naviPolicyOnConfirmLister);
		naviPolicyController.onMoreClicked();
	}
	/**
	 * 暂无流程，预留接口
	 */
	protected void onRightVoiceBtnClick() {
		// The flag is flipped first, so the toast and the icon below show the new state.
		setSoundOn(!isSoundOn());
		String text = isSoundOn() ? "语音提示已打开" : "语音提示已关闭";
		if (rightVoiceBtn != null) {
			rightVoiceBtn.setImageResource(isSoundOn() ? R.drawable.voiceon
					: R.drawable.voiceoff);
		}
		ToastUtils.show(mainView.getContext().getApplicationContext(), text);

		long now = SystemClock.elapsedRealtime();
		// lastPlayTextTime moves only when sound is on and either it was never set or more than
		// 2000 ms have passed.
		if ((now - lastPlayTextTime > 2000 || lastPlayTextTime == 0) && isSoundOn()) {
			lastPlayTextTime = now;
		}
	}
	protected  void onLeftBtnClick(){
		try {
			// If this fails, for example because a panel is missing, the error is printed and
			// onClick still starts the countdown.
			ll_navi_state.clearAnimation();
			ll_navi_state.setVisibility(View.GONE);
			ll_navi_quit.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void onResume() {
		if (naviPolicyController != null) {
			naviPolicyController.onResume();
		}
	}

	/**
	 * 返回上次的距离
	 */
	public int getLastDist() {
		return mLastDist;
	}

	/**
	 * 离开我的位置，更改状态
	 */
	public void onLeaveMyLocation() {
		// The state is set to 1 before the subclass hook runs, so the hook already sees it through
		// getStateButton.
		this.setStateButton(1);
		onLeaveMyLocationForChild();
	}
	/**
	 * 释放内存使用
	 */
	public  void releaseRefs() {
		// Drops the view reference. After this, setNaviBottom returns without touching the panels.
		mainView = null;
	}

	/**
	 * 回到我的位置，更改状态
	 */
	public void returnMyLocation() {
		returnMyLocationForChild();
	}
	/**
	 * 恢复原来状态，继续导航
	 */
	public void continueToNavigate() {
		this.setStateButton(0);
		continueToNavigateForChild();
	}

	/**
	 * Takes the same two steps as the no-argument form.
	 */
	public void continueToNavigate(int code) {
		this.setStateButton(0);
		continueToNavigateForChild();
	}

	/**
	 * 回到我的位置，更改状态
	 */
	protected abstract void returnMyLocationForChild();
	/**
	 * 恢复原来状态，继续导航
	 */
	public abstract void continueToNavigateForChild();
	public String getDescMiddle() {
		return descMiddle;
	}
	public void setDescMiddle(String descMiddle) {
		this.descMiddle = descMiddle;
	}
	public int getStateButton() {
		return middleStateButton;
	}
	public void setStateButton(int middleStateButton) {
		this.middleStateButton = middleStateButton;
	}
	private boolean isSoundOn;
	private long lastPlayTextTime;
	private boolean isNavigate3D;
	private int speakRole;

	public boolean isSoundOn() {
		return isSoundOn;
	}
	public void setSoundOn(boolean isSoundOn) {
		this.isSoundOn = isSoundOn;
	}
	@Override
	public void onLightChanged(boolean isDarkTheme) {
		// Runs the base theme handling first, then updates the policy controller if a right click
		// has created one.
		super.onLightChanged(isDarkTheme);
		if (naviPolicyController != null) {
			naviPolicyController.onLightChanged(isDarkTheme);
		}
	}
}
