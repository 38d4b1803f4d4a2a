/*
 * Holds one switch for writing logs and four integer log levels that QHVCSdk reads from the
 * config. At init and in updateDebugUtils, the switch turns Logger on, and the transport, player
 * and key levels are passed to LogEntry. Each setter returns this, so calls can be chained on one
 * instance.
 */
package com.qihoo.livecloud.sdk;

/**
 * Debug utilities: basic logging configuration.
 */
public class DebugUtils {
    /**
     * define whether write log to file
     */
    private boolean writeLogs = false;

    /**
     * define transport logger level
     */
    private int transportLogLevel = 1;

    /**
     * define player logger level
     */
    private int playerLogLevel = 1;

    /**
     * define net request logger level
     */
    private int netLogLevel = 1;

    /**
     * define key info logger level
     */
    private int keyLogLevel = 2;

    public boolean isWriteLogs() {
        return writeLogs;
    }

    /**
     * When true, QHVCSdk.init enables Logger and starts LogEntry logging. When false,
     * updateDebugUtils calls Logger.disable.
     */
    public DebugUtils setWriteLogs(boolean writeLogs) {
        this.writeLogs = writeLogs;
        return this;
    }

    public int getTransportLogLevel() {
        return transportLogLevel;
    }

    public DebugUtils setTransportLogLevel(int transportLogLevel) {
        this.transportLogLevel = transportLogLevel;
        return this;
    }

    public DebugUtils setNetLogLevel(int netLogLevel) {
        this.netLogLevel = netLogLevel;
        return this;
    }

    public int getNetLogLevel() {
        return netLogLevel;
    }

    public int getPlayerLogLevel() {
        return playerLogLevel;
    }

    public DebugUtils setPlayerLogLevel(int playerLogLevel) {
        this.playerLogLevel = playerLogLevel;
        return this;
    }

    public int getKeyLogLevel() {
        return keyLogLevel;
    }

    public DebugUtils setKeyLogLevel(int keyLogLevel) {
        this.keyLogLevel = keyLogLevel;
        return this;
    }

    @Override
    public String toString() {
        // QHVCSdkConfig.toString embeds this text, and QHVCSdk logs it at init. It prints the
        // switch and the transport and player levels only.
        return "DebugUtils{" +
                "writeLogs=" + writeLogs +
                ", transportLogLevel=" + transportLogLevel +
                ", playerLogLevel=" + playerLogLevel +
                '}';
    }
}
