/*
 * Exposes native configuration settings as static getter and setter pairs that forward directly to
 * MtcConfDbJNI, with no checks and no caching, so every getter reads the current native value.
 * Setters return the native int result unchanged.
 */
package com.cyvabex.cloud.lemon;

/**
 * Implementing MtcConfDbConstants makes the EN_MTC_CONF_DB_STSUPLOAD codes usable here and in
 * subclasses without qualification.
 */
public class MtcConfDb implements MtcConfDbConstants {
    public static boolean Mtc_ConfDbGetUseRudp() {
        return MtcConfDbJNI.Mtc_ConfDbGetUseRudp();
    }

    public static int Mtc_ConfDbSetUseRudp(boolean use) {
        return MtcConfDbJNI.Mtc_ConfDbSetUseRudp(use);
    }

    public static boolean Mtc_ConfDbGetUseUid() {
        return MtcConfDbJNI.Mtc_ConfDbGetUseUid();
    }

    public static int Mtc_ConfDbSetUseUid(boolean use) {
        return MtcConfDbJNI.Mtc_ConfDbSetUseUid(use);
    }

    public static boolean Mtc_ConfDbGetStsEnable() { return MtcConfDbJNI.Mtc_ConfDbGetStsEnable(); }
    public static int Mtc_ConfDbSetStsEnable(boolean flag) { return MtcConfDbJNI.Mtc_ConfDbSetStsEnable(flag); }
    public static int Mtc_ConfDbGetStsUploadType() { return MtcConfDbJNI.Mtc_ConfDbGetStsUploadType(); }
    /**
     * Any int is forwarded as is; the two defined codes are EN_MTC_CONF_DB_STSUPLOAD_NORMAL, 0,
     * and EN_MTC_CONF_DB_STSUPLOAD_ALILOG, 1.
     */
    public static int Mtc_ConfDbSetStsUploadType(int uploadType) { return MtcConfDbJNI.Mtc_ConfDbSetStsUploadType(uploadType); }
    public static int Mtc_ConfDbGetStsGapTime() { return MtcConfDbJNI.Mtc_ConfDbGetStsGapTime(); }
    public static int Mtc_ConfDbSetStsGapTime(int gap) { return MtcConfDbJNI.Mtc_ConfDbSetStsGapTime(gap); }
    public static int Mtc_ConfDbGetStsUploadGapTime() { return MtcConfDbJNI.Mtc_ConfDbGetStsUploadGapTime(); }
    public static int Mtc_ConfDbSetStsUploadGapTime(int gap) { return MtcConfDbJNI.Mtc_ConfDbSetStsUploadGapTime(gap); }
    public static int Mtc_ConfDbGetMtuSize() { return MtcConfDbJNI.Mtc_ConfDbGetMtuSize(); }
    public static int Mtc_ConfDbSetMtuSize(int size) { return MtcConfDbJNI.Mtc_ConfDbSetMtuSize(size); }
    public static boolean Mtc_ConfDbGetStsUploadEnable() { return MtcConfDbJNI.Mtc_ConfDbGetStsUploadEnable(); }
    public static int Mtc_ConfDbSetStsUploadEnable(boolean flag) { return MtcConfDbJNI.Mtc_ConfDbSetStsUploadEnable(flag); }
}
