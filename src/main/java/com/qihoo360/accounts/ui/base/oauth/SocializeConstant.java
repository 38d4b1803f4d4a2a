/*
 * Holds the bundle key that selects bind mode and the string codes that say whether info
 * completion after authorization may be skipped.
 */
package com.qihoo360.accounts.ui.base.oauth;

/**
 * <pre>
 * 授权设置
 * </pre>
 */
public class SocializeConstant {
    /** 是否为绑定逻辑 */
    public static final String KEY_IS_BIND_LOGIC = "key.is.bind.logic";

    public static final String KEY_NOT_SKIPED = "0"; // 授权后补全信息时不跳过

    public static final String KEY_SKIPED = "1"; // 授权后补全信息时允许跳过

    public static final String KEY_MUST_COMPLETE_INFO = "2"; // 授权后补全信息时必须补全

}
