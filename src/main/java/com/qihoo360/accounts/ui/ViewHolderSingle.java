/*
 * Plain holder with package access that groups a single TextView reference.
 */
package com.qihoo360.accounts.ui;

import android.widget.TextView;

class ViewHolderSingle {
    TextView textView;
}
