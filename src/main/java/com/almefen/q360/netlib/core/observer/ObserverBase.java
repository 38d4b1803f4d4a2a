/*
 * Integer observer type keys: result JSON is 1, connection is 2.
 */
package com.almefen.q360.netlib.core.observer;

public class ObserverBase {

    public final static int CONNECTION = 2;
    public final static int RESULT_JSON = 1;
}
