package com.qihoo360.accounts.ui.base.v;

/**
 * A page with nothing but a loading state, shown while a flow decides where to go.
 */
public interface ILoadingEmptyView {

}
