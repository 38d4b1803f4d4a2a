package com.norbelix.mobile.lbs.aitraffic.utils;

/**
 * App-wide settings of the traffic screens.
 */
public class AppConfig {

    /** File extension (with its dot, lower case) to MIME type, for opening a file with another app. */
    public static final String[][] MIME_MapTable = {
            {".apk", "application/vnd.android.package-archive"},
            {".txt", "text/plain"},
            {".htm", "text/html"},
            {".html", "text/html"},
            {".xml", "text/xml"},
            {".json", "application/json"},
            {".pdf", "application/pdf"},
            {".zip", "application/zip"},
            {".gz", "application/gzip"},
            {".jpg", "image/jpeg"},
            {".jpeg", "image/jpeg"},
            {".png", "image/png"},
            {".gif", "image/gif"},
            {".bmp", "image/bmp"},
            {".mp3", "audio/mpeg"},
            {".wav", "audio/x-wav"},
            {".amr", "audio/amr"},
            {".mp4", "video/mp4"},
            {".3gp", "video/3gpp"},
    };
}
