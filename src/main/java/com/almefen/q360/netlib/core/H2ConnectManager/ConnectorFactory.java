/*
 * Returns the IConnector found in config extra 102, or a new DefaultConnector when that extra is
 * absent or of another type.
 */
package com.almefen.q360.netlib.core.H2ConnectManager;

import com.almefen.q360.netlib.core.QSRConfig;

// 连接代理创建者
public class ConnectorFactory {
	public static IConnector create(QSRConfig config) {
		// 102: 外部连接代理参数
		Object o = config.getExtra(102);
		if (o instanceof IConnector) {
			return (IConnector) o;
		}
		return new DefaultConnector();
	}
}
