/*
 * Supplies empty onError and onSuccess bodies, so subclasses override only the JSON callbacks they
 * need.
 */
package com.almefen.q360.netlib.core.request;

import com.almefen.q360.netlib.core.ifaces.NetworkClient;

import org.json.JSONObject;

public abstract class  CallbackAdapter implements NetworkClient.JsonResponseCallback {

    @Override
    public void onError(Error error) {}

    @Override
    public void onSuccess(JSONObject jo) {}
}
