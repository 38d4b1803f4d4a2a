/*
 * Keeps a list of IEventCallback listeners and fans each event out to them. request hands
 * Tasks.post2Thread a new thread that calls every registered callback with the id and the first
 * argument as a Bundle. register, unregister and the dispatch loop all lock the same list, so a
 * listener change waits until a running dispatch has finished.
 */
package com.qihoo360.mobilesafe.authguidelib.dispatcher;

import android.os.Bundle;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义事件分发器
 */
public class EventDispatcher {

    /**
     * 缓存需要分发事件的列表
     */
    private List<IEventCallback> cLists = new ArrayList<IEventCallback>();

    /**
     * 构造方法
     */
    public EventDispatcher() {}

    /**
     * 分发事件
     */
    public void request(final int id, final Object... args) {
    	Tasks.post2Thread(new Thread(new Runnable() {
            public void run() {
            	synchronized (cLists) {
    				for(IEventCallback callback : cLists) {
    					try {
    						// If args is empty or args[0] is not a Bundle, the failure is thrown
    						// inside the try and logged, and the loop moves on to the next
    						// callback.
    						callback.onHandleMessage(id, (android.os.Bundle) args[0]);
    					} catch(Exception e) {
    						LogUtils.logError(SdkEnv.TAG, "", e);
    					}
    				}
    			}
            }
        }, "ag-ed-1 "));
    }

    /**
     * 注册事件监听者
     */
    public void register(IEventCallback callback) {
        synchronized (cLists) {
            // Duplicates are not filtered, so a callback added twice receives each event twice.
            cLists.add(callback);
        }
    }

    /**
     * 取消注册事件监听者
     */
    public void unregister(IEventCallback callback) {
        synchronized (cLists) {
            // remove drops only the first equal entry.
            if (cLists.indexOf(callback) >= 0) {
                cLists.remove(callback);
            }
        }
    }

    /**
     * 接收分发事件的接口
     */
    public interface IEventCallback {
        public void onHandleMessage(final int id, final Bundle data);
    }
}
