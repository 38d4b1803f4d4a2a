/*
 * Shows a draggable panel in a system overlay window that floats above other apps. The constructor
 * prepares window layout params for a given start position. show() inflates the panel layout and
 * adds it to the WindowManager, and hide() removes it, so the two calls alternate. A touch
 * listener on the panel drags it by shifting the shared wmParams x and y and calling update(). A
 * touch that never moves is reported as a click through IFloatViewClick. update(int, String,
 * String) changes the icon and texts of a panel that is already shown.
 */
package com.norbelix.mobile.lbs.aitraffic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.utils.AppDevUtils;

public class CustomFloatView extends FrameLayout {

	private Context mContext = null;

    private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	/**
	 * Lowest window y allowed while dragging. The constructor replaces it with the status bar
	 * height.
	 */
	private int mTopMargin = 72;
	private int mTouchStartX, mTouchStartY;
	
	/**
	 * Set once the current touch sequence has moved the panel; on ACTION_UP it decides whether the
	 * gesture counts as a click.
	 */
	private boolean isTouchMove = false;
	/**
	 * The inflated panel that is actually added to the window. Null means not shown, and show,
	 * hide and update all test this.
	 */
	private ViewGroup mView = null;
	private ImageView iv_icon1 = null;
	private TextView tv_title1 = null, tv_title2 = null;
	
	private IFloatViewClick listener;
	public interface IFloatViewClick {
        public void onFloatViewClick();
    }
	
	private static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event)
        {
            switch (keyCode)
            {
    	        case KeyEvent.KEYCODE_BACK:
    	            if (event.getRepeatCount() == 0)
    	            {
    	                return true;
    	            }
            }
            return false;
        }
    };
    
	public void setFloatViewClickListener(IFloatViewClick listener) {
        this.listener = listener;
    }
	
    // 触控监听器
    @SuppressLint("ClickableViewAccessibility")
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		int action = event.getAction() ;
    		switch (action) {
    			case MotionEvent.ACTION_DOWN:
    				mTouchStartX = (int) event.getRawX();
    				mTouchStartY = (int) event.getRawY();
    				isTouchMove = false;
    				break;
    			case MotionEvent.ACTION_MOVE:
    				int x = (int) event.getRawX();
    				int y = (int) event.getRawY();
    				int xx = x - mTouchStartX;
                    int yy = y - mTouchStartY;
                    // Moves under 10 pixels on both axes are ignored and keep the old start point,
                    // so small jitter adds up until it passes the threshold. For example, with
                    // start x 100, raw x 105 is ignored, then 112 moves the window by 12 and the
                    // new start becomes 112.
                    if (Math.abs(yy) > 10 || Math.abs(xx) > 10) {
                        mTouchStartX = x;
                        mTouchStartY = y;
                        wmParams.x += xx ;
                        wmParams.y += yy ;
                        // 不超过状态栏
                        if(wmParams.y < mTopMargin) {
                        	wmParams.y = mTopMargin;
                        }
                        update();
                        isTouchMove = true;
                    }
    				break;
    			case MotionEvent.ACTION_UP:
					// A press and release with no applied move step counts as a click, while any
					// drag suppresses it.
					if(!isTouchMove && listener != null) {
						listener.onFloatViewClick();
					}
    				break;
    		}
    		
    		// 如果是移动则返回ture，否则返回false响应onclick事件
    		return isTouchMove;
    	}
    };
    
    /**
     * xx and yy are the initial window position in pixels from the top-left, since gravity is
     * LEFT|TOP. Nothing appears until show() is called.
     */
    public CustomFloatView(Context context, int xx, int yy) {
    	super(context);
    	mContext = context;
    	mTopMargin = AppDevUtils.getStatusBarHeight(mContext);
    	wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    	wmParams = new WindowManager.LayoutParams();
    	wmParams.gravity = Gravity.LEFT | Gravity.TOP ;   
		wmParams.x = xx ;
		wmParams.y = yy ;
		// The window type depends on API level: TYPE_APPLICATION_OVERLAY from O on and TYPE_PHONE
		// below it, while TYPE_TOAST overrides both below M.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}else{
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		}
        wmParams.format = PixelFormat.RGBA_8888;   
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and FLAG_NOT_TOUCH_MODAL
        // passes touches outside the panel to other windows.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
        wmParams.width = LayoutParams.WRAP_CONTENT;   
        wmParams.height = LayoutParams.WRAP_CONTENT;   
    }
    
    
    // 显示固定浮窗
 	public boolean show() {
 		try {
 			// Only a call made while hidden inflates and adds the panel. A call while it is shown
 			// returns false and changes nothing.
 			if(mView == null) {
                mView = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.float_window_view,null) ;
                mView.setOnTouchListener(mOnTouchListener);
                
                iv_icon1 = (ImageView)mView.findViewById(R.id.iv_icon1);
                tv_title1 = (TextView)mView.findViewById(R.id.tv_title1);
                tv_title2 = (TextView)mView.findViewById(R.id.tv_title2);
                
                // 浮窗按钮close
                View flClose = mView.findViewById(R.id.ll_3);
                flClose.setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				hide();
        			}
        		});
                
                wm.addView(mView, wmParams);
                return true;
 			}
		}catch(Exception ex) {
             ex.printStackTrace() ;
             // If adding fails, the panel is dropped so that a later show() starts over.
             mView = null ;
		}
 		return false;
 	}
 	
 	// 移除浮窗
 	public boolean hide() {
 		try {
 			if(mView != null) {
 				wm.removeView(mView);
 				mView = null ;
 				return true;
 			}
		}catch(Exception ex) {
            ex.printStackTrace() ;
		}
 		return false;
 	}
 	
 	public boolean update() {
 		try {
 			if(mView != null) {
 				wm.updateViewLayout(mView, wmParams);
 				return true;
 			}
		}catch(Exception ex) {
            ex.printStackTrace() ;
		}
		return false;
 	}
 	
 	/**
 	 * A zero icon or an empty title leaves that part unchanged. Returns false when the panel is
 	 * not shown.
 	 */
 	public boolean update(int iconRes, String title1, String title2) {
 		try {
 			if(mView != null) {
 				if(iconRes != 0) {
 					iv_icon1.setBackgroundResource(iconRes);
 				}
 				if(!TextUtils.isEmpty(title1)) {
 					tv_title1.setText(title1);
 				}
 				if(!TextUtils.isEmpty(title2)) {
 					tv_title2.setText(title2);
 				}
 				wm.updateViewLayout(mView, wmParams);
 				return true;
 			}
		}catch(Exception ex) {
            ex.printStackTrace() ;
		}
		return false;
 	}
 	
 	private interface OnConfirmResult {
        void confirmResult(boolean confirmed);
    }
}
