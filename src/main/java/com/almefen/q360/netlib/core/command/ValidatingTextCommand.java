/*
 * Wraps another TextCommand and filters its calls: null or empty queries are dropped and the rest
 * are trimmed and forwarded, while an event is forwarded only when its check() returns true.
 */
package com.almefen.q360.netlib.core.command;

import android.text.TextUtils;

import com.almefen.q360.netlib.core.bean.CustomEvent;

/**
 * 带检查的文本命令：空字符串不转发，事件需通过校验
 */
public class ValidatingTextCommand implements TextCommand {
    // 被代理的命令
    public TextCommand delegate;

    public ValidatingTextCommand(TextCommand delegate) {
        this.delegate = delegate;
    }

    @Override
    public void requestQuery(String query) {
        // A query of only spaces passes this test and reaches the delegate as an empty string
        // after trimming.
        if (!TextUtils.isEmpty(query)) {
            delegate.requestQuery(query.trim());
        }
    }

    @Override
    public void sendSelfEvent(CustomEvent event) {
        if (event.check()) {
            delegate.sendSelfEvent(event);
        }
    }
}
