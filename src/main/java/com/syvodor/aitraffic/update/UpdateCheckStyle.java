/*
 * How an update check was started; UpdateMgr uses it to choose between dialogs and silent
 * downloads.
 */
package com.syvodor.aitraffic.update;

public enum UpdateCheckStyle {
    AutoCheck,
    ManualCheck,
    ServiceCheck,
    PatchErrorAutoCheck
}
