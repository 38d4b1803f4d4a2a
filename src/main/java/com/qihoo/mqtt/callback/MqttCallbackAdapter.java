/*
 * Forwards client-level events to the MqttEventListener: connection complete, connection lost,
 * message arrived and delivery complete. The listener is looked up from MqttClientManager on every
 * event, so a listener set later is picked up without re-registering. Each handler catches its own
 * exceptions. Three of them log through LogUtils.e, while connectionLost drops the exception
 * silently.
 */
package com.qihoo.mqtt.callback;

import android.content.Context;

import com.qihoo.mqtt.MqttClientManager;
import com.qihoo.mqtt.MqttEventListener;
import com.qihoo.mqtt.org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import com.qihoo.mqtt.org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import com.qihoo.mqtt.org.eclipse.paho.client.mqttv3.MqttMessage;
import com.qihoo.mqtt.util.LogUtils;

public class MqttCallbackAdapter implements MqttCallbackExtended {
	private Context context;
	public MqttCallbackAdapter(Context context) {
		this.context = context;
	}
	@Override
	public void connectComplete(boolean b, String s) {
		try {
			MqttEventListener eventListener = MqttClientManager.getClient(context).getListener();
			if (eventListener != null) {
				eventListener.onConnectComplete(b, s);
			}
		}catch (Exception e) {
			LogUtils.e("connectComplete",e.getMessage());
		}

	}

	@Override
	public void connectionLost(Throwable throwable) {
		try {
			MqttEventListener eventListener = MqttClientManager.getClient(context).getListener();
			if (eventListener != null) {
				eventListener.onConnectionLost(throwable);
			}
		}catch (Exception e) {
		}
	}

	@Override
	public void messageArrived(String s, MqttMessage mqttMessage) {
		try {
			MqttEventListener eventListener = MqttClientManager.getClient(context).getListener();
			if (eventListener != null) {
				// The bytes from a() are decoded with new String(byte[]), which uses the platform
				// default charset.
				eventListener.onMessageArrived(s, new String(mqttMessage.a()));
			}
		}catch (Exception e) {
			LogUtils.e("messageArrived",e.getMessage());
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
		try {
			MqttEventListener eventListener = MqttClientManager.getClient(context).getListener();
			// A null token skips the notification entirely.
			if (eventListener != null && iMqttDeliveryToken!= null) {
				String[] topics = iMqttDeliveryToken.e();
				if (topics != null && topics.length > 0) {
					// The first element of e() is used as the topic, with null when the array is
					// null or empty. The nested a().a() bytes are decoded with the default
					// charset.
					eventListener.onDeliveryComplete(topics[0], new String(iMqttDeliveryToken.a().a()));
				} else {
					eventListener.onDeliveryComplete(null, new String(iMqttDeliveryToken.a().a()));
				}
			}
		}catch (Exception e) {
			LogUtils.e("deliveryComplete",e.getMessage());
		}
	}
}
