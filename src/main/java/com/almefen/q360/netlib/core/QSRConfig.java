package com.almefen.q360.netlib.core;

import com.almefen.q360.netlib.core.bean.LocationInfo;
import com.almefen.q360.netlib.core.bean.TTSInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK configuration, built once by a Builder and read through SdkContext.config. Options set with
 * setParameter are read back with getOption or getExtra (one map); locations are kept by type.
 */
public class QSRConfig {
    /** Fixed pause between two retries of a lost connection or login, in ms. */
    private static final long RETRY_INTERVAL_MS = 5000L;

    private final String appKey;
    private final String iotSecret;
    private final String deviceSn;
    private final String option;
    private final boolean opus;
    private final Map<Integer, Object> parameters;
    private final int visibleType;
    private final int retryCount;
    private final int recordTimeout;
    private final int voiceType;
    private final TTSInfo[] ttsModes;
    private final int chatType;
    private final int recorderMode;
    private final Map<String, LocationInfo> locations;

    private QSRConfig(Builder builder) {
        appKey = builder.appKey;
        iotSecret = builder.iotSecret;
        deviceSn = builder.deviceSn;
        option = builder.option;
        opus = builder.opus;
        parameters = new HashMap<>(builder.parameters);
        visibleType = builder.visibleType;
        retryCount = builder.retryCount;
        recordTimeout = builder.recordTimeout;
        voiceType = builder.voiceType;
        ttsModes = builder.ttsModes.clone();
        chatType = builder.chatType;
        recorderMode = builder.recorderMode;
        locations = new LinkedHashMap<>(builder.locations);
    }

    /** A builder that starts from this configuration. */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.appKey = appKey;
        builder.iotSecret = iotSecret;
        builder.deviceSn = deviceSn;
        builder.option = option;
        builder.opus = opus;
        builder.parameters.putAll(parameters);
        builder.visibleType = visibleType;
        builder.retryCount = retryCount;
        builder.recordTimeout = recordTimeout;
        builder.voiceType = voiceType;
        builder.ttsModes = ttsModes.clone();
        builder.chatType = chatType;
        builder.recorderMode = recorderMode;
        builder.locations.putAll(locations);
        return builder;
    }

    public Object getOption(int key) {
        return parameters.get(key);
    }

    public Object getExtra(int key) {
        return parameters.get(key);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAk() {
        return appKey;
    }

    public String getIotSecret() {
        return iotSecret;
    }

    public String getIot() {
        return iotSecret;
    }

    public String getDeviceId() {
        return deviceSn;
    }

    public String getSn() {
        return deviceSn;
    }

    /** The option string given to setOption; the login request sends it as "option". */
    public String getPid() {
        return option;
    }

    public int getVisibleType() {
        return visibleType;
    }

    public int getMaxRetryCount() {
        return retryCount;
    }

    public long getRetryInterval() {
        return RETRY_INTERVAL_MS;
    }

    public boolean isOpusEnabled() {
        return opus;
    }

    /** Recording timeout in ms; 0 or less turns the timeouts off. */
    public int getTimeoutMs() {
        return recordTimeout;
    }

    /** Visible type, as the config JSON writes it. */
    public int l() {
        return visibleType;
    }

    /** Voice type. */
    public int m() {
        return voiceType;
    }

    /** Chat type. */
    public int n() {
        return chatType;
    }

    /** Whether audio is Opus-encoded. */
    public boolean q() {
        return opus;
    }

    /** Locations by type (current_addr, home_addr, company_addr). */
    public Map<String, LocationInfo> k() {
        return locations;
    }

    /** TTS modes in the order given. */
    public TTSInfo[] r() {
        return ttsModes;
    }

    public static class Builder {
        private String appKey = "";
        private String iotSecret = "";
        private String deviceSn = "";
        private String option = "";
        private boolean opus;
        private final Map<Integer, Object> parameters = new HashMap<>();
        private int visibleType;
        private int retryCount;
        private int recordTimeout;
        private int voiceType;
        private TTSInfo[] ttsModes = new TTSInfo[0];
        private int chatType;
        private int recorderMode;
        private final Map<String, LocationInfo> locations = new LinkedHashMap<>();

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setIotSecret(String iotSecret) {
            this.iotSecret = iotSecret;
            return this;
        }

        public Builder setDeviceSn(String deviceSn) {
            this.deviceSn = deviceSn;
            return this;
        }

        public Builder setOption(String option) {
            this.option = option;
            return this;
        }

        public Builder setOpusEncode(boolean opus) {
            this.opus = opus;
            return this;
        }

        public Builder setParameter(int key, Object value) {
            parameters.put(key, value);
            return this;
        }

        public Builder setVisibleType(int visibleType) {
            this.visibleType = visibleType;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setRecordTimeout(int recordTimeout) {
            this.recordTimeout = recordTimeout;
            return this;
        }

        public Builder setVoiceType(int voiceType) {
            this.voiceType = voiceType;
            return this;
        }

        public Builder setTTSMode(TTSInfo... modes) {
            this.ttsModes = modes == null ? new TTSInfo[0] : modes.clone();
            return this;
        }

        public Builder setChatType(int chatType) {
            this.chatType = chatType;
            return this;
        }

        public Builder setRecorderMode(int recorderMode) {
            this.recorderMode = recorderMode;
            return this;
        }

        /** A location replaces the one of the same type. */
        public Builder setLocation(LocationInfo location) {
            locations.put(location.getType(), location);
            return this;
        }

        public QSRConfig build() {
            return new QSRConfig(this);
        }
    }
}
