package com.qihoo360.mobilesafe.shortcutsdk.impl.launchers;

import com.qihoo360.mobilesafe.shortcutsdk.impl.ILauncher;

/**
 * Common base of the launcher adapters: each names the launcher packages it serves and sets the
 * badge the way that launcher takes it.
 */
public abstract class BaseLauncher implements ILauncher {
}
