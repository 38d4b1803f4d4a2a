package com.qihoo360.sso.utils;

import android.os.Bundle;
import android.os.RemoteException;

import com.qihoo360.sso.extra.AppPermissionInfo;

/**
 * Result of a caller check in ValidatorTools: accepted, refused, or the permission to judge.
 */
public interface ResponseDelegate {
    void onResult(Bundle result) throws RemoteException;

    void onError(int errorType, int errorCode, String errorMessage) throws RemoteException;

    void onVerifyCustome(AppPermissionInfo permission) throws RemoteException;
}
