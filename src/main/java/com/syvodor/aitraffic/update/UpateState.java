/*
 * Phases that UpdateMgr records while it checks for, downloads and installs an app update.
 */
package com.syvodor.aitraffic.update;

public enum  UpateState {
    None,
    AppUpdateChecking,
    AppUpdateCheckOver,
    Canceled,
    PatchDownloading,
    PatchDownloadError,
    ApkPatchError,
    ApkDownloading,
    ApkDownloaded,
    Error,
}
