/*
 * Serializes a QSRConfig to a JSON string through three nested writers, a TtsJsonWriter wrapping a
 * LocationJsonWriter wrapping a BaseJsonConfigWriter, and passes any JSONException to the caller.
 */
package com.almefen.q360.netlib.core;

import com.almefen.q360.netlib.core.json.BaseJsonConfigWriter;
import com.almefen.q360.netlib.core.json.LocationJsonWriter;
import com.almefen.q360.netlib.core.json.TtsJsonWriter;

import org.json.JSONException;

public class ConfigJsonBuilder {
	public static String toJson(QSRConfig config) throws JSONException {
		BaseJsonConfigWriter base = new BaseJsonConfigWriter();
		LocationJsonWriter location = new LocationJsonWriter(base);
		return new TtsJsonWriter(location).toJson(config).toString();
	}
}
