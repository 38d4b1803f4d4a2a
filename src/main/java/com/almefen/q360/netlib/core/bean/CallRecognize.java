/*
 * Mutable record of one recognition request: its JSON, dialog id and cancel flag.
 */
package com.almefen.q360.netlib.core.bean;

public class CallRecognize {
    public String json;
    public String dialogId;
    public boolean cancel;
}
