/*
 * Same store as BasicLocalSaveInfo, but each value is AES encrypted with a key derived from the
 * context and kept as Base64 text. saveData runs getSaveContent, then encrypt, then the write;
 * getData reverses this with decrypt and convert. Empty content or any crypto failure ends the
 * call quietly. On save the stored value is left as it was, and on read null is returned.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.AESCrypt;
import com.qihoo360.accounts.base.utils.Base64;
import com.qihoo360.accounts.base.utils.CommonUtils;
import com.qihoo360.accounts.ui.base.tools.SaverKeyTool;

/**
 * 基础对象存储者（加密存储）
 */
public abstract class BasicLocalSaveInfoWithEncryption<T> {
    private String fileName;
    private SharedPreferences preferences;
    private String encryptionKey;

    public BasicLocalSaveInfoWithEncryption(Context context, String fileName) {
        this.fileName = fileName;
        preferences = context.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
        // build一下key
        CommonUtils.buildKey(context);
        encryptionKey = SaverKeyTool.buildKey(context);
    }

    /**
     * 获取存储key
     */
    protected abstract String getSaveKey();

    /**
     * 根据输入的内容，获取要存储的字符串内容， 需要保证T对应的泛型提供给`convert`，故需要抽象类
     */
    protected abstract String getSaveContent(T t);

    /**
     * 输入要处理的字符串，返回对应的类
     */
    protected abstract T convert(String value);

    /**
     * 保存数据信息，内容为空或加密失败时不存储
     */
    public void saveData(T infos) {
        SharedPreferences.Editor edit = preferences.edit();
        String content = getSaveContent(infos);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String newContent = encrypt(content);
        // encrypt returns null on any exception. The previously stored value is then kept
        // unchanged.
        if (TextUtils.isEmpty(newContent)) {
            return;
        }
        edit.putString(getSaveKey(), newContent);
        edit.commit();
    }

    /**
     * 获取数据
     */
    public T getData() {
        String content = preferences.getString(getSaveKey(), "");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        String newContent = decrypt(content);
        // Also null when Base64 decoding or decryption throws.
        if (TextUtils.isEmpty(newContent)) {
            return null;
        }
        return convert(newContent);
    }

    /**
     * AES加密后BASE64
     */
    private String encrypt(String content) {
        try {
            byte[] encrypt = AESCrypt.encrypt(encryptionKey, content);
            // decrypt passes the same flag 3 to decode. Changing only one side stops stored data
            // from being read.
            String result = Base64.encodeToString(encrypt, 3);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * BASE64后解密
     */
    private String decrypt(String content) {
        try {
            byte[] base64 = Base64.decode(content, 3);
            return AESCrypt.decrypt(encryptionKey, base64);
        } catch (Exception e) {
            return null;
        }
    }
}
