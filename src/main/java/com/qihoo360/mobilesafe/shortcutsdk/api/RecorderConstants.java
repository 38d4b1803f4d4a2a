/*
 * Locations of the record data files and the column keys used when reading or writing records. The
 * eight keys from id through user_license have the same values as in Constants, and valid_record
 * is the only key added here.
 */
package com.qihoo360.mobilesafe.shortcutsdk.api;

public class RecorderConstants {

    /**
     * Both record file paths sit in one directory and differ only in file name.
     */
    public static final String RECORD_FILE_PATH = "/360/shortx/sx.record";
    public static final String RECORD_FILE2_PATH = "/360/shortx/sx2.record";
    public static final String ISX_FILE_PATH = "/isx/isx.data";

    public static final String RECORD_COLUMN_ID = "id";

    public static final String RECORD_COLUMN_NAME = "name";

    public static final String RECORD_COLUMN_TIMESTAMP = "timestamp";

    public static final String RECORD_COLUMN_INTENT = "intent";

    public static final String RECORD_COLUMN_STATUS = "status";

    public static final String RECORD_COLUMN_INSTALLED = "installed";

    public static final String RECORD_COLUMN_REMOVED = "removed";

    public static final String RECORD_COLUMN_USER_LICENSE = "user_license";

    public static final String RECORD_COLUMN_VALID_RECORD = "valid_record";
}
