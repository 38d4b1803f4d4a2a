package com.qihoo360.accounts.ui.widget.passive.item;

import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

/**
 * One login way on the passive login page and the third-party icon rows: its icons, names,
 * colour and what a tap does.
 */
public interface PassiveShowItem {
    IAuthListenerProcessor getProcessor();

    /** Icon of the big button when this way is the main one. */
    int getMainIconRes();

    int getMainShowNameRes();

    /** Icon in the row of other ways. */
    int getIconRes();

    int getShowColorResId();

    int getShowNameRes();

    int getPassiveMainIconRes();

    /** The key this way is registered under in PassiveShowItemFactory. */
    String getPlatformName();
}
