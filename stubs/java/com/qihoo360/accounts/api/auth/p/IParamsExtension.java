package com.qihoo360.accounts.api.auth.p;

import java.util.Map;

/**
 * Stand-in for the account SDK's hook that adds parameters to every account-server request.
 */
public interface IParamsExtension {
    Map<String, String> getExtensions(String extra);
}
