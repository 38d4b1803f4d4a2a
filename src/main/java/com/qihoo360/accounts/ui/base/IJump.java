package com.qihoo360.accounts.ui.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a page of the account screens by its key.
 */
public interface IJump {
    /** firstPage: the page replaces the whole page stack. */
    void jump(String pageKey, Bundle args, boolean firstPage);

    /** The page reports back under requestCode when it closes. */
    void jump(String pageKey, Bundle args, int requestCode);

    /** Closes the current page, handing resultCode and data back to the page that opened it. */
    void backView(int resultCode, Intent data);
}
