package com.qihoo360.accounts.api.auth;

/**
 * One statistics report sent by AccountReportUtils; its body is the JSON this returns.
 */
public interface AccountReport {
    String toJson();
}
