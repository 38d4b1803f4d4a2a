/*
 * Creates one ActionCallback per action type on first request and caches it, so every later caller
 * gets the same instance. The factory itself is a single shared instance built from the context of
 * the first getInstance call; contexts passed later are ignored. Because the application context
 * is stored, the singleton keeps no reference to a shorter-lived component.
 */
package com.qihoo.mqtt.callback;

import android.content.Context;

public class ListenerFactory {

	private static ListenerFactory instance;
	private Context context;
	private ActionCallback connectListener;
	private ActionCallback publishListener;
	private ActionCallback disconnectListener;
	private ActionCallback subscribeListener;
	private ActionCallback unsubscribeListener;

	private ListenerFactory(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is used.
	 */
	public static ListenerFactory getInstance(Context context) {
		if (instance == null) {
			instance = new ListenerFactory(context);
		}
		return instance;
	}

	public  ActionCallback getConnectListener() {
		if(connectListener == null) {
			// Code 0 selects the connect branch in ActionCallback.
			connectListener = new ActionCallback(context, 0);
		}

		return  connectListener;
	}

	public ActionCallback getPublishListener() {
		if(publishListener == null) {
			// Code 4 selects the publish branch.
			publishListener = new ActionCallback(context, 4);
		}

		return publishListener;
	}

	public ActionCallback getDisconnectListener() {
		if(disconnectListener == null) {
			// Code 1 selects the disconnect branch.
			disconnectListener = new ActionCallback(context, 1);
		}

		return disconnectListener;
	}

	public ActionCallback getSubscribeListener() {
		if(subscribeListener == null) {
			// Code 2 selects the subscribe branch.
			subscribeListener  = new ActionCallback(context, 2);
		}

		return subscribeListener;
	}

	public ActionCallback getUnsubscribeListener() {
		if(unsubscribeListener == null) {
			// Code 3 selects the unsubscribe branch.
			unsubscribeListener = new ActionCallback(context, 3);
		}

		return unsubscribeListener;
	}
}
