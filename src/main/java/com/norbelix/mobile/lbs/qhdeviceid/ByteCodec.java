package com.norbelix.mobile.lbs.qhdeviceid;

import java.nio.charset.StandardCharsets;

/**
 * 缓存文件内容的编码：UTF-8 文本与密钥逐字节异或（密钥为空时即原文）
 */
final class ByteCodec {
	private ByteCodec() {
	}

	static byte[] encode(String key, String text) {
		return xor(key, text.getBytes(StandardCharsets.UTF_8));
	}

	static String decode(String key, byte[] data) {
		return new String(xor(key, data), StandardCharsets.UTF_8);
	}

	private static byte[] xor(String key, byte[] data) {
		byte[] k = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
		byte[] out = data.clone();
		if (k.length == 0)
			return out;
		for (int i = 0; i < out.length; i++)
			out[i] ^= k[i % k.length];
		return out;
	}
}
