/*
 * Mutable pair of a numeric error code and its message text.
 */
package com.almefen.q360.netlib.core.bean;

public class ErrorHandle {
    public int code;
    public String msg;
}
