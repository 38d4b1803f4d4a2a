package com.qihoo360.accounts.api.auth.i;

/**
 * Outcome of looking up the zone of a calling code.
 */
public interface IGetMobileZoneListener {
    void onSuccess(String zone, String areaCode);

    void onError(int errorType, int errorCode, String errorMessage);
}
