package com.qihoo360.accounts.sso.cli;

import com.qihoo360.accounts.IQihooAmResponse;

/**
 * Callback a client hands the account service with a request; the service answers through it.
 */
public abstract class QihooAmResponse extends IQihooAmResponse.Stub {
}
