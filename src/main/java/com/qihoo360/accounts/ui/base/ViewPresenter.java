package com.qihoo360.accounts.ui.base;

import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the presenters that AppViewActivity creates for a page, in order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ViewPresenter {
    Class<? extends AbsBasePresenter>[] value();
}
