package com.syvodor.aitraffic.util;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Writes a map of strings in PHP's serialize() format, which the feedback server reads:
 * a:2:{s:1:"k";s:1:"v";...}, each length counted in UTF-8 bytes.
 */
public class PHPSerializer {

    public static String serialize(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        sb.append("a:").append(map.size()).append(":{");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            appendString(sb, entry.getKey());
            if (entry.getValue() == null) {
                sb.append("N;");
            } else {
                appendString(sb, entry.getValue());
            }
        }
        sb.append('}');
        return sb.toString();
    }

    private static void appendString(StringBuilder sb, String s) {
        sb.append("s:").append(s.getBytes(Charset.forName("UTF-8")).length).append(":\"").append(s).append("\";");
    }
}
