/*
 * Relays the outcome of one MQTT action to the MqttEventListener that
 * MqttClientManager.getClient(context) returns. The actionType given to the constructor chooses
 * the listener method: 0 connect, 1 disconnect, 2 subscribe, 3 unsubscribe, 4 publish; any other
 * value does nothing. onSuccess and onFailure share the same dispatch, passing true with null, or
 * false with the failure's Throwable. Exceptions from the lookup or from the listener are caught
 * and dropped.
 */
package com.qihoo.mqtt.callback;

import android.content.Context;

import com.qihoo.mqtt.MqttClientManager;
import com.qihoo.mqtt.MqttEventListener;
import com.qihoo.mqtt.org.eclipse.paho.client.mqttv3.IMqttActionListener;
import com.qihoo.mqtt.org.eclipse.paho.client.mqttv3.IMqttToken;

/***
 * 动作回调
 *
 */
public class ActionCallback implements IMqttActionListener {
	private Context context;
	/**
	 * The -1 default is always overwritten by the constructor.
	 */
	private int actionType = -1;
	public ActionCallback(Context context, int type) {
		this.context = context;
		this.actionType = type;
	}

	@Override
	public void onSuccess(IMqttToken token) {
		try{
			MqttEventListener listener = MqttClientManager.getClient(context).getListener();
			if (listener != null) {
				switch (actionType) {
					case 0: {//连接
						listener.onConnect(true, null);
					}
					break;

					case 4: {//发布
						String[] topics = null;
						// When token is null, topics stays null.
						if (token != null) {
							topics = token.e();
						}
						if (topics != null && topics.length > 0) {
							// Only the first element of e() is reported; a null or empty array
							// gives a null topic. The cast fixes the parameter type of the call.
							listener.onPublish(true, topics[0] , null);
						} else {
							listener.onPublish(true, (String)null, null);
						}
					}
					break;
					case 1: {//断开连接
						listener.onDisconnect(true, null);
					}
					break;
					case 2: {//订阅
						String[] topics = null;
						if (token != null) {
							topics = token.e();
						}
						int[] qos = null;
						// If token is null, g() throws and qos stays null, so onSubscribe still
						// fires.
						try {
							qos = token.g();
						}catch (Exception ex) {

						}
						listener.onSubscribe(true, topics, qos, null);
					}
					break;
					case 3: {//取消订阅
						String[] topics = null;
						if (token != null) {
							topics = token.e();
						}
						// As the last case, it needs no break.
						listener.onUnsubscribe(true, topics, null);
					}
				}
			}

		} catch (Exception e ) {

		}
	}
	@Override
	public void onFailure(IMqttToken token, Throwable exception) {
		try {
			MqttEventListener listener = MqttClientManager.getClient(context).getListener();
			if (listener != null) {
				switch (actionType) {
					case 0: {//连接
						listener.onConnect(false, exception);
					}
					break;

					case 4: {//发布
						String[] topics = null;
						if (token != null) {
							topics = token.e();
						}
						// Same topic rule as on success, with the Throwable passed through.
						if (topics != null && topics.length > 0) {
							listener.onPublish(false, topics[0] , exception);
						} else {
							listener.onPublish(false, (String)null, exception);
						}
					}
					break;
					case 1: {//断开连接
						listener.onDisconnect(false, exception);
					}
					break;
					case 2: {//订阅
						String[] topics = null;
						if (token != null) {
							topics = token.e();
						}
						int[] qos = null;
						try {
							// The same guard as in onSuccess: a null token leaves qos null instead
							// of aborting the callback.
							qos = token.g();
						}catch (Exception ex) {

						}
						listener.onSubscribe(false, topics, qos, exception);
					}
					break;
					case 3: {//取消订阅
						String[] topics = null;
						if (token != null) {
							topics = token.e();
						}
						listener.onUnsubscribe(false, topics, exception);
					}
					break;
				}
			}

		} catch (Exception e ) {

		}
	}
}
