/*
 * Codes 0 and 1 for the Sts upload type; interface fields are implicitly public static final.
 */
package com.cyvabex.cloud.lemon;

public interface MtcConfDbConstants {
    final static int EN_MTC_CONF_DB_STSUPLOAD_NORMAL = 0;
    final static int EN_MTC_CONF_DB_STSUPLOAD_ALILOG = 1;
}
