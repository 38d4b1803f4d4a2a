/*
 * Singleton that owns the one MqttAndroidClient and runs the connection sequence. fetchConfig asks
 * ConfigManager for servers, onConfigReceived stores the returned channels as server URIs in
 * MqttSettings, and doConnect builds the client from those settings and connects. publish,
 * subscribe and unsubscribe first check isConnected and report results through listeners from
 * ListenerFactory, not through return values. The client is created lazily from MqttSettings and
 * dropped after a disconnect request, so the next getClient picks up the current URI and client
 * id.
 */
package com.qihoo.mqtt;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.mqtt.callback.ActionCallback;
import com.qihoo.mqtt.callback.ListenerFactory;
import com.qihoo.mqtt.callback.MqttCallbackAdapter;
import com.qihoo.mqtt.config.ChannelInfo;
import com.qihoo.mqtt.config.ConfigManager;
import com.qihoo.mqtt.config.ConfigResult;
import com.qihoo.mqtt.org.eclipse.paho.a.a.b_2;
import com.qihoo.mqtt.org.eclipse.paho.a.a.c_2;
import com.qihoo.mqtt.org.eclipse.paho.a.a.g;
import com.qihoo.mqtt.org.eclipse.paho.a.a.j;
import com.qihoo.mqtt.org.eclipse.paho.a.a.l;
import com.qihoo.mqtt.org.eclipse.paho.a.a.n;
import com.qihoo.mqtt.org.eclipse.paho.a.a.o;
import com.qihoo.mqtt.org.eclipse.paho.android.service.MqttAndroidClient;
import com.qihoo.mqtt.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

public class MqttClientManager implements ConfigManager.ConfigListener {
	private static final String TAG = MqttClientManager.class.getSimpleName();

	private static MqttClientManager instance;
	/**
	 * Null until the first getClient and again after disconnect; isConnected treats null as
	 * disconnected.
	 */
	private MqttAndroidClient client;
	private ConfigCallback statusCallback;
	private MqttEventListener eventListener;

	private Context context;
	private ConfigManager config;
	/**
	 * Created once and handed to the client through a(...), both when the client is created and
	 * again in doConnect.
	 */
	private j persistence;

	private MqttClientManager(Context context) {
		this.context = context.getApplicationContext();
		config = ConfigManager.getInstance(this.context);
		persistence = new MqttCallbackAdapter(this.context);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the first caller's
	 * application context is kept.
	 */
	public static synchronized MqttClientManager getInstance(Context context) {
		if (instance == null) {
			instance = new MqttClientManager(context);
		}
		return instance;
	}

	/**
	 * 获取客户端实例，不存在时创建
	 *
	 * @param context  the application's context
	 * @return MqttAndroidClient an MqttAndroidClient object representing
	 * a connection to the server
	 */
	public MqttAndroidClient getClient(Context context) {
		if (client == null) {
			// The server URI and client id are read only here, so later changes to them take
			// effect only after client is reset. Before any config arrives, getServerUri returns
			// null.
			client = new MqttAndroidClient(context, MqttSettings.getServerUri(),
					  MqttSettings.getClientId(), new com.qihoo.mqtt.org.eclipse.paho.a.a.c.a(), MqttAndroidClient.a.AUTO_ACK);
			client.a(persistence);
		}
		return client;
	}

	/**
	 * 设置回调
	 */
	public void setListener(MqttEventListener listener) {
		this.eventListener = listener;
	}

	public MqttEventListener getListener() {
		return eventListener;
	}

	/**
	 * 开始连接
	 */
	public void connect(Context context, c_2 listener) {
		try {
			l options = buildConnectOptions(context);
			MqttAndroidClient client = getClient(context);
			client.a(options).a(listener);
		} catch (n e) {
			e.printStackTrace();
			if (listener != null) {
				listener.a(null, e);
			}
		}
	}

	public void disconnect() throws n {
		c_2 callback = ListenerFactory.getInstance(context).getDisconnectListener();
		// When not connected, checkConnected has already reported the failure to the disconnect
		// listener.
		if (!checkConnected(callback)) {
			return;
		}
		if (isConnected()) {
			getClient(context).d().a(callback);
			// Dropping the field right after the request makes the next getClient build a new
			// client from the current settings.
			client = null;
		} else {
			callback.a(null, new Exception("mqtt client has not connected to remote server"));
		}
	}

	public static b_2 createDefaultOptions() {
		b_2 options = new b_2();
		// These are fixed flags; the success path of doConnect applies them to the client after
		// connecting.
		options.a(true);
		options.b(false);
		options.c(false);
		return options;
	}
	/**
	 * 构建连接参数
	 */
	private l buildConnectOptions(Context context) {
		l options = new l();
		// Every option comes from MqttSettings. The server URI list is applied only once
		// onConfigReceived has stored one.
		options.a(MqttSettings.isCleanSession());
		if (MqttSettings.getServerUris() != null) {
			options.a(MqttSettings.getServerUris());
		}
		options.b(MqttSettings.isAutomaticReconnect());
		options.a(MqttSettings.getKeepAliveInterval());
		// if it's ssl connection, we assign a tls socket factory to connection options
		if (MqttSettings.isSsl()) {

				TlsSocketFactory.TlsOptions tlsOptions = new TlsSocketFactory.TlsOptions();
				try {
					tlsOptions.setRootCertStream(openRootCertStream());
					options.a(new TlsSocketFactory(tlsOptions));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyStoreException e) {
					e.printStackTrace();
				} catch (CertificateException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				} catch (UnrecoverableKeyException e) {
					e.printStackTrace();
				}

		}
		options.a(MqttSettings.getUserName());
		options.a(MqttSettings.getPassword().toCharArray());

		return options;
	}

	public void publish(Context context, String jsonMessage, int qos, boolean retain, String publishResource) throws n, UnsupportedEncodingException {
		ActionCallback callback = ListenerFactory.getInstance(context).getPublishListener();
		if (!checkConnected(callback)) {
			return;
		}
		// A null message is sent as an empty payload, and any other message is encoded as UTF-8.
		byte[] jsonBytes = new byte[0];
		if (jsonMessage != null) {
			jsonBytes = jsonMessage.getBytes("UTF-8");
		}
		o message = new o(jsonBytes);
		message.b(retain);
		message.b(qos);
		MqttAndroidClient client = getClient(context);
		// publishResource is the full topic with the ?r=...&s=... suffix that IoTMqttManager
		// builds.
		client.a(publishResource, message).a(callback);

	}

	public void subscribe(Context context, String subTopic, int qos) throws n {
		ActionCallback callback = ListenerFactory.getInstance(context).getSubscribeListener();
		if (!checkConnected(callback)) {
			return;
		}
		MqttAndroidClient client = getClient(context);
		client.a(subTopic, qos).a(callback);
	}

	public void unsubscribe(Context context,String topic) throws n {
		ActionCallback callback = ListenerFactory.getInstance(context).getUnsubscribeListener();
		if (!checkConnected(callback)) {
			return;
		}
		MqttAndroidClient client = getClient(context);
		client.a(topic).a(callback);
	}

	public void fetchConfig() {
		// This class passes itself as the listener, so the result arrives in onConfigReceived.
		config.requestConfig(this, true);
	}

	private void doConnect() {
        LogUtils.d("pahomqttclient", "startConnect");
		// Goes through the singleton, so this is the same cached client that connect will use.
		final MqttAndroidClient androidClient = getInstance(context.getApplicationContext()).getClient(context.getApplicationContext());
		androidClient.a(persistence);

		getInstance(context).connect(context, new c_2() {
			@Override
			public void a(g asyncActionToken) {
				// Default options are applied only after a successful connect, before the token is
				// forwarded to the shared connect listener.
				androidClient.a(createDefaultOptions());
				ListenerFactory.getInstance(context).getConnectListener().a(asyncActionToken);
                LogUtils.d("pahomqttclient", "connect success");
			}

			@Override
			public void a(g asyncActionToken, Throwable exception) {
				notifyConnectFailure(asyncActionToken, exception);
                LogUtils.d("pahomqttclient", "connect fail:" + exception.toString());
			}
		});
	}

	private void notifyConnectFailure(g token, Throwable exception) {
		ListenerFactory.getInstance(context).getConnectListener().a(token, exception);
	}

	@Override
	public void onConfigReceived(ConfigResult result, boolean success, int errorCode, boolean fromCache) {
		if (success && result != null && !result.isEmpty()) {
			if (statusCallback != null)
				statusCallback.onResult(true, result.channels.toString());
			String[] uris = new String[result.channels.size()];
			int i = 0;
			for (ChannelInfo channel : result.channels) {
				String protocol = "ssl";
				if(MqttSettings.getMqttNetProtocol() == 0){
					protocol = "tcp";
				}
				uris[i] = protocol + "://" + channel.getHost() + ":" + channel.getPort();
				i++;
			}
			LogUtils.d("pahomqttclient", "uris:" + Arrays.toString(uris));
			MqttSettings.setServerUris(uris);

			// The URIs must be stored first because getClient and buildConnectOptions read them.
			// An already existing client keeps the URI it was created with.
			doConnect();
		} else {
			notifyConnectFailure(null, new Exception(ErrorMessage.getMessage(errorCode)));
		}
	}

	/**
	 * Reports a "has not started" failure with a null token to the callback and returns false; a
	 * null callback just gets false.
	 */
	private boolean checkConnected(c_2 callback) {
		if (!isConnected()) {
			if (callback != null) {
				callback.a(null, new Exception("mqtt has not started, please connect first"));
			}
			return false;
		}
		return true;
	}
	public boolean isConnected() {
		// The null check comes first so that asking for state never creates a client as a side
		// effect.
		return client != null && getClient(context).a();
	}

	public void clearCache() {
		if (config != null) config.clearCache();
	}

	/**
	 * Opens the asset named by the root certificate setting. An empty name or a failure to open
	 * returns null.
	 */
	private InputStream openRootCertStream() {
		try {
			String filePath = MqttSettings.getRootCrt();
			if (!TextUtils.isEmpty(filePath)) {
				return context.getApplicationContext().getAssets().open(filePath);
			}
		} catch (Exception e) {
		}
		return null;
	}

	interface ConfigCallback {
		void onResult(boolean success, String error);
	}
}
