/*
 * Tells a caller when UpdateMgr's update view has closed. UpdateMgr clears the callback after one
 * notice.
 */
package com.syvodor.aitraffic.update;

public interface UpdateMgrCallback {
    void onUpdateViewDismiss();
}
