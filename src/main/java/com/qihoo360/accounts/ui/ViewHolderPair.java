/*
 * Plain holder with package access that groups two TextView references, firstText and secondText.
 */
package com.qihoo360.accounts.ui;

import android.widget.TextView;

class ViewHolderPair {
    TextView firstText;
    TextView secondText;
}
