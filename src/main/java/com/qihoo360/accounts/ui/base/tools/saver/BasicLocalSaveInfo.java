/*
 * Base for storing one value of type T as a string in a private SharedPreferences file. Subclasses
 * name the key and convert T to and from text, and this class does the reading and writing.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 基础对象存储者
 */
public abstract class BasicLocalSaveInfo<T> {
    private String fileName;
    private SharedPreferences preferences;

    public BasicLocalSaveInfo(Context context, String fileName) {
        this.fileName = fileName;
        preferences = context.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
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
     * 保存数据信息
     */
    public void saveData(T infos) {
        SharedPreferences.Editor edit = preferences.edit();
        String content = getSaveContent(infos);
        edit.putString(getSaveKey(), content);
        // commit writes synchronously before returning.
        edit.commit();
    }

    /**
     * 清除数据
     */
    public void clearData() {
        SharedPreferences.Editor edit = preferences.edit();
        // Clears every key in the file, not just getSaveKey, so each file should hold one saver's
        // data only.
        edit.clear();
        edit.commit();
    }

    /**
     * 获取数据
     */
    public T getData() {
        String content = preferences.getString(getSaveKey(), "");
        // A missing or empty entry returns null without calling convert.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return convert(content);
    }
}
