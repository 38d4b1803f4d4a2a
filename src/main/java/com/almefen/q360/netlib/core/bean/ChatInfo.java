/*
 * Mutable chat item with an item type, text and dialog id, plus a field-by-field toString.
 */
package com.almefen.q360.netlib.core.bean;

public class ChatInfo {
    public int itemType;
    public String text;
    public String dialogId;
    @Override
    public String toString() {
        return "ChatInfo{" +
                "itemType=" + itemType +
                ", text='" + text + '\'' +
                ", dialogId='" + dialogId + '\'' +
                '}';
    }
}
